/*
 * Shows either the open book's table of contents or its bookmarks in one ListView and lets the
 * user jump to the chosen chapter or bookmark. The mode is a byte passed in the launching intent's
 * extras. Both lists come from the reader application singleton: chapters from the loaded model's
 * TOC tree, and bookmarks from the global bookmark list filtered to the current book's id and held
 * in mThisBookBookmarks. onCreate reads the color profile, initLayout wires the list listeners,
 * initData fills the list, and switchReadMode paints the screen in the profile's colors. A long
 * press on a bookmark opens a full-screen dialog to rename or delete it, after which the shared
 * list is rebuilt and a new adapter is bound.
 */
package com.zalratec.laputa.client.epub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.epub.util.Calculagraph;
import com.zalratec.laputa.client.epub.util.TabController;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReader;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

/*
 * 本类显示本书的目录和书签信息，可以点击跳转。其中书签列表可以修改和删除，目录只能跳转，不能被修改。
 * (1)从目录跳转：点击目录列表的某一项，即可跳到相应的章节，即跳到相应章节的第一段的第一个字符的位置
 * (2)从书签跳转：点击书签列表的某一项，即可跳到相应的书签页.
 * (3)从书签修改：长按书签列表中的某一项，弹出dialog，可以修改书签的名字或者删除相应的书签，如果突然想保留那个书签，就点击Cancel按钮
 * (4)书签列表左边显示的是书签序号
*/

public class ShowChapterInfoActivity extends Activity {
	private static String TAG = ShowChapterInfoActivity.class.getSimpleName();
	/**
	 * Mode values compared against mShowWhat and tab indexes; they equal SHOW_CHAPTER and
	 * SHOW_BOOK_MARK, so the byte read from the intent selects the mode directly.
	 */
	private static final int INDEX_CONTENTS = 0;
	private static final int INDEX_BOOKMARK = 1;
	private static final int MSG_INIT_TAB = 0;

	private TextView mTitleView;
	private ListView mListView;
	private TextView mEmptyView;
	private TabController mTabController;
	/**
	 * Bookmarks of the currently open book only, in Bookmark.ByTimeComparator order;
	 * refreshBookmarkList clears and refills this same instance, and each BookmarksAdapter keeps a
	 * reference to it rather than its own list.
	 */
	private final  List<Bookmark> mThisBookBookmarks = new ArrayList<Bookmark>();

	private static final int GROUP_ID_BOOKMARK = 0;

	private static final int ITEM_ID_DELETE_BOOKMARK = 0;
	/**
	 * Position of the last long-pressed row, -1 until the first long press; it picks the bookmark
	 * for the edit dialog and for context-menu actions.
	 */
	private int mSelectedIndex = -1;
	/**
	 * Intent extras contract: callers put SHOW_CHAPTER or SHOW_BOOK_MARK as a byte under the
	 * SHOW_WHAT key.
	 */
	public static final byte SHOW_CHAPTER = 0;
	public static final byte SHOW_BOOK_MARK = 1;
	public static final String SHOW_WHAT = "showWhat";
	private byte mShowWhat;

	private Calculagraph mCalculagraph;
	private  View mMainPanel;
	private String mCurrentProfile;
	/**
	 * Reader-wide color profile setting that falls back to the day profile; onCreate reads it once
	 * into mCurrentProfile, and the adapters and switchReadMode use that copy.
	 */
	final ZLStringOption ColorProfileOption = new ZLStringOption("Options", "ColorProfile", ColorProfile.DAY);

	//长按书签列表中的Item时弹出编辑对话框，可以修改、删除书签或取消
	private final View.OnCreateContextMenuListener mCreateContextMenuListener = new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The menu info is the adapter variant because the listener is registered on the
				// ListView; its position indexes the bound adapter, which in bookmark mode is
				// mThisBookBookmarks.
				AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
				mSelectedIndex = adapterInfo.position;
				// In table-of-contents mode a long press only records the position.
				if (mShowWhat == INDEX_CONTENTS){


				}else if (mShowWhat == INDEX_BOOKMARK){
					final Bookmark bookmark = mThisBookBookmarks.get(mSelectedIndex);
					LayoutInflater inflater = LayoutInflater.from(ShowChapterInfoActivity.this);
					final View dialogView = inflater.inflate(R.layout.edit_bookmark_dialog, null);
					final EditText bookMarkEdit = (EditText)dialogView.findViewById(R.id.bookMarkEditText);
					bookMarkEdit.setText(bookmark.getText());
					Button confirm = (Button)dialogView.findViewById(R.id.bookMarkConfirmButton);
					Button delete = (Button)dialogView.findViewById(R.id.bookMarkDeleteButton);
					Button cancel = (Button)dialogView.findViewById(R.id.bookMarkCancelButton);
					// A new dialog is built on every long press and stored in editBookMarkDialog,
					// so the button handlers dismiss whichever one is showing.
					editBookMarkDialog = new Dialog(ShowChapterInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					editBookMarkDialog.setContentView(dialogView);
					editBookMarkDialog.setCancelable(true);
					confirm.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// After saving, refreshBookmarkList re-reads and re-filters all
							// bookmarks, so the rebound list reflects the persisted text rather
							// than the in-memory edit.
							bookmark.setText(bookMarkEdit.getText().toString());
							bookmark.save();
							refreshBookmarkList();
							//更新
							BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(ShowChapterInfoActivity.this, mThisBookBookmarks);
							mListView.setAdapter(bookmarksAdapter);
							Toast.makeText(ShowChapterInfoActivity.this, R.string.modify_bookmark_success, Toast.LENGTH_LONG).show();
							if (editBookMarkDialog != null)
								editBookMarkDialog.dismiss();
						}
					});
					
					delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Deleting and then refreshing drops the bookmark from
							// mThisBookBookmarks; the new adapter renumbers the rows, so deleting
							// row 2 of 3 leaves rows labelled 1. and 2.
							bookmark.delete();
							refreshBookmarkList();
							BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(ShowChapterInfoActivity.this, mThisBookBookmarks);
							mListView.setAdapter(bookmarksAdapter);
							Toast.makeText(ShowChapterInfoActivity.this, R.string.delete_bookmark_success, Toast.LENGTH_LONG).show();
							if (editBookMarkDialog != null)
								editBookMarkDialog.dismiss();
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (editBookMarkDialog != null)
								editBookMarkDialog.dismiss();
						}
					});
					
					editBookMarkDialog.show();
				}
			}
		};

		private final Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// MSG_INIT_TAB selects the contents tab on the tab controller.
				if (msg.what == MSG_INIT_TAB) {
					mTabController.setSelectedIndex(INDEX_CONTENTS);
				}
				super.handleMessage(msg);
			};
			
		};
		private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast matches the adapter that initData or setCurrentMode bound for the same
				// mode.
				if (mShowWhat == INDEX_CONTENTS){
					openBookText(((ShowChapterInfoActivity.TOCAdapter) parent.getAdapter()).getItem(position));
				}else if (mShowWhat == INDEX_BOOKMARK){
					gotoBookmark(((BookmarksAdapter)parent.getAdapter()).getItem(position));
				}
			}
		};
		private final TabController.OnTabChangeListener mOnTabChangeListener = new TabController.OnTabChangeListener() {
			@Override
			public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
				// A tab change rebinds the list through setCurrentMode, which also records the new
				// index.
				setCurrentMode(newIndex);
			}
		};
		private int mCurrentIndex = 0;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			
			// Installs the app's crash handler as the process-wide default before any setup runs.
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
			setContentView(R.layout.show_chapter_info);
			
			super.onCreate(savedInstanceState);
			mCurrentProfile = ColorProfileOption.getValue();
			Bundle bundle = getIntent().getExtras();
			// finish only schedules the close, so the setup below still runs, with mShowWhat left
			// at 0, the contents value.
			if (bundle == null)
				finish();
			
			else
				mShowWhat = bundle.getByte(SHOW_WHAT);
			// Order matters: initLayout looks up the views that initData and switchReadMode then
			// use.
			initLayout();
			
			initData();
			
			switchReadMode(mCurrentProfile);
		}
  		public String[] FONTS_FILES = {"Bank Gothic Light.ttf"};
		
		/**
		 * Most recently built bookmark edit dialog, or null before the first long press in
		 * bookmark mode.
		 */
		Dialog editBookMarkDialog;
		private void initLayout() {
			mTitleView = (TextView)findViewById(R.id.title);
			
			mListView = (ListView)findViewById(R.id.info_list);
			mEmptyView = (TextView)findViewById(R.id.empty_view);
			mMainPanel = findViewById(R.id.main_panel);
			mListView.setOnItemClickListener(mOnItemClickListener);
			mListView.setOnCreateContextMenuListener(mCreateContextMenuListener);
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			// Acts only on bookmark-group items and fetches the bookmark through the bound adapter
			// at the position saved on long press.
			if (item.getGroupId() == GROUP_ID_BOOKMARK) {
				Bookmark bookmark = ((BookmarksAdapter) mListView.getAdapter()).getItem(mSelectedIndex);
				switch (item.getItemId()) {
				case ITEM_ID_DELETE_BOOKMARK:{
					bookmark.delete();
					refreshBookmarkList();
					BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(ShowChapterInfoActivity.this, mThisBookBookmarks);
					mListView.setAdapter(bookmarksAdapter);
					break;
				}
				}
			}
			return super.onContextItemSelected(item);
		}

		private void refreshBookmarkList() {
			// The reader is a process-wide singleton; if it is absent, the current list is left
			// untouched.
			FBReader fbreader = (FBReader)ZLApplication.Instance();
			if (fbreader != null) {
				List<Bookmark> bookmarks = Bookmark.bookmarks();
				// The full list for every book is sorted before filtering, so the per-book list
				// keeps the comparator's order.
				Collections.sort(bookmarks, new Bookmark.ByTimeComparator());
				// Cleared before filtering so that repeated calls replace entries instead of
				// appending; with no loaded model the list ends up empty.
				mThisBookBookmarks.clear();
				if (fbreader.Model != null){
					long bookid = fbreader.Model.Book.getId();
					for (Bookmark bookmark : bookmarks) {
						// Example: with the open book's id 7, bookmarks belonging to books 7, 9
						// and 7 leave two entries.
						if (bookmark.getBookId() == bookid) {
							mThisBookBookmarks.add(bookmark);
						}
					}
				}
			}
		}

		private void initData() {
			// Bookmarks are loaded whatever the mode, so a later switch to the bookmark tab finds
			// them ready.
			refreshBookmarkList();
			FBReader fbreader = (FBReader)ZLApplication.Instance();
			if  (fbreader != null && fbreader.Model != null)
				mTitleView.setText(fbreader.Model.Book.getTitle());
			if (mShowWhat == INDEX_BOOKMARK){
				BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(this, mThisBookBookmarks);
				mEmptyView.setText(R.string.no_bookmarks);
				mListView.setAdapter(bookmarksAdapter);
				// The empty view shows the no-bookmarks text when this book has none.
				mListView.setEmptyView(mEmptyView);
			}else if (mShowWhat == INDEX_CONTENTS){
				TOCTree toc = null;
				if (fbreader != null && fbreader.Model != null)
					 toc = fbreader.Model.TOCTree;
				// With no model or no TOC, the list stays unbound, and no empty view is set on
				// this path.
				if (toc != null){
					TOCAdapter tocAdapter = new TOCAdapter(this, toc);
					mListView.setAdapter(tocAdapter);
				}
			}else {
				// Any other mode byte closes the activity.
				finish();
			}
		}


	    void openBookText(TOCTree tocElement) {
	        final TOCTree.Reference reference = tocElement.getReference();
	        // An entry without a reference has no target, so the click is ignored and this screen
	        // stays open.
	        if (reference != null) {
	        	// The activity finishes first; the shared reader view then moves to the referenced
	        	// paragraph with element and character offsets 0, and the book text is shown.
	        	finish();
	            FBReader fbreader = (FBReader)ZLApplication.Instance();
	            fbreader.BookTextView.gotoPosition(reference.ParagraphIndex, 0, 0);
	            fbreader.showBookTextView();
	        }
	    }

	    private void gotoBookmark(Bookmark bookmark) {
			// onOpen is called before choosing how to navigate.
			bookmark.onOpen();
	        final FBReader fbreader = (FBReader)ZLApplication.Instance();
	        final long bookId = bookmark.getBookId();
	        // If the bookmark's book is already loaded, the reader jumps within it. Otherwise the
	        // book is looked up by id and opened at the bookmark, and if no book is found an error
	        // toast appears and this screen stays.
	        if (fbreader.Model != null && fbreader.Model.Book.getId() == bookId) {
	            finish();
	            fbreader.gotoBookmark(bookmark);
	        } else {
	            final Book book = Book.getById(bookId);
	            if (book != null) {
	            	finish();
	                fbreader.openBook(book, bookmark);
	            } else {
	                Toast.makeText(this, R.string.toast_open_bookmark_error, Toast.LENGTH_SHORT).show();
	            }
	        }
	    }

		/**
		 * Rebinds the list for one mode. Unlike initData, the contents branch also sets the
		 * no-chapter empty view, and mCurrentIndex records the index even when it matches neither
		 * branch.
		 */
		private void setCurrentMode(int index) {
			if (index == INDEX_CONTENTS) {
				TOCTree toc = null;
				FBReader fbreader = (FBReader)ZLApplication.Instance();
				if (fbreader.Model != null)
					toc = fbreader.Model.TOCTree;
				if (toc != null) {
					TOCAdapter tocAdapter = new TOCAdapter(this, toc);
					mListView.setAdapter(tocAdapter);
				}
				mEmptyView.setText(R.string.no_chapter);
				mListView.setEmptyView(mEmptyView);
			} else if (index == INDEX_BOOKMARK) {
				BookmarksAdapter bookmarksAdapter = new BookmarksAdapter(this, mThisBookBookmarks);
				mEmptyView.setText(R.string.no_bookmarks);
				mListView.setAdapter(bookmarksAdapter);
				mListView.setEmptyView(mEmptyView);
				
			}
			mCurrentIndex = index;
		}
		//目录
	    class TOCAdapter extends BaseAdapter {

	        private final List<TOCTree> mRoot = new ArrayList<TOCTree>();
	        private final LayoutInflater mInflater;
	        /**
	         * Colors are resolved once per adapter instance from mCurrentProfile, so a changed
	         * profile shows only in a newly built adapter.
	         */
	        final ColorProfile colorProfile = ColorProfile.get(mCurrentProfile);
	        private final ZLColor textcolor = colorProfile.RegularTextOption.getValue();
	        private final int colorValue = Color.rgb(textcolor.Red, textcolor.Green, textcolor.Blue);
	        public TOCAdapter(Context context, TOCTree root) {
	            for (TOCTree child : root) {
	                if (!TextUtils.isEmpty(child.getText())) {
	                    mRoot.add(child);
	                }
	            }
	            mInflater = LayoutInflater.from(context);
	        }

	        @Override
	        public int getCount() {
	            return mRoot.size();
	        }

	        @Override
	        public TOCTree getItem(int position) {
	            return mRoot.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            if (convertView == null) {
	                // Rows are recycled: a reused convertView only has its color and text reset.
	                convertView = mInflater.inflate(R.layout.chapter_item, null);
	            }
	            TextView textView = (TextView)convertView.findViewById(R.id.chapter_item_text);
	            textView.setTextColor(colorValue);
	            textView.setText(getItem(position).getText());
	            return convertView;   
	        }
	    }

	    //only bookmark can be edit
	    class BookmarksAdapter extends BaseAdapter {

	        /**
	         * Formats as month/day/year and 24-hour hours:minutes, using the default locale and
	         * time zone.
	         */
	        private final SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

	        private final List<Bookmark> mBookmarks;
	        private final LayoutInflater mInflater;
	        private final ColorProfile colorProfile = ColorProfile.get(mCurrentProfile);
	        private final ZLColor textcolor = colorProfile.RegularTextOption.getValue();
	        private final int colorValue = Color.rgb(textcolor.Red, textcolor.Green, textcolor.Blue);
	        /**
	         * Keeps the given list itself, so changes to mThisBookBookmarks show on the next
	         * redraw.
	         */
	        public BookmarksAdapter(Context context, List<Bookmark> bookmarks) {
	            mBookmarks = bookmarks;
	            
	            mInflater = LayoutInflater.from(context);
	        }

	        @Override
	        public int getCount() {
	            return mBookmarks.size();
	        }

	        @Override
	        public Bookmark getItem(int position) {
	            return mBookmarks.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        private String getDateString(Bookmark bookmark) {
	            // Formats the time that getTime returns for argument 0.
	            return mDateFormat.format(bookmark.getTime(0));
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            if (convertView == null) {
	                convertView = mInflater.inflate(R.layout.bookmark_item, null);
	            }
	            Bookmark bookmark = getItem(position);
	            TextView bookmarkTextView = (TextView)convertView.findViewById(R.id.bookmark_text);
	            TextView bookTitleTextView = (TextView)convertView.findViewById(R.id.book_title);
	            TextView createTimeTextView = (TextView)convertView.findViewById(R.id.create_time);
	            TextView indexTextView = (TextView) convertView.findViewById(R.id.item_index);
	            // Row numbers are 1-based: position 0 is labelled 1.
	            indexTextView.setText((position+1)+".");
	            bookmarkTextView.setText(bookmark.getText());
	            bookTitleTextView.setText(bookmark.getBookTitle());
	            createTimeTextView.setText(getDateString(bookmark));
	            indexTextView.setTextColor(colorValue);
	            bookmarkTextView.setTextColor(colorValue);
	            bookTitleTextView.setTextColor(colorValue);
	            createTimeTextView.setTextColor(colorValue);
	            return convertView;
	        }
	    }
	    
	    @Override
		protected void onResume() {
			super.onResume();
			
			
		}
	    @Override
	    protected void onPause() {
			super.onPause();
			
		};
		/**
		 * Looks up the named profile, paints the list and main panel with its background color,
		 * and paints the title with its regular text color; the day branch and the other branch
		 * apply the same steps.
		 */
		private void switchReadMode(String profile){
			if(ColorProfile.DAY.equals(profile)){
				ColorProfile colorProfile = ColorProfile.get(profile);
				ZLColor zlTextColor = ColorProfile.get(profile).RegularTextOption.getValue();
				int textColor = Color.rgb(zlTextColor.Red, zlTextColor.Green, zlTextColor.Blue);
				ZLColor backgroundColor = colorProfile.BackgroundOption.getValue();
				mListView.setBackgroundColor(Color.rgb(backgroundColor.Red, backgroundColor.Green, backgroundColor.Blue));
				mMainPanel.setBackgroundColor(Color.rgb(backgroundColor.Red, backgroundColor.Green, backgroundColor.Blue));
				mTitleView.setTextColor(textColor);
			}
			else {
				ColorProfile colorProfile = ColorProfile.get(profile);
				ZLColor zlTextColor = colorProfile.RegularTextOption.getValue();
				int textColor = Color.rgb(zlTextColor.Red, zlTextColor.Green, zlTextColor.Blue);
				ZLColor backgroundColor = colorProfile.BackgroundOption.getValue();
				mListView.setBackgroundColor(Color.rgb(backgroundColor.Red, backgroundColor.Green, backgroundColor.Blue));
				mMainPanel.setBackgroundColor(Color.rgb(backgroundColor.Red, backgroundColor.Green, backgroundColor.Blue));
				mTitleView.setTextColor(textColor);
			}
		}
	
}
