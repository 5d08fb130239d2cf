/*
 * Shows reading help in two stages: a settings page with a sample text, then a page of HTML tips.
 * The settings page has zoom buttons and buttons that open the flip-mode and font option screens.
 * A private preferences file decides whether the settings page comes first and whether the "show
 * again" box is checked. onResume loads the base font size and family from the text style
 * collection into the sample. onPause stores the checkbox, marks the settings page as seen and
 * writes the sample size back to the base font size option.
 */
package com.zalratec.laputa.client.ui.shelf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.util.StringUtil;

import java.io.IOException;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ReadingHelpTipsActivity extends Activity implements View.OnClickListener {

    /**
     * Display names index-matched to mTypeface. Entries 2..4 also name the asset font files.
     */
    private String[] mTypeFaceNames = new String[5];

    private String[] mFlipMode = new String[3];

    private Typeface[] mTypeface;

    /**
     * Kept within 5..50 by setSampleTextSize. Loaded from the base style on each onResume.
     */
    private int mCurrentTextSize;
    private Typeface mCurrentTypeface;

    private Button mBtnNext;
    private Button mBtnCancel;
    private Button mBtnZoomIn;
    private Button mBtnZoomOut;
    private Button mBtnFlipMode;
    private Button mBtnFontFace;

    private CheckBox mCboxShowAgain;

    private TextView mTxtTitle;
    private TextView mTxtSample;

    private WebView mWebReadingTips;

    private ScrollView mHelpScrollView;
    private LinearLayout mHelpLinearLayout;

    private ViewFlipper mViewFlipper;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Installed for every thread before the superclass sets anything up.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reading_help);

        mTypeFaceNames[0] = getString(R.string.sans);
        mTypeFaceNames[1] = getString(R.string.serif);
        mTypeFaceNames[2] = getString(R.string.palatino);
        mTypeFaceNames[3] = getString(R.string.times_new_roman);
        mTypeFaceNames[4] = getString(R.string.verdana);

        mFlipMode[0] = getString(R.string.flipping);
        mFlipMode[1] = getString(R.string.gliding);
        mFlipMode[2] = getString(R.string.none);

        setupView();
    }

    private void setupView() {
        mHelpScrollView = (ScrollView) findViewById(R.id.HelpScrollView);
        mHelpLinearLayout = (LinearLayout) findViewById(R.id.HelpLinearLayout);

        mBtnCancel = (Button) findViewById(R.id.Button_cancel);
        mBtnNext = (Button) findViewById(R.id.ButtonNext);
        mBtnZoomIn = (Button) findViewById(R.id.ButtonZoomIn);
        mBtnZoomOut = (Button) findViewById(R.id.ButtonZoomOut);
        mBtnFlipMode = (Button) findViewById(R.id.SpinnerFlipMode);
        mBtnFontFace = (Button) findViewById(R.id.SpinnerFont);

        mTxtTitle = (TextView) findViewById(R.id.TextViewTipTitle);
        mTxtSample = (TextView) findViewById(R.id.TextViewSample);

        mViewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipperReadingTips);

        mWebReadingTips = (WebView) findViewById(R.id.WebViewReadingTips);

        mBtnFlipMode.setOnClickListener(this);
        mBtnFontFace.setOnClickListener(this);

        mBtnCancel.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mBtnZoomIn.setOnClickListener(this);
        mBtnZoomOut.setOnClickListener(this);

        mCboxShowAgain = (CheckBox) findViewById(R.id.CheckBoxShowTipsAgain);

        // One preferences file holds both flags. Their true defaults mean a first launch shows the
        // settings page with the box checked.
        SharedPreferences preference =
                getSharedPreferences("show_reading_help_tips",
                        MODE_PRIVATE);

        mCboxShowAgain.setChecked(preference.getBoolean("show_reading_help_tips", true));

        // save() always writes show_setting as false, so after the first pause later launches show
        // the other layout and hide Next.
        if (preference.getBoolean("show_setting", true)) {
            mHelpScrollView.setVisibility(View.VISIBLE);
            mHelpLinearLayout.setVisibility(View.GONE);
            mTxtTitle.setText(R.string.reading_title_tip);
        } else {
            mHelpScrollView.setVisibility(View.GONE);
            mHelpLinearLayout.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.GONE);
        }

        // The raw HTML resource is read into a string and given to the web view. If reading fails,
        // the error is only printed and nothing is loaded.
        try {
            String helpTip =
                    StringUtil.convertInputStreamToString(getResources().openRawResource(
                            R.raw.reading_help));
            mWebReadingTips.loadData(helpTip, "text/html", "UTF-8");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        loadTypeFace();

    }

    /**
     * Slots 0 and 1 are the built-in sans and serif faces. Slots 2..4 come from assets at
     * "fonts/<display name>.ttf", so those three strings double as file names.
     */
    private void loadTypeFace() {
        mTypeface = new Typeface[5];

        AssetManager am = getAssets();
        mTypeface[0] = Typeface.SANS_SERIF;
        mTypeface[1] = Typeface.SERIF;

        for (int i = 2, len = mTypeFaceNames.length; i < len; i++) {
            String path = "fonts/" + mTypeFaceNames[i] + ".ttf";
            mTypeface[i] = Typeface.createFromAsset(am, path);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.ButtonZoomIn:
            // Steps of 2, clamped afterwards. Zooming in at 50 gives 52, which is clamped back to
            // 50; zooming out at 6 gives 4, which becomes 5.
            mCurrentTextSize += 2;
            setSampleTextSize();
            break;
        case R.id.ButtonZoomOut:
            mCurrentTextSize -= 2;
            setSampleTextSize();
            break;
        // Both option screens are opened with the not-save request types. On return, onResume
        // reloads size and font from the style options into the sample.
        case R.id.SpinnerFlipMode:
            Intent flipIntent = new Intent(this, ReadingOptionsActivity.class);
            flipIntent.putExtra(ReadingOptionsActivity.REQUEST_TYPE, ReadingOptionsActivity.REQUEST_FLIP_PATTERN_NOT_SAVE);
            startActivity(flipIntent);
            break;
        case R.id.SpinnerFont:
            Intent fontIntent = new Intent(this, ReadingOptionsActivity.class);
            fontIntent.putExtra(ReadingOptionsActivity.REQUEST_TYPE, ReadingOptionsActivity.REQUEST_FONT_FACE_NOT_SAVE);
            startActivity(fontIntent);
            break;
        // Flips to the tips page and hides Next, so it can only be used once.
        case R.id.ButtonNext:
            mViewFlipper.showNext();
            mBtnNext.setVisibility(View.GONE);

            mTxtTitle.setText(R.string.reading_tips);
            break;
        case R.id.Button_cancel:
            finish();
            break;
        default:
            break;
        }
    }

    private void setSampleTextSize() {
        // Clamps whatever value arrives, including a stored option outside 5..50, before it
        // reaches the sample view.
        if (mCurrentTextSize <= 5) {
            mCurrentTextSize = 5;
        } else if (mCurrentTextSize >= 50) {
            mCurrentTextSize = 50;
        }
        mTxtSample.setTextSize(mCurrentTextSize);
    }

    private void setSampleTextFont() {
        mTxtSample.setTypeface(mCurrentTypeface);
    }

    /**
     * A fontName that equals none of mTypeFaceNames gives the first face, as the font options
     * screen checks the first button then.
     */
    private Typeface getTypeFace(String fontName) {
        // The loop leaves i at the match, or at 5 when none matches. For example, a name equal to
        // mTypeFaceNames[3] returns the face loaded from that name's asset.
        int i = 0;
        for (int len = mTypeFaceNames.length; i < len; i++) {
            if (mTypeFaceNames[i].equals(fontName))
                break;
        }
        return i < mTypeface.length ? mTypeface[i] : mTypeface[0];
    }

    /**
     * Reads both base-style options each time the screen resumes, then applies them to the sample.
     * The size is clamped when applied.
     */
    private void loadData() {
        ZLIntegerRangeOption option =
                ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;
        mCurrentTextSize = option.getValue();

        ZLStringOption fontOption = ZLTextStyleCollection.Instance().getBaseStyle().FontFamilyOption;
        mCurrentTypeface = getTypeFace(fontOption.getValue());

        setSampleTextFont();
        setSampleTextSize();

    }

    /**
     * Runs on every pause. commit() writes the two flags at once, and the clamped sample size
     * becomes the base font size option, so zoom changes here reach the reader's style.
     */
    private void save() {
        SharedPreferences preference =
                getSharedPreferences("show_reading_help_tips",
                        MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();

        editor.putBoolean("show_reading_help_tips", mCboxShowAgain.isChecked());
        editor.putBoolean("show_setting", false);

        editor.commit();

        ZLIntegerRangeOption option =
                ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;
        option.setValue(mCurrentTextSize);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here, not in onCreate, picks up changes made in the option screens and the size
        // saved on the last pause.
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        save();
    }

}
