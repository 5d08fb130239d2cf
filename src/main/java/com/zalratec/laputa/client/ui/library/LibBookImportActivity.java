/*
 * Lets the user browse device storage folder by folder, mark epub files and import them in one
 * batch. LibBookImportManager is a shared singleton that scans directories and keeps the set of
 * marked books. This activity registers itself as the manager's listener and reacts to
 * OnScanComplete and OnSubmitImportBookComplete by posting messages to mHandler, which updates the
 * path label and the list or finishes the activity. Tapping a folder asks the manager to open it,
 * the back key closes one level, and the save button submits the marked books.
 */
package com.zalratec.laputa.client.ui.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.adapter.lib.LibBookImportAdapter;
import com.zalratec.laputa.client.business.INativeBookImportListener;
import com.zalratec.laputa.client.business.impl.LibBookImportManager;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.model.NativeDirInfo;
import com.zalratec.laputa.model.NativeFileInfo;
import com.zalratec.laputa.util.sdcard.SDCardIO;

public class LibBookImportActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, INativeBookImportListener {
	private final String TAG = LibBookImportActivity.class.getSimpleName();
	
	private LibBookImportManager mNativeBookImportManager;
	private TextView mFilePathTextView;
	private LibBookImportAdapter mLibraryAdapter;
	private ListView mListView;
	private NativeDirInfo mScannedDirInfo;
	
	/**
	 * Set to the storage root when the views are built.
	 */
	String mClickFilePath = null;

	private Button mSaveButton;
	
	/**
	 * Message codes handled by mHandler.
	 */
	private final int MSG_REFRESH_LIST = 0;
	private final int MSG_SHOW_LOADING_DIALOG = 1;
	private final int MSG_SHOW_SAVING_DIALOG = 2;
	private final int MSG_DISMISS_PROGRESS_DIALOG = 3;
	private final int MSG_FINISH_ACTIVITY = 4;
	
	private ProgressDialog mProgressDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		// 记录错误日志   
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_library);
		initConentView();
		mNativeBookImportManager = LibBookImportManager.getInstance(this);
		mNativeBookImportManager.setNativeBookScanListener(this);
		// Scanning starts here; the resulting folder listing arrives through OnScanComplete, which
		// stores it in mScannedDirInfo.
		mNativeBookImportManager.openRootDir();
	}

	private void initConentView() {
		mClickFilePath = SDCardIO.getRootStoragePath();
		mFilePathTextView = (TextView)findViewById(R.id.FilePathTextView);
		mListView = (ListView)findViewById(R.id.ImportListView);
		// The refresh is queued rather than run at once, so it happens after onCreate returns; by
		// then the manager exists and openRootDir has been called, and the handler reads both the
		// manager and mScannedDirInfo.
		mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
		mListView.setOnItemClickListener(this);
		mSaveButton = (Button)findViewById(R.id.SaveButton);
		mSaveButton.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Below the root, back moves up one folder through closeDir and the event is consumed;
			// at the root it falls through to the default handling, which ends the activity.
			if(!LibBookImportManager.getInstance(this).isRootDir()) {
				mNativeBookImportManager.closeDir();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LibBookImportManager bookImportManager = LibBookImportManager.getInstance(this);
		// position indexes the sub-file list of the last scanned folder, the same list given to
		// the adapter.
		NativeFileInfo fileInfo = mScannedDirInfo.getSubFileList().get(position);
		if(fileInfo.isEpubBook()) {
			CheckBox onShelfCheckBox = (CheckBox) view.findViewById(R.id.onShelfCheckBox);
			// The checkbox, the file's flag and the manager's marked set are changed together, so
			// the row, the model and the pending import stay in step.
			if(onShelfCheckBox.isChecked()) { //change to uncheck
				onShelfCheckBox.setChecked(false);
				fileInfo.setImportMarked(false);
				bookImportManager.removeOperatedBookInfo(fileInfo);
			} else { //change to checked
				onShelfCheckBox.setChecked(true);
				fileInfo.setImportMarked(true);
				bookImportManager.addOperatedBookInfo(fileInfo);
			}
		} else {
			// Any entry that is not an epub book is treated as a folder to enter.
			if(mNativeBookImportManager != null) {
				mNativeBookImportManager.openDir(fileInfo.getFilePath());
			}
			mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
		}
	}

	@Override
	public void OnScanBegin(String scanFilePath) {
		
	}

	@Override
	public void OnScanComplete(NativeDirInfo scannedDirInfo, boolean hasReachRootDir) {
		// hasReachRootDir ends the screen; otherwise the new listing replaces mScannedDirInfo and
		// the list is redrawn through the handler.
		if(hasReachRootDir) {
			mHandler.sendEmptyMessage(MSG_FINISH_ACTIVITY);
		} else {
			mScannedDirInfo = scannedDirInfo;
			mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
		}
	}

	@Override
	public void OnScanCancel() {
		
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_REFRESH_LIST:
				mFilePathTextView.setText(mNativeBookImportManager.getCurrentDir());
				if(mLibraryAdapter != null) {
					// The adapter is built once and later only given new data, so the ListView
					// keeps the same adapter across folders.
					mLibraryAdapter.reFreshData(mScannedDirInfo.getSubFileList());
				} else {
					mLibraryAdapter = new LibBookImportAdapter(LibBookImportActivity.this,mScannedDirInfo.getSubFileList());
					mListView.setAdapter(mLibraryAdapter);
				}
				break;
			case MSG_SHOW_LOADING_DIALOG:
				mProgressDialog = new ProgressDialog(LibBookImportActivity.this);
				mProgressDialog.setMessage(getString(R.string.loading));
				break;
			case MSG_SHOW_SAVING_DIALOG:
				mProgressDialog = new ProgressDialog(LibBookImportActivity.this);
				mProgressDialog.setMessage(getString(R.string.saving));
				break;
			case MSG_DISMISS_PROGRESS_DIALOG:
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
					// Set to null so that a repeated dismiss message does nothing.
					mProgressDialog = null;
				}
				break;
			case MSG_FINISH_ACTIVITY:
				if(mLibraryAdapter != null) {
					// The adapter receives the latest listing before the activity finishes.
					mLibraryAdapter.reFreshData(mScannedDirInfo.getSubFileList());
				}
				finish();
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.SaveButton:
			// The result of the submission comes back through OnSubmitImportBookComplete.
			mNativeBookImportManager.submitOperatedBookInfo();
			break;
		}
	}

	@Override
	public void OnSubmitImportBookComplete(NativeDirInfo scannedDirInfo, int failedCount) {
		mScannedDirInfo = scannedDirInfo;
		if(failedCount > 0) {
			// The failure count is put in front of the message text; for example, 2 failures shows
			// "2" followed by the illegal-file-name message.
			Toast.makeText(this, failedCount + getString(R.string.toast_import_book_failed_for_illegal_file_name), Toast.LENGTH_LONG).show();
		}
		mHandler.sendEmptyMessage(MSG_FINISH_ACTIVITY);
	}
	
	
}
