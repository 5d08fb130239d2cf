/*
 * Drives the reader's option screens and help tips against an FBReader opened on an epub built in
 * a temporary folder. @Before grants READ_PHONE_STATE, opens the reader and drains the activity it
 * starts, so later getNextStartedActivity calls see only what a test triggers. chooseOption passes
 * the menu's Intent on to ReadingOptionsActivity and expects one radio click to close it. The
 * tests then check the reader's font, flip mode and text size, the help tips' fallback for an
 * unlisted font family, and the choice not to show the tips again.
 */
package com.zalratec.laputa.client.ui.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.epub.FBReader;
import com.zalratec.laputa.client.epub.TestBooks;

import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReadingSettingsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private ActivityController<FBReader> mReaderController;
    private FBReader mReader;

    @Before
    public void openBook() throws Exception {
        // Robolectric reports permissions as denied until they are granted, so the grant must come
        // before the reader opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        mReaderController = TestBooks.openReader(TestBooks.makeEpub(mFolder.getRoot()));
        mReader = mReaderController.get();
        // Discards the activity the reader starts on opening. The last test shows what this is:
        // after the tips checkbox is cleared, a new reader starts nothing.
        shadowOf(mReader).getNextStartedActivity();
    }

    /** Opens the options the reader's menu item starts, clicks the radio button, and leaves. */
    private void chooseOption(int menuTitle, int radioButtonId) {
        shadowOf(mReader).clickMenuItem(menuTitle);
        Intent intent = shadowOf(mReader).getNextStartedActivity();
        ActivityController<ReadingOptionsActivity> options =
                Robolectric.buildActivity(ReadingOptionsActivity.class, intent).setup();
        options.get().findViewById(radioButtonId).performClick();
        // A radio click alone must close the options; there is no confirm step.
        assertTrue(options.get().isFinishing());
        // The reader is never paused or resumed around the options, so the assertions that follow
        // require the choice to reach it without a lifecycle return.
        options.pause().stop().destroy();
    }

    @Test
    public void theChosenFontFaceIsAppliedToTheReader() {
        chooseOption(R.string.font_settings, R.id.RadioButtonFont_03);

        Button fontButton = (Button) mReader.findViewById(R.id.FontFaceButton);
        // The assertions tie RadioButtonFont_03 in the font list to "Palatino".
        assertEquals("Palatino", fontButton.getText().toString());
        // The main text must use the same Typeface the button shows, not just a matching name.
        assertEquals(fontButton.getTypeface(), ((TextView) mReader.findViewById(R.id.main_view)).getTypeface());
    }

    @Test
    public void theChosenFlipModeTurnsThePages() {
        chooseOption(R.string.page_turning_settings, R.id.RadioButtonFont_02);

        // In the page-turning list the second button is mode 2, labelled "Gliding".
        assertEquals(2, mReader.getCurrentFlipMode());
        assertEquals("Gliding", ((Button) mReader.findViewById(R.id.FlipPatternButton)).getText().toString());
        TestBooks.tapPage(mReader, true);
        // A tap after the choice must animate the root view with a TranslateAnimation.
        assertTrue(mReader.findViewById(R.id.root_view).getAnimation() instanceof TranslateAnimation);
    }

    @Test
    public void theRotationListThatDoesNotSaveShowsTheCurrentOrientation() {
        // Built only from a REQUEST_TYPE extra, without the reader's menu. Under Robolectric's
        // default configuration, the first button must come up checked.
        ReadingOptionsActivity options = Robolectric.buildActivity(ReadingOptionsActivity.class, new Intent()
                .putExtra(ReadingOptionsActivity.REQUEST_TYPE, ReadingOptionsActivity.REQUEST_ROTATE_PATTERN_NOT_SAVE)).setup().get();

        assertEquals(mReader.getString(R.string.rotate_screen_settings),
                ((TextView) options.findViewById(R.id.TextViewReadingOptionTitle)).getText().toString());
        assertEquals(R.id.RadioButtonFont_01, ((RadioGroup) options.findViewById(R.id.RadioGroupSelection)).getCheckedRadioButtonId());
    }

    @Test
    public void helpTipsShowAFontFamilyOfNoListedNameInTheFirstFace() throws Exception {
        // FontFamilyOption is shared by every test in the process. The finally block puts "Sans"
        // back, so "Georgia" cannot leak into later tests.
        ZLStringOption family = ZLTextStyleCollection.Instance().getBaseStyle().FontFamilyOption;
        family.setValue("Georgia");
        try {
            ReadingHelpTipsActivity help = Robolectric.setupActivity(ReadingHelpTipsActivity.class);
            // A family missing from the list must fall back to SANS_SERIF, both in the tips sample
            // and in a reader opened afterwards.
            assertEquals(Typeface.SANS_SERIF, ((TextView) help.findViewById(R.id.TextViewSample)).getTypeface());
            FBReader reader = TestBooks.openReader(TestBooks.makeEpub(mFolder.newFolder())).get();
            assertEquals(Typeface.SANS_SERIF, ((TextView) reader.findViewById(R.id.main_view)).getTypeface());
        } finally {
            family.setValue("Sans");
        }
    }

    @Test
    public void helpTipsZoomTheSampleAndRememberNotToShowAgain() throws Exception {
        shadowOf(mReader).clickMenuItem(R.string.menu_title_help);
        // The reader is paused before the tips open, so its resume below happens the way it would
        // when the tips screen is left.
        mReaderController.pause();
        ActivityController<ReadingHelpTipsActivity> help = Robolectric.buildActivity(
                ReadingHelpTipsActivity.class, shadowOf(mReader).getNextStartedActivity()).setup();
        TextView sample = (TextView) help.get().findViewById(R.id.TextViewSample);
        float size = sample.getTextSize();
        help.get().findViewById(R.id.ButtonZoomIn).performClick();
        assertTrue(sample.getTextSize() > size);
        help.get().findViewById(R.id.ButtonNext).performClick();
        // Next shows child 1 and hides itself, so the tips end at the second page.
        assertEquals(1, ((ViewFlipper) help.get().findViewById(R.id.ViewFlipperReadingTips)).getDisplayedChild());
        assertEquals(View.GONE, help.get().findViewById(R.id.ButtonNext).getVisibility());
        ((CheckBox) help.get().findViewById(R.id.CheckBoxShowTipsAgain)).setChecked(false);
        // Pausing the tips screen is where the zoom and the cleared checkbox must take effect. The
        // resumed reader must then use the sample's zoomed size, within 0.01.
        help.pause();
        mReaderController.resume();
        assertEquals(sample.getTextSize(), ((TextView) mReader.findViewById(R.id.main_view)).getTextSize(), 0.01);

        FBReader reader = TestBooks.openReader(TestBooks.makeEpub(mFolder.newFolder())).get();
        // A fresh reader starts no activity, which shows the cleared checkbox was stored.
        assertNull(shadowOf(reader).getNextStartedActivity());
    }
}
