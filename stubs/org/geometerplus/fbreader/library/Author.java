package org.geometerplus.fbreader.library;

/**
 * Stand-in for the reading engine's author of a book.
 */
public class Author {

    public final String DisplayName;

    public Author(String displayName) {
        DisplayName = displayName;
    }
}
