/*
 * Exercises small shared helpers: SubscriptionInfo's address check, BreakTextUtil's clipping and
 * line breaking at a one-pixel width, SDCardIO's rename of a book folder and file, and XmlUtil's
 * date parsing and text reading.
 */
package com.zalratec.laputa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.text.TextPaint;

import com.zalratec.laputa.model.subscription.SubscriptionInfo;
import com.zalratec.laputa.util.sdcard.SDCardIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    @Test
    public void subscriptionTakesOnlyWellFormedAddresses() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("reader@mail.example.com", new SubscriptionInfo(app, "reader@mail.example.com").getEmail());
        // Each sample breaks one rule: no @, nothing after it, nothing before it, a domain without
        // a dot, and a space in the name part. Each must throw IllegalArgumentException.
        for (String bad : new String[] {"reader", "reader@", "@mail.example.com", "reader@mail", "re der@mail.com"}) {
            try {
                new SubscriptionInfo(app, bad);
                fail(bad + " was taken");
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textTooNarrowForACharIsClippedToDotsAndBrokenACharALine() {
        TextPaint paint = new TextPaint();
        // At 20px no character fits in a width of 1. clipString then gives "...", and the breaker
        // still puts one character on each line.
        paint.setTextSize(20);
        assertEquals("...", BreakTextUtil.clipString("Rivers", paint, 1));
        assertEquals(Arrays.asList("R", "i", "v", "e", "r", "s"), BreakTextUtil.messureTextWithTextPaint("Rivers", paint, 1));
    }

    @Test
    public void renamingABookRefusesNamesTheFileSystemCannotHold() throws Exception {
        File folder = new File(SDCardIO.getLaputaRootPath(), "Old");
        folder.mkdirs();
        File epub = new File(folder, "Old.epub");
        epub.createNewFile();
        // A colon makes the rename return false and leaves the original file in place; the same
        // name without the colon moves both the folder and the file to the new name.
        assertFalse(SDCardIO.renameBookExternal("Old", epub.getPath(), "New: Part 1"));
        assertTrue(epub.exists());
        assertTrue(SDCardIO.renameBookExternal("Old", epub.getPath(), "New Part 1"));
        assertTrue(new File(SDCardIO.getLaputaRootPath(), "New Part 1/New Part 1.epub").exists());
    }

    /** Fractional seconds keep the offset, and no milliseconds of the clock creep in. */
    @Test
    public void xsdDateTimeWithFractionKeepsItsOffset() {
        Date expected = new Date(1304236800000L); // 2011-05-01T08:00:00Z
        // The half second is dropped, so both strings must equal the same whole-second Date. The
        // +02:00 offset is subtracted, so 10:00 becomes 08:00 UTC.
        assertEquals(expected, XmlUtil.xsdToDate("2011-05-01T10:00:00.5+02:00"));
        assertEquals(expected, XmlUtil.xsdToDate("2011-05-01T08:00:00Z"));
    }

    @Test
    public void emptyElementsReadAsEmptyText() throws Exception {
        Element root = XmlUtil.parseXml("<a><b/></a>").getDocumentElement();
        // <b/> has no text node, yet both readers must return "" rather than null. With no
        // whitespace in the markup, getFirstChild is b itself.
        assertEquals("", XmlUtil.getChildElementText(root, "b"));
        assertEquals("", XmlUtil.getElementText((Element) root.getFirstChild()));
    }
}
