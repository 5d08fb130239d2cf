/*
 * Bridges the reading engine to a plain Android screen. onCreate reuses the running engine
 * application or creates one, registers itself as its view widget, and opens the book from the
 * intent's path unless that book is already loaded. repaint copies the engine's current page text
 * into a TextView inside a ScrollView. Page turns, bookmarks and the flip mode go through the
 * engine. The options and help screens are separate activities, and onResume repaints so their
 * changes appear.
 */
package com.zalratec.laputa.client.epub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.client.ui.shelf.ReadingHelpTipsActivity;
import com.zalratec.laputa.client.ui.shelf.ReadingOptionsActivity;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.model.BookInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

/**
 * The reading screen. It opens the .epub whose path it is handed (ACTION_VIEW) through the
 * reading engine and shows the text of the place the engine's text view is at, one chapter at a
 * time: a tap on the left or right third of the text turns the page. It records
 * when the book was last read, and its menu leads to the contents, the bookmarks, the reading
 * options and the help.
 */
public class FBReader extends Activity implements ZLApplication.ViewWidget {

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at that screen, so a newer
     * screen created before an old one is destroyed keeps its reference.
     */
    public static FBReader Instance;

    /**
     * Each title's string resource id also serves as the menu item id, so onOptionsItemSelected
     * switches on the same R.string constants.
     */
    private static final int[] MENU_TITLES = {R.string.menu_contents, R.string.menu_book_mark_list,
            R.string.btn_add_bookmark, R.string.font_settings, R.string.page_turning_settings,
            R.string.rotate_screen_settings, R.string.menu_title_help};
    private static final int BOOKMARK_TEXT_LENGTH = 60;

    /** Flip modes as ReadingOptionsActivity counts them: 0 none, 1 flipping, 2 gliding. */
    private final ZLIntegerRangeOption mFlipModeOption = new ZLIntegerRangeOption("Options", "FlipMode", 0, 2, 1);
    /**
     * The profile name chooses the text and background colours that repaint applies; it defaults
     * to the day profile.
     */
    private final ZLStringOption mColorProfileOption = new ZLStringOption("Options", "ColorProfile", ColorProfile.DAY);

    private org.geometerplus.fbreader.fbreader.FBReader mReader;
    private ScrollView mPageView;
    private TextView mTextView;
    private Button mFontFaceButton;
    private Button mFlipModeButton;
    private Button mRotateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before anything else, so a failure during setup also reaches the handler. It
        // replaces the default handler for every thread of the process.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epub_main);
        mPageView = (ScrollView) findViewById(R.id.root_view);
        mTextView = (TextView) findViewById(R.id.main_view);
        mFontFaceButton = (Button) findViewById(R.id.FontFaceButton);
        mFlipModeButton = (Button) findViewById(R.id.FlipPatternButton);
        mRotateButton = (Button) findViewById(R.id.RotateScreenButton);
        mFontFaceButton.setOnClickListener(mOnOptionClickListener);
        mFlipModeButton.setOnClickListener(mOnOptionClickListener);
        mRotateButton.setOnClickListener(mOnOptionClickListener);
        final GestureDetector tapDetector = new GestureDetector(this, mOnTapListener);
        mPageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                tapDetector.onTouchEvent(event);
                // Returning false leaves the event to the ScrollView, so scrolling still works
                // while the detector only watches for single taps.
                return false;
            }
        });

        Uri data = getIntent().getData();
        // A file: URI yields only its path part; any other URI is used whole as text.
        String path = data == null ? null : "file".equals(data.getScheme()) ? data.getPath() : data.toString();
        // Reusing the engine application already running in the process keeps its open book and
        // place when this screen is created again.
        if (ZLApplication.Instance() instanceof org.geometerplus.fbreader.fbreader.FBReader) {
            mReader = (org.geometerplus.fbreader.fbreader.FBReader) ZLApplication.Instance();
        } else {
            mReader = new org.geometerplus.fbreader.fbreader.FBReader();
        }
        Instance = this;
        mReader.setViewWidget(this);
        // The book is opened only when the path differs from the loaded book's file path, so
        // returning to the same book keeps the reader's place.
        if (path != null && (mReader.Model == null || !path.equals(mReader.Model.Book.getFile().getPath()))) {
            Book book = new Book(new ZLPhysicalFile(new File(path)));
            book.readMetaInfo();
            mReader.openBook(book, null);
        }
        // A null path, or no book loaded after the attempt, shows the damaged-book toast and
        // closes the screen.
        if (path == null || mReader.Model == null) {
            Toast.makeText(this, R.string.toast_damage_books, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        recordReadTime(path);

        // The page text takes the engine's base font family, and the font button shows that
        // family's name in its own face.
        String fontFamily = ZLTextStyleCollection.Instance().getBaseStyle().getFontFamily();
        Typeface typeface = getTypeface(fontFamily);
        setPreviewTextFace(typeface);
        setFontFaceButtonText(fontFamily, typeface);
        updateMenuInfo();
        // The help tips appear only on a fresh creation, not when the screen is rebuilt from saved
        // state, and only while the preference flag (default true) is set.
        if (savedInstanceState == null && getSharedPreferences("show_reading_help_tips", MODE_PRIVATE)
                .getBoolean("show_reading_help_tips", true)) {
            startActivity(new Intent(this, ReadingHelpTipsActivity.class));
        }
    }

    /** Shows what the options and help screens changed meanwhile. */
    @Override
    protected void onResume() {
        super.onResume();
        repaint();
    }

    @Override
    protected void onDestroy() {
        // An older screen destroyed after a newer one was created must not clear the newer
        // screen's registration with the engine.
        if (Instance == this) {
            Instance = null;
            mReader.setViewWidget(null);
        }
        super.onDestroy();
    }

    /** Writes the time into the book's row in the library, which "Recent Read" lists by. */
    private void recordReadTime(String path) {
        // The book is looked up by the path it was opened from; a path the library does not know
        // leaves the database untouched.
        DatabaseManager databaseManager = DatabaseManager.getInstance(this);
        BookInfo book = databaseManager.queryBookByBookDirPath(path);
        if (book != null) {
            // The pattern is fixed-width with the most significant field first and uses US-locale
            // digits, so comparing the strings compares the times.
            book.setLatestReadTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            databaseManager.updateBook(book);
        }
    }

    /** Shows the engine's page in the base style and the colours of the current profile. */
    public void repaint() {
        if (mReader.Model == null) {
            return;
        }
        setTitle(mReader.Model.Book.getTitle());
        String page = mReader.BookTextView.getPageText();
        // The text is replaced and scrolled to the top only when the page changed, so a repaint
        // from onResume keeps the reader's scroll position.
        if (!page.equals(mTextView.getText().toString())) {
            mTextView.setText(page);
            mPageView.scrollTo(0, 0);
        }
        mTextView.setTextSize(ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
        ColorProfile profile = ColorProfile.get(mColorProfileOption.getValue());
        mTextView.setTextColor(toColor(profile.RegularTextOption.getValue()));
        mPageView.setBackgroundColor(toColor(profile.BackgroundOption.getValue()));
    }

    private static int toColor(ZLColor color) {
        return Color.rgb(color.Red, color.Green, color.Blue);
    }

    private Typeface getTypeface(String fontFamily) {
        // The localized sans and serif names map to the system faces; any other family is loaded
        // from assets as fonts/<family>.ttf.
        if (fontFamily.equals(getString(R.string.sans))) {
            return Typeface.SANS_SERIF;
        } else if (fontFamily.equals(getString(R.string.serif))) {
            return Typeface.SERIF;
        }
        try {
            return Typeface.createFromAsset(getAssets(), "fonts/" + fontFamily + ".ttf");
        } catch (RuntimeException e) {
            // A family with no font file, such as one of another locale, shows in the first face.
            return Typeface.SANS_SERIF;
        }
    }

    private void turnPage(boolean forward) {
        // The engine reports false at either end of the book; a toast then names which end, and no
        // animation runs.
        if (!mReader.BookTextView.turnPage(forward)) {
            Toast.makeText(this, forward ? R.string.last_page_tips : R.string.first_page_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        mReader.repaintView();
        Animation animation = null;
        // Mode 1 grows the page horizontally from the right edge when going forward, or from the
        // left edge when going back. Mode 2 slides the page in from one width to the right, or to
        // the left when going back. Mode 0 has no animation.
        if (getCurrentFlipMode() == 1) {
            animation = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, forward ? 1 : 0,
                    Animation.RELATIVE_TO_SELF, 0);
        } else if (getCurrentFlipMode() == 2) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, forward ? 1 : -1,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        }
        if (animation != null) {
            animation.setDuration(300);
            mPageView.startAnimation(animation);
        }
    }

    private final GestureDetector.SimpleOnGestureListener mOnTapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The width is split into thirds: at width 900, a tap left of 300 goes back, a tap
            // right of 600 goes forward, and the middle third does nothing.
            int third = mPageView.getWidth() / 3;
            if (e.getX() < third) {
                turnPage(false);
            } else if (e.getX() > 2 * third) {
                turnPage(true);
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU_TITLES.length; i++) {
            menu.add(Menu.NONE, MENU_TITLES[i], i, MENU_TITLES[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.string.menu_contents:
            showChapterInfo(ShowChapterInfoActivity.SHOW_CHAPTER);
            return true;
        case R.string.menu_book_mark_list:
            showChapterInfo(ShowChapterInfoActivity.SHOW_BOOK_MARK);
            return true;
        case R.string.btn_add_bookmark:
            addBookmark();
            return true;
        case R.string.font_settings:
            showReadingOptions(ReadingOptionsActivity.REQUEST_FONT_FACE);
            return true;
        case R.string.page_turning_settings:
            showReadingOptions(ReadingOptionsActivity.REQUEST_FLIP_PATTERN);
            return true;
        case R.string.rotate_screen_settings:
            showReadingOptions(ReadingOptionsActivity.REQUEST_ROTATE_PATTERN);
            return true;
        case R.string.menu_title_help:
            startActivity(new Intent(this, ReadingHelpTipsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showChapterInfo(byte showWhat) {
        startActivity(new Intent(this, ShowChapterInfoActivity.class).putExtra(ShowChapterInfoActivity.SHOW_WHAT, showWhat));
    }

    private void showReadingOptions(byte type) {
        startActivity(new Intent(this, ReadingOptionsActivity.class).putExtra(ReadingOptionsActivity.REQUEST_TYPE, type));
    }

    private final View.OnClickListener mOnOptionClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The three option buttons share one listener; any view other than the font and flip
            // buttons opens the rotation options.
            showReadingOptions(v == mFontFaceButton ? ReadingOptionsActivity.REQUEST_FONT_FACE
                    : v == mFlipModeButton ? ReadingOptionsActivity.REQUEST_FLIP_PATTERN
                    : ReadingOptionsActivity.REQUEST_ROTATE_PATTERN);
        }
    };

    /** Marks the current place, named after the start of its paragraph. */
    private void addBookmark() {
        ZLTextView view = mReader.BookTextView;
        // The bookmark points at the paragraph the view is on and is named after its text, e.g. a
        // paragraph of 100 characters becomes its first 60 plus an ellipsis.
        String text = view.getParagraphText(view.getParagraphIndex());
        if (text.length() > BOOKMARK_TEXT_LENGTH) {
            text = text.substring(0, BOOKMARK_TEXT_LENGTH) + "…";
        }
        new Bookmark(mReader.Model.Book, view.getParagraphIndex(), text).save();
        Toast.makeText(this, R.string.toast_added_bookmark, Toast.LENGTH_SHORT).show();
    }

    public byte getCurrentFlipMode() {
        // The value indexes the labels in updateMenuInfo and chooses the animation in turnPage, so
        // it has to stay between 0 and 2.
        return (byte) mFlipModeOption.getValue();
    }

    /**
     * Only stores the option; the button shows the new mode once updateMenuInfo runs.
     */
    public void setFlipMode(byte flipMode) {
        mFlipModeOption.setValue(flipMode);
    }

    public void setPreviewTextFace(Typeface typeface) {
        mTextView.setTypeface(typeface);
    }

    public void setFontFaceButtonText(String fontFamily, Typeface typeface) {
        mFontFaceButton.setText(fontFamily);
        mFontFaceButton.setTypeface(typeface);
    }

    /** Shows the current flip mode and screen rotation on their buttons. */
    public void updateMenuInfo() {
        int[] flipModes = {R.string.none, R.string.flipping, R.string.gliding};
        mFlipModeButton.setText(flipModes[getCurrentFlipMode()]);
        // The rotation label follows the orientation requested for this activity; any value other
        // than landscape and sensor, unspecified included, reads as portrait.
        switch (getRequestedOrientation()) {
        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            mRotateButton.setText(R.string.landscape);
            break;
        case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
            mRotateButton.setText(R.string.sensor);
            break;
        default:
            mRotateButton.setText(R.string.portrait);
        }
    }
}
