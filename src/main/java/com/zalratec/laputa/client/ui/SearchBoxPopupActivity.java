/*
 * Shows a search popup that returns the trimmed text to its caller as RESULT_OK under
 * KEY_SEARCH_TEXT, or RESULT_CANCELED when Back is pressed. Enter in the field acts like the
 * search button. The soft keyboard is forced open shortly after each resume and hidden on pause,
 * so it does not outlive the popup.
 */
package com.zalratec.laputa.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;

public class SearchBoxPopupActivity extends Activity implements View.OnClickListener, View.OnKeyListener {
    private final String TAG = SearchBoxPopupActivity.class.getSimpleName();
    
    private EditText mSearchEditText;
    private Button mSearchButton;
    
    /**
     * Extra key the caller reads from the result intent to get the search text.
     */
    public static final String KEY_SEARCH_TEXT = "keySearchText";

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.search_book);
        initContentView();
    }
    
    private void initContentView() {
        mSearchEditText = (EditText)findViewById(R.id.EditTextSearchForBook);
        mSearchEditText.setOnKeyListener(this);
        mSearchButton = (Button)findViewById(R.id.ButtonSearchForBookOk);
        mSearchButton.setOnClickListener(this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ButtonSearchForBookOk:
                // Trimmed first so whitespace-only input counts as empty and keeps the popup open.
                String searchText = mSearchEditText.getText().toString().trim();
                if(TextUtils.isEmpty(searchText)) {
                    // Keep the popup open so the user can type a search text
                    Toast.makeText(this, R.string.toast_empty_input, Toast.LENGTH_LONG).show();
                    break;
                } else {
                    // No break follows, so control falls into default and finish() delivers this
                    // result; typing " dune " returns "dune" and closes the popup.
                    Intent data = new Intent();
                    data.putExtra(KEY_SEARCH_TEXT, filterSearchText(searchText));
                    setResult(RESULT_OK, data);
                }

            // Any other view also lands here and closes the popup without a result, which the
            // caller receives as RESULT_CANCELED.
            default:
                finish();
                break;
        }
    }
    
    @Override
    protected void onPostResume() {
        // Posting defers focus and the forced keyboard until after the current resume pass has
        // run, rather than doing it inside onPostResume itself.
        mSearchEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyBoard = (InputMethodManager) 
                    getSystemService(Context.INPUT_METHOD_SERVICE);
                mSearchEditText.requestFocus();  
                keyBoard.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 1);        
        super.onPostResume();
    }
    
    @Override
    protected void onPause() {
        InputMethodManager keyBoard = (InputMethodManager) 
            getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token so the keyboard opened in onPostResume is hidden when the
        // popup leaves the foreground.
        keyBoard.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        super.onPause();
    }
    
    /**
     * Attached to the search field. Back is routed to onKeyDown so it takes the cancel path. Enter
     * is consumed on both down and up, but only the down event runs the search, so one press
     * searches once. Other keys return false so the field still receives typing.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {  
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ret = onKeyDown(keyCode, event);
                break;
                
            case KeyEvent.KEYCODE_ENTER:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    onClick(mSearchButton);
                }
                ret = true;
                break;
        }
        return ret;
    }
    
    /**
     * Back sets RESULT_CANCELED and closes. The search key is consumed and ignored. Every other
     * key gets the default Activity handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
    
    private String filterSearchText(String s) {
        return s.trim();
    }
}
