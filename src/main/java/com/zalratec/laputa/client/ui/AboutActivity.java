/*
 * Shows the about screen: a subtitle made from the app label and the installed version name, two
 * buttons and four link text views, all of which send their clicks to this activity's onClick.
 * initContentView must run after setContentView, because it looks up every view by id and fills
 * the link views with HTML anchors. onClick then maps the clicked view's id to one of the URL
 * constants and opens it with an ACTION_VIEW intent.
 */
package com.zalratec.laputa.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;

public class AboutActivity extends Activity implements View.OnClickListener {

    TextView mAboutSubTitleTextView;
    TextView mBlazerTextView;
    TextView mFeedBookTextView;
    TextView mManyBookTextView;
    TextView mGutenbergBookTextView;
	
    /**
     * onClick reads these constants again to build its intents, and the two button URLs are used
     * only there, so a change to a link view's address must keep its anchor markup and its onClick
     * case in step.
     */
    private final String URL_TWITTER = "http://social.example/ReaderApp";
    private final String URL_FACEBOOK = "http://social.example/pages/reader-app";
    private final String URL_FEEDBOOK = "http://www.feedbooks.com/books/recent";
    private final String URL_BLAZER = "http://www.blazerbook.com/";
    private final String URL_MANYBOOK = "http://manybooks.net//";
    private final String URL_GUTENBERG = "http://www.gutenberg.org/wiki/Main_Page";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so an uncaught exception thrown during the rest of setup
		// already reaches this handler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		
		initContentView();
	}
	
	private void initContentView() 
	{
	    mAboutSubTitleTextView = (TextView)findViewById(R.id.AboutSubTitleTextView); 
        PackageManager pm = this.getPackageManager();
        // The subtitle reads as app name, then " v", then versionName. If the package lookup
        // throws, the trace is printed and the subtitle ends at " v".
        StringBuilder sb = new StringBuilder();
        sb.append(this.getString(R.string.app_name));
        sb.append(" v");
        try
        {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            sb.append(pi.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        mAboutSubTitleTextView.setText(sb.toString());

        Button btnTwitter = (Button)findViewById(R.id.ButtonTwitter);
        Button btnFaceBook = (Button)findViewById(R.id.ButtonFaceBook);

        mBlazerTextView = (TextView)findViewById(R.id.blazerlinkTextView);
        mFeedBookTextView = (TextView)findViewById(R.id.feedbooklinkTextView);
        mManyBookTextView = (TextView)findViewById(R.id.manybooklinkTextView);
        mGutenbergBookTextView = (TextView)findViewById(R.id.gutenberglinkTextView);

        // Html.fromHtml turns each string into styled text with three non-breaking spaces of
        // indent and a link span. Taps are still routed to onClick through the listeners set
        // below.
        mBlazerTextView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;" + "<a href=\"" + URL_BLAZER + "\";>Blazer</a>"));
        mFeedBookTextView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;" + "<a href =\"" + URL_FEEDBOOK +"\";>FeedBook</a>"));
        mManyBookTextView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;" + "<a href =\"" + URL_MANYBOOK + "\">Manybooks</a>"));
        mGutenbergBookTextView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;" + "<a href = \"" + URL_GUTENBERG + "\";>Gutenberg Project</a>"));

        btnTwitter.setOnClickListener(this);
        btnFaceBook.setOnClickListener(this);
        
        mBlazerTextView.setOnClickListener(this);
        mFeedBookTextView.setOnClickListener(this);
        mManyBookTextView.setOnClickListener(this);
        mGutenbergBookTextView.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The search key is consumed and does nothing on this screen; every other key gets the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_SEARCH)
		{
		    return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onClick(View v)
    {
        Intent intent = null;
        // Each known id yields an ACTION_VIEW intent for its URL. Any other id leaves intent null,
        // so nothing is started.
        switch (v.getId())
        {
            case R.id.feedbooklinkTextView:
            {
                Uri uri = Uri.parse(URL_FEEDBOOK);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
                break;
            case R.id.blazerlinkTextView:
            {
                Uri uri = Uri.parse(URL_BLAZER);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
                break;
            case R.id.manybooklinkTextView:
            {
                Uri uri = Uri.parse(URL_MANYBOOK);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
                break;
            case R.id.gutenberglinkTextView:
            {
                Uri uri = Uri.parse(URL_GUTENBERG);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
                break;
            case R.id.ButtonTwitter:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_TWITTER));
                break;
            case R.id.ButtonFaceBook:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FACEBOOK));
                break;
            default:
                break;
        }
        
        if (intent != null)
        {
            startActivity(intent);
        }
    }
}
