package org.geometerplus.fbreader.formats;

import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stand-in part of the reading engine: an .epub (a zip) and its OPF package, found through
 * META-INF/container.xml: the title, the creators, the spine (the chapters in reading order) and
 * the entry holding the contents (the NCX, or else the EPUB 3 nav document).
 */
public class OEBPackage implements Closeable {

    private static final String DC = "http://purl.org/dc/elements/1.1/";
    private static final String RELAXED = "http://xmlpull.org/v1/doc/features.html#relaxed";
    /** The HTML entities books use most, which XML alone does not know. */
    private static final String[] ENTITIES = {"nbsp", "\u00a0", "mdash", "\u2014", "ndash", "\u2013",
            "hellip", "\u2026", "lsquo", "\u2018", "rsquo", "\u2019", "ldquo", "\u201c", "rdquo", "\u201d"};

    public String Title;
    public final List<String> Creators = new ArrayList<String>();
    public final List<String> Spine = new ArrayList<String>();
    public String TocPath;

    private final ZipFile myZip;

    public OEBPackage(File file) throws IOException {
        myZip = new ZipFile(file);
        try {
            XmlPullParser container = open("META-INF/container.xml");
            String opf = null;
            while (opf == null && container != null && nextStart(container)) {
                if ("rootfile".equals(container.getName())) {
                    opf = container.getAttributeValue(null, "full-path");
                }
            }
            if (opf == null) {
                throw new IOException("no OPF package in " + file);
            }
            readPackage(opf);
        } catch (IOException e) {
            close();
            throw e;
        } catch (XmlPullParserException e) {
            close();
            throw new IOException(e);
        }
    }

    private void readPackage(String opf) throws IOException, XmlPullParserException {
        XmlPullParser parser = open(opf);
        if (parser == null) {
            throw new IOException("missing " + opf);
        }
        Map<String, String> items = new HashMap<String, String>();
        List<String> itemrefs = new ArrayList<String>();
        String ncxId = null;
        String navPath = null;
        while (nextStart(parser)) {
            String name = parser.getName();
            if (DC.equals(parser.getNamespace()) && "title".equals(name) && Title == null) {
                Title = parser.nextText().trim();
            } else if (DC.equals(parser.getNamespace()) && "creator".equals(name)) {
                Creators.add(parser.nextText().trim());
            } else if ("item".equals(name)) {
                String path = resolve(opf, parser.getAttributeValue(null, "href"));
                items.put(parser.getAttributeValue(null, "id"), path);
                String properties = parser.getAttributeValue(null, "properties");
                if (properties != null && properties.matches("(.*\\s)?nav(\\s.*)?")) {
                    navPath = path;
                }
            } else if ("spine".equals(name)) {
                ncxId = parser.getAttributeValue(null, "toc");
            } else if ("itemref".equals(name)) {
                itemrefs.add(parser.getAttributeValue(null, "idref"));
            }
        }
        for (String idref : itemrefs) {
            if (items.containsKey(idref)) {
                Spine.add(items.get(idref));
            }
        }
        TocPath = ncxId != null && items.containsKey(ncxId) ? items.get(ncxId) : navPath;
    }

    /** A relaxed, namespace-aware parser over an entry of the zip, or null if there is no such entry. */
    public XmlPullParser open(String entryName) throws IOException {
        ZipEntry entry = myZip.getEntry(entryName);
        if (entry == null) {
            return null;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setFeature(RELAXED, true);
            parser.setInput(myZip.getInputStream(entry), null);
            for (int i = 0; i < ENTITIES.length; i += 2) {
                parser.defineEntityReplacementText(ENTITIES[i], ENTITIES[i + 1]);
            }
            return parser;
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    /** Moves to the next start tag; false at the end of the document. */
    public static boolean nextStart(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event;
        do {
            event = parser.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT);
        return event == XmlPullParser.START_TAG;
    }

    /** The zip entry an href (without its fragment) of the entry at basePath points to. */
    public static String resolve(String basePath, String href) {
        LinkedList<String> parts = new LinkedList<String>();
        String path = basePath.substring(0, basePath.lastIndexOf('/') + 1) + Uri.decode(href);
        for (String part : path.split("/")) {
            if ("..".equals(part)) {
                if (!parts.isEmpty()) {
                    parts.removeLast();
                }
            } else if (part.length() > 0 && !".".equals(part)) {
                parts.add(part);
            }
        }
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            result.append(result.length() > 0 ? "/" : "").append(part);
        }
        return result.toString();
    }

    @Override
    public void close() throws IOException {
        myZip.close();
    }
}
