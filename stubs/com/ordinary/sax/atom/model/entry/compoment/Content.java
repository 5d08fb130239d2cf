package com.ordinary.sax.atom.model.entry.compoment;

/**
 * Stand-in for the Atom parser library's content (no registry serves it): the text of an entry's
 * content element, line breaks kept.
 */
public class Content {

    private final String mBody;

    public Content(String body) {
        mBody = body;
    }

    public String getBody() {
        return mBody;
    }
}
