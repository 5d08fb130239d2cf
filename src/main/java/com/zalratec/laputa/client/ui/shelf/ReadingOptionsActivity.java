/*
 * Shows a single radio-button screen for one reader setting: font face, page-flip mode or screen
 * orientation, picked by a byte extra under the key "type". onCreate loads the labels and
 * initLayout fills up to five shared buttons, pre-checking the one that matches the reader's
 * current value. Tapping any button finishes the activity, and onPause then writes the checked
 * choice back through FBReader.Instance and refreshes its menu. A button's index is the common key
 * into mBtnIds, mTypeFaceNames, mTypeFaces, mFlipMode and mRotateMode.
 */
package com.zalratec.laputa.client.ui.shelf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalratec.laputa.R;
import com.zalratec.laputa.client.epub.FBReader;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;

import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ReadingOptionsActivity extends Activity implements View.OnClickListener {

    /**
     * Key of the byte extra whose values are the constants below: font is 0 or 3, flip is 1 or 2,
     * and rotation is 4 or 5. initLayout and onPause treat both values of each pair the same way.
     */
    public static final String REQUEST_TYPE = "type";
    public static final byte REQUEST_FONT_FACE    = 0;
    public static final byte REQUEST_FLIP_PATTERN = 2;
    public static final byte REQUEST_FLIP_PATTERN_NOT_SAVE = 1;
    public static final byte REQUEST_FONT_FACE_NOT_SAVE = 3;
    public static final byte REQUEST_ROTATE_PATTERN = 4;
    public static final byte REQUEST_ROTATE_PATTERN_NOT_SAVE = 5;
	public SharedPreferences mRotateSetting;

    private TextView mTxtTitle;
    private RadioButton mBtnFont_01;
    private RadioButton mBtnFont_02;
    private RadioButton mBtnFont_03;
    private RadioButton mBtnFont_04;
    private RadioButton mBtnFont_05;
    private RadioGroup mSelectionContainer;
    /**
     * Indices 2–4 also build the asset paths fonts/<name>.ttf in loadTypeFace, so these string
     * resources must match the bundled font file names.
     */
    private String[] mTypeFaceNames = new String[5];
    private Typeface[] mTypeFaces;
    /**
     * Button order is flipping, gliding, none, which differs from the reader's flip codes, so
     * getCurrentFlipMode and getCheckedFlipMode translate between the two.
     */
    private String[] mFlipMode = new String[3];
    private String[] mRotateMode = new String[3];
    private int[] mBtnIds = {R.id.RadioButtonFont_01,R.id.RadioButtonFont_02,R.id.RadioButtonFont_03,R.id.RadioButtonFont_04,R.id.RadioButtonFont_05};

    /**
     * Stays 0 (font face) until onCreate reads the extra, and onPause branches on it to choose
     * which setting to write.
     */
    private byte mShowWhat=0;//Type of Reading Options

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate so that exceptions thrown during setup already reach
        // this handler.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(ReadingOptionsActivity.this));  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading_option);
        mTypeFaceNames[0] = getString(R.string.sans);
        mTypeFaceNames[1] = getString(R.string.serif);
        mTypeFaceNames[2] = getString(R.string.palatino);
        mTypeFaceNames[3] = getString(R.string.times_new_roman);
        mTypeFaceNames[4] = getString(R.string.verdana);
        mFlipMode[0] = getString(R.string.flipping);
        mFlipMode[1] = getString(R.string.gliding);
        mFlipMode[2] = getString(R.string.none);
        mRotateMode[0] = getString(R.string.portrait);
        mRotateMode[1] = getString(R.string.landscape);
        mRotateMode[2] = getString(R.string.sensor);
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no request type, so the activity closes, and finishing inside
        // onCreate skips onStart and onPause.
        if (null == extras){
            finish();
        } else {
            mShowWhat = extras.getByte(REQUEST_TYPE);
            initLayout(mShowWhat);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each visible period opens an analytics session that onStop closes, with the device id
        // from tm as the user id.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setCaptureUncaughtExceptions(true);
        FlurryAgent.setReportLocation(true);
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setUserId(tm.getDeviceId());
        FlurryAgent.setVersionName("2.2.4");
        FlurryAgent.onEvent("OnShelf");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void initLayout(byte showWhat){
       mTxtTitle = (TextView) findViewById(R.id.TextViewReadingOptionTitle);
       mSelectionContainer = (RadioGroup) findViewById(R.id.RadioGroupSelection);
       mBtnFont_01 = (RadioButton) findViewById(R.id.RadioButtonFont_01);
       mBtnFont_02 = (RadioButton) findViewById(R.id.RadioButtonFont_02);
       mBtnFont_03 = (RadioButton) findViewById(R.id.RadioButtonFont_03);
       mBtnFont_04 = (RadioButton) findViewById(R.id.RadioButtonFont_04);
       mBtnFont_05 = (RadioButton) findViewById(R.id.RadioButtonFont_05);
       // All five buttons share onClick, which only finishes; the selection itself is read in
       // onPause.
       mBtnFont_01.setOnClickListener(this);
       mBtnFont_02.setOnClickListener(this);
       mBtnFont_03.setOnClickListener(this);
       mBtnFont_04.setOnClickListener(this);
       mBtnFont_05.setOnClickListener(this);
       // Font requests use all five buttons, while flip and rotate requests hide the last two and
       // relabel the first three; any other value leaves the layout's labels and checks nothing.
       switch (showWhat) {
            case ReadingOptionsActivity.REQUEST_FONT_FACE:
            case ReadingOptionsActivity.REQUEST_FONT_FACE_NOT_SAVE:
                mTxtTitle.setText(R.string.font_prompt);
                loadTypeFace();
                mBtnFont_01.setTypeface(mTypeFaces[0]);
                mBtnFont_02.setTypeface(mTypeFaces[1]);
                mBtnFont_03.setTypeface(mTypeFaces[2]);
                mBtnFont_04.setTypeface(mTypeFaces[3]);
                mBtnFont_05.setTypeface(mTypeFaces[4]);
                mBtnFont_01.setText(mTypeFaceNames[0]);
                mBtnFont_02.setText(mTypeFaceNames[1]);
                mBtnFont_03.setText(mTypeFaceNames[2]);
                mBtnFont_04.setText(mTypeFaceNames[3]);
                mBtnFont_05.setText(mTypeFaceNames[4]);
                mSelectionContainer.check(getCurrentTypeFace());
                break;
            case ReadingOptionsActivity.REQUEST_FLIP_PATTERN:
            case ReadingOptionsActivity.REQUEST_FLIP_PATTERN_NOT_SAVE:
                mTxtTitle.setText(R.string.flip_pattern);
                mBtnFont_04.setVisibility(View.GONE);
                mBtnFont_05.setVisibility(View.GONE);
                mBtnFont_01.setText(mFlipMode[0]);
                mBtnFont_02.setText(mFlipMode[1]);
                mBtnFont_03.setText(mFlipMode[2]);
                mSelectionContainer.check(getCurrentFlipMode());
                break;
            case ReadingOptionsActivity.REQUEST_ROTATE_PATTERN:
            case ReadingOptionsActivity.REQUEST_ROTATE_PATTERN_NOT_SAVE:
                mTxtTitle.setText(R.string.rotate_screen_settings);
                mBtnFont_04.setVisibility(View.GONE);
                mBtnFont_05.setVisibility(View.GONE);
                mBtnFont_01.setText(mRotateMode[0]);
                mBtnFont_02.setText(mRotateMode[1]);
                mBtnFont_03.setText(mRotateMode[2]);
                mSelectionContainer.check(getCurrentRotateMode());
                break;
       }
    }

    // Flip modes: 0 = none, 1 = flipping, 2 = gliding
    private int getCurrentFlipMode() {
	// Maps the stored code to a button index: 0 (none) → 2, 1 (flipping) → 0, 2 (gliding) → 1; an
	// unknown code keeps index 0.
	byte flipMode = FBReader.Instance.getCurrentFlipMode();
	int mode = 0;
	switch (flipMode) {
	case 0:
		mode = 2;
		break;
	case 1:
		mode = 0;
		break;
	case 2:
		mode = 1;
		break;
	}
	return mBtnIds[mode];
    }

    /**
     * Indices 0 and 1 are the built-in sans and serif faces, and the other three load from assets
     * named after mTypeFaceNames, which onCreate must fill first.
     */
    private void loadTypeFace() {
       mTypeFaces = new Typeface[5];
       AssetManager mgr = this.getAssets();
       mTypeFaces[0] = Typeface.SANS_SERIF;
       mTypeFaces[1] = Typeface.SERIF;
       for (int i=2;i<5;i++){
           mTypeFaces[i] = Typeface.createFromAsset(mgr, "fonts/" + mTypeFaceNames[i] + ".ttf");
       }
    }

    private int getCurrentTypeFace()
    {
      ZLTextView view = (ZLTextView)ZLApplication.Instance().getCurrentView();
      // The base style's family is compared case-insensitively with each display name; for example
      // "SERIF" matches index 1. With no match the first button is checked.
      String font = ZLTextStyleCollection.Instance().getBaseStyle().getFontFamily();
      int btnIndex;
      for (btnIndex=0;btnIndex<5;btnIndex++)
      {
          if (font.equalsIgnoreCase(mTypeFaceNames[btnIndex]))
          {
                return mBtnIds[btnIndex];
          }
      }
      return mBtnIds[0];
    }
    
    private int getCurrentRotateMode(){
   	 int mode = 0;
  	 // Only portrait, landscape and sensor are recognized; any other requested orientation falls
  	 // back to the portrait button.
  	 int configOrientation = FBReader.Instance.getRequestedOrientation();
  	 if(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == configOrientation){
  		 mode = 0;
  	 }else if(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == configOrientation){
  		 mode = 1;
  	 }else if(ActivityInfo.SCREEN_ORIENTATION_SENSOR == configOrientation){
  		 mode = 2;
  	 }
  	 
  	 return mBtnIds[mode];
    }

    @Override
    protected void onPause() {
	    super.onPause();
        // This runs on every pause, so the checked option is applied however the screen is left,
        // and the _NOT_SAVE variants follow the same paths.
        if (mShowWhat == ReadingOptionsActivity.REQUEST_FLIP_PATTERN || mShowWhat == ReadingOptionsActivity.REQUEST_FLIP_PATTERN_NOT_SAVE) {
        	FBReader.Instance.setFlipMode(getCheckedFlipMode());
        	FlurryAgent.onEvent("Flip-Flipping Model " + getCheckedFlipMode());
        }else if (mShowWhat == ReadingOptionsActivity.REQUEST_ROTATE_PATTERN || mShowWhat == ReadingOptionsActivity.REQUEST_ROTATE_PATTERN_NOT_SAVE){
        	 if(mSelectionContainer.getCheckedRadioButtonId() == mBtnIds[0]){
        		 FBReader.Instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	 }else if(mSelectionContainer.getCheckedRadioButtonId() == mBtnIds[1]){
        		 FBReader.Instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	 }else if(mSelectionContainer.getCheckedRadioButtonId() == mBtnIds[2]){
        		 FBReader.Instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        	 }
        } else {
            // Any request type not matched above also lands here. Caches are cleared, the family
            // is set and the view is repainted, and then the preview and the font button take the
            // face at the same index.
            org.geometerplus.fbreader.fbreader.FBReader fbApp = (org.geometerplus.fbreader.fbreader.FBReader)ZLApplication.Instance();
            fbApp.clearTextCaches();
            ZLTextStyleCollection.Instance().getBaseStyle().FontFamilyOption.setValue(getCheckedFontFace());
            ZLApplication.Instance().repaintView();
            FBReader.Instance.setPreviewTextFace(mTypeFaces[getCheckedRadioBtn()]);
            FBReader.Instance.setFontFaceButtonText(mTypeFaceNames[getCheckedRadioBtn()],mTypeFaces[getCheckedRadioBtn()]);
        }
        FBReader.Instance.updateMenuInfo();
    }

   private String getCheckedFontFace()
   {
       int index = getCheckedRadioBtn();
       return mTypeFaceNames[index];
   }

   private int getCheckedRadioBtn()
   {
       int curBtnId = mSelectionContainer.getCheckedRadioButtonId();
       int i;
       // Linear search over the five ids; when none matches, for example with nothing checked
       // (-1), the loop ends with i = 5.
       for (i=0;i<5;i++)
       {
           if (curBtnId == mBtnIds[i])
           {
             break;
           }
       }
       return i;
   }
   
   private byte getCheckedFlipMode()
   {
	   // Inverse of getCurrentFlipMode: button 0 → code 1, button 1 → code 2, and anything else,
	   // including the no-match 5, → code 0 (none).
	   int i = getCheckedRadioBtn();
	   byte flip = 0;
	   if(i == 0){
		   flip = 1;
	   }else if(i == 1){
		   flip = 2;
	   }else{
		   flip = 0;
	   }
	   return flip;
   }

   /**
    * Clears the reader's text caches and repaints its current view before closing.
    */
   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
   {
       org.geometerplus.fbreader.fbreader.FBReader fbApp = (org.geometerplus.fbreader.fbreader.FBReader)ZLApplication.Instance();
       fbApp.clearTextCaches();
       ZLApplication.Instance().repaintView();
       finish();
   }

    /**
     * The click has already checked the button, so closing is enough: onPause applies the choice.
     */
    public void onClick(View v){
        finish();
    }
    /**
     * Set in onCreate and read in onStart.
     */
    TelephonyManager tm;
}
