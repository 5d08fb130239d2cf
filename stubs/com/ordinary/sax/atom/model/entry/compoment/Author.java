package com.ordinary.sax.atom.model.entry.compoment;

/**
 * Stand-in for the Atom parser library's author (no registry serves it): the name of an entry's
 * author, null when the entry names none.
 */
public class Author {

    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
