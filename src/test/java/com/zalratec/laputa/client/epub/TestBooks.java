/*
 * Writes a minimal EPUB for the reader tests and drives the reader on it. writeEpub writes the zip
 * entries a reader follows: mimetype, a container pointing at the OPF package, the package's
 * metadata, manifest and spine, an NCX table of contents and two XHTML chapters. openReader runs
 * FBReader through its whole start-up on a file. tapPage sends a down and up pair at one sixth of
 * the page width from either edge.
 */
package com.zalratec.laputa.client.epub;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalratec.laputa.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A small .epub for the reader tests, the reader opened on it as the shelf opens it, and a tap on its page. */
public final class TestBooks {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private TestBooks() {
    }

    /** "The Two Rivers" by Ann Writer in the folder, as rivers.epub. */
    public static File makeEpub(File dir) throws IOException {
        return writeEpub(new File(dir, "rivers.epub"));
    }

    /** "The Two Rivers" by Ann Writer: two chapters; the second one's contents entry points at an anchor. */
    public static File writeEpub(File file) throws IOException {
        // Entries are written in sequence; mimetype comes first, as EPUB containers put it.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        put(zip, "mimetype", "application/epub+zip");
        put(zip, "META-INF/container.xml", "<container xmlns='urn:oasis:names:tc:opendocument:xmlns:container'>"
                + "<rootfiles><rootfile full-path='OEBPS/content.opf'/></rootfiles></container>");
        put(zip, "OEBPS/content.opf", "<package xmlns='http://www.idpf.org/2007/opf'>"
                + "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:title>The Two Rivers</dc:title>"
                + "<dc:creator>Ann Writer</dc:creator></metadata><manifest>"
                + "<item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>"
                + "<item id='c1' href='text/one.xhtml'/><item id='c2' href='text/two.xhtml'/></manifest>"
                + "<spine toc='ncx'><itemref idref='c1'/><itemref idref='c2'/></spine></package>");
        // The NCX docTitle "Rivers" differs from the OPF dc:title, and the tests expect "The Two
        // Rivers" as the reader's title. The second navPoint targets the anchor sea inside
        // two.xhtml rather than the start of that file.
        put(zip, "OEBPS/toc.ncx", "<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/'><docTitle><text>Rivers</text>"
                + "</docTitle><navMap><navPoint><navLabel><text>The Source</text></navLabel>"
                + "<content src='text/one.xhtml'/></navPoint><navPoint><navLabel><text>The Sea</text></navLabel>"
                + "<content src='text/two.xhtml#sea'/></navPoint></navMap></ncx>");
        put(zip, "OEBPS/text/one.xhtml", chapter("<h1>The Source</h1><p>A spring rises in the <i>hills</i>.</p>"));
        // The paragraph ahead of the anchor gives the bookmark test a page that starts with plain
        // text, not a heading.
        put(zip, "OEBPS/text/two.xhtml", chapter("<p>Before the sea.</p><h1 id='sea'>The Sea</h1><p>The river ends.</p>"));
        zip.close();
        return file;
    }

    private static String chapter(String body) {
        // Every chapter gets the same wrapper. The tests expect the page text to begin with the
        // body content, so the head's title and empty style rule do not show.
        return "<html xmlns='http://www.w3.org/1999/xhtml'><head><title>x</title><style>p {}</style></head>"
                + "<body>" + body + "</body></html>";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        // Text is written as UTF-8 bytes, and closeEntry ends the entry before the next
        // putNextEntry.
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    /** The reader started with ACTION_VIEW and the book's plain path, as the shelf starts it. */
    public static ActivityController<FBReader> openReader(File book) {
        // Uri.parse on a plain path such as /tmp/x/rivers.epub gives a Uri with no scheme and that
        // path.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(book.getPath()));
        // setup runs create, start, resume and makes the window visible, so the book is loaded, or
        // the reader is finishing, when this returns.
        return Robolectric.buildActivity(FBReader.class, intent).setup();
    }

    /** A tap on the page near its right edge (forward) or its left edge (back), as a finger gives it. */
    public static void tapPage(FBReader reader, boolean forward) {
        View page = reader.findViewById(R.id.root_view);
        // The int product is divided as a float: for a width of 480, forward gives 400 and back
        // gives 80.
        float x = page.getWidth() * (forward ? 5 : 1) / 6f;
        long now = SystemClock.uptimeMillis();
        // Both events share the down time. An up 50 ms later at the same point makes a short tap
        // rather than a long press or a drag.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }
}
