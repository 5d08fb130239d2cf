package org.geometerplus.fbreader.bookmodel;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.geometerplus.fbreader.formats.OEBPackage;
import org.geometerplus.fbreader.library.Book;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the reading engine's model of an open book: the plain text of its chapters as
 * paragraphs (tags stripped, one paragraph per block element), where each chapter starts, and its
 * table of contents read from the NCX or the nav document.
 */
public class BookModel {

    private static final Set<String> BLOCKS = new HashSet<String>(Arrays.asList("p", "div", "h1", "h2",
            "h3", "h4", "h5", "h6", "li", "br", "tr", "blockquote", "pre", "dt", "dd"));
    private static final Set<String> HIDDEN = new HashSet<String>(Arrays.asList("head", "script", "style"));
    private static final String OPS = "http://www.idpf.org/2007/ops";

    public final Book Book;
    public final TOCTree TOCTree = new TOCTree();
    public final List<String> Paragraphs = new ArrayList<String>();
    /** The first paragraph of each chapter that has text, in reading order. */
    public final List<Integer> ChapterStarts = new ArrayList<Integer>();

    /** Paragraph index of each chapter's entry and of each "entry#id" anchor. */
    private final Map<String, Integer> myPlaces = new HashMap<String, Integer>();

    private BookModel(Book book) {
        Book = book;
    }

    public static BookModel createModel(Book book) throws IOException {
        BookModel model = new BookModel(book);
        OEBPackage epub = new OEBPackage(book.getFile().javaFile());
        try {
            for (String chapter : epub.Spine) {
                XmlPullParser parser = epub.open(chapter);
                int start = model.Paragraphs.size();
                if (parser != null) {
                    model.myPlaces.put(chapter, start);
                    model.readChapter(parser, chapter);
                }
                if (model.Paragraphs.size() > start) {
                    model.ChapterStarts.add(start);
                }
            }
            XmlPullParser toc = epub.TocPath != null ? epub.open(epub.TocPath) : null;
            if (toc != null) {
                model.readContents(toc, epub.TocPath);
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        } finally {
            epub.close();
        }
        return model;
    }

    private void readChapter(XmlPullParser parser, String chapter) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int hidden = 0;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG || event == XmlPullParser.END_TAG) {
                String name = parser.getName().toLowerCase();
                if (HIDDEN.contains(name)) {
                    hidden += event == XmlPullParser.START_TAG ? 1 : -1;
                } else if (BLOCKS.contains(name)) {
                    endParagraph(text);
                }
                String id = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "id") : null;
                if (id != null) {
                    myPlaces.put(chapter + "#" + id, Paragraphs.size());
                }
            } else if (event == XmlPullParser.TEXT && hidden == 0) {
                text.append(parser.getText());
            }
        }
        endParagraph(text);
    }

    private void endParagraph(StringBuilder text) {
        String paragraph = text.toString().replaceAll("\\s+", " ").trim();
        if (paragraph.length() > 0) {
            Paragraphs.add(paragraph);
        }
        text.setLength(0);
    }

    /** Reads the entries of an NCX (navPoint) or of the toc nav of a nav document (li). */
    private void readContents(XmlPullParser parser, String tocPath) throws IOException, XmlPullParserException {
        Deque<TOCTree> open = new ArrayDeque<TOCTree>();
        open.push(TOCTree);
        boolean inNav = false;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("navPoint".equals(name) || (inNav && "li".equals(name))) {
                    open.push(new TOCTree(open.peek()));
                } else if ("nav".equals(name)) {
                    inNav = "toc".equals(parser.getAttributeValue(OPS, "type"));
                } else if (open.size() > 1 && "text".equals(name)) {
                    open.peek().setText(parser.nextText().trim());
                } else if (open.size() > 1 && "content".equals(name)) {
                    open.peek().setReference(place(tocPath, parser.getAttributeValue(null, "src")));
                } else if (open.size() > 1 && inNav && "a".equals(name)) {
                    open.peek().setReference(place(tocPath, parser.getAttributeValue(null, "href")));
                    open.peek().setText(readText(parser));
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (open.size() > 1 && ("navPoint".equals(name) || (inNav && "li".equals(name)))) {
                    open.pop();
                } else if ("nav".equals(name)) {
                    inNav = false;
                }
            }
        }
    }

    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return text.toString().replaceAll("\\s+", " ").trim();
    }

    private TOCTree.Reference place(String tocPath, String href) {
        if (href == null) {
            return null;
        }
        int hash = href.indexOf('#');
        String entry = OEBPackage.resolve(tocPath, hash < 0 ? href : href.substring(0, hash));
        Integer paragraph = hash < 0 ? null : myPlaces.get(entry + href.substring(hash));
        if (paragraph == null) {
            paragraph = myPlaces.get(entry);
        }
        return paragraph == null ? null : new TOCTree.Reference(paragraph);
    }
}
