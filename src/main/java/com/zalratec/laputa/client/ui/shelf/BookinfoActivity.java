/*
 * Shows the book passed in the starting intent so its title, author and cover can be edited.
 * Tapping the cover, or the change-cover text, asks a picker for a square cropped image. A
 * returned bitmap replaces the shown cover and is written over the book's cover file. On Back, a
 * changed title renames the book's files on external storage and recomputes its cover and book
 * paths; a non-empty author replaces the author. The book goes back with RESULT_OK, and is
 * attached as an extra only when the rename did not fail.
 */
package com.zalratec.laputa.client.ui.shelf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.laputa.R;
import com.zalratec.laputa.model.BookInfo;
import com.zalratec.laputa.util.ebook.EBookImageUtil;
import com.zalratec.laputa.util.sdcard.SDCardIO;

public class BookinfoActivity extends Activity {
    private ImageView mBookCoverImageView;
    private EditText mDialogBookTitleEditText;
    private EditText mDialogBookAuthorEditText;
    private TextView mDialogChangeBookCoverTextView;

    private BookInfo mCurrentBook;

    private final int SELECT_PICTURE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature has to run before setContentView, and the icon is set after it.
        window.requestFeature(Window.FEATURE_LEFT_ICON);
        // Precondition: the starting intent must carry extras holding the book under CURRENT_BOOK;
        // getExtras() is dereferenced directly.
        mCurrentBook = (BookInfo) getIntent().getExtras().getSerializable(
                BookShelfActivity.CURRENT_BOOK);

        setContentView(R.layout.shelf_book_info);
        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.ic_dialog_menu_generic);

        initContentView();
    }

    private void initContentView() {
        mBookCoverImageView = (ImageView) findViewById(R.id.DialogBookCoverImageView);
        mDialogBookTitleEditText = (EditText) findViewById(R.id.DialogBookTitleEditText);
        mDialogBookAuthorEditText = (EditText) findViewById(R.id.DialogBookAuthorEditText);
        mDialogChangeBookCoverTextView = (TextView) findViewById(R.id.DialogChangeBookCoverTextView);

        // Reads the same cover file that onActivityResult later overwrites.
        mBookCoverImageView
                .setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(mCurrentBook
                        .getBookCoverPath())));
        mBookCoverImageView.setOnClickListener(mOnClickListener);

        mDialogBookTitleEditText.setText(mCurrentBook.getBookName());
        mDialogBookAuthorEditText.setText(mCurrentBook.getBookAuthorName());

        mDialogChangeBookCoverTextView.setOnClickListener(mOnClickListener);
    }

    /**
     * Shared by the cover image and the change-cover text, so both open the same picker.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", EBookImageUtil.COVER_WIDTH);
            intent.putExtra("outputY", EBookImageUtil.COVER_HEIGHT);

            // Asks the picker to return the cropped bitmap in the result extras under "data",
            // which onActivityResult reads.
            intent.putExtra("return-data", true);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only SELECT_PICTURE is handled. With no result intent, or no extras in it, the cover
        // stays as it was.
        switch (requestCode) {
        case SELECT_PICTURE:
            Bundle extras = null;
            if (null != data) {
                extras = data.getExtras();
            }
            if (null != extras) {
                // Any exception, whether reading the bitmap or saving it, shows a toast. Because
                // the view is updated first, a failed save can leave the new cover on screen but
                // not on disk.
                try {
                    Bitmap photo = extras.getParcelable("data");
                    mBookCoverImageView.setBackgroundDrawable(new BitmapDrawable(photo));
                    SDCardIO.saveBitmapToFile(mCurrentBook.getBookCoverPath(), photo);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.change_book_cover_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Stays true when the title is empty or unchanged. Only a failed rename clears it.
            boolean changeExternalResult = true;

            String title = mDialogBookTitleEditText.getText().toString();
            String author = mDialogBookAuthorEditText.getText().toString();
            // The old name and path are captured before the setters below change them, because
            // isImportBook needs the old values.
            String oldBookName = mCurrentBook.getBookName();
            String oldEpubFilePath = mCurrentBook.getBookDirPath();
            if (!TextUtils.isEmpty(title)) {

                // Both sides are trimmed, so "Title " against "Title" is not treated as a rename.
                if (!mCurrentBook.getBookName().trim().equals(title.trim())) {

                    changeExternalResult =
                            SDCardIO.renameBookExternal(mCurrentBook.getBookName(),
                                    mCurrentBook.getBookDirPath(), title.trim());

                }

                // The paths are recomputed for any non-empty title, even an unchanged one.
                mCurrentBook.setBookCoverPath(SDCardIO.getNativeBookCoverImagePath(title.trim()));

                // Imported books get a path built from their old path and the new title; other
                // books get the native book path for the new title.
                if (!SDCardIO.isImportBook(oldEpubFilePath, oldBookName)) {
                    mCurrentBook.setBookDirPath(SDCardIO.getNativeBookEpubFilePath(title.trim()));
                } else {
                    mCurrentBook.setBookDirPath(SDCardIO.getNewFilePathFromPath(oldEpubFilePath,
                            title.trim()));
                }

                mCurrentBook.setBookName(title.trim());
            }
            // Unlike the title, the author is stored untrimmed.
            if (!TextUtils.isEmpty(author)) {
                mCurrentBook.setBookAuthorName(author);
            }

            Intent intent = new Intent();
            // When the rename failed, the extra is left out. The in-memory fields changed above
            // are not rolled back, and RESULT_OK is still sent.
            if (changeExternalResult) {
                intent.putExtra(BookShelfActivity.BOOK_AFTER_UPDATED, mCurrentBook);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        // The Back event is still passed to the superclass after finish().
        return super.onKeyDown(keyCode, msg);
    }
}
