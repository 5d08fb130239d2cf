/*
 * Shows a small action menu for one library category, whose name comes from the launching intent's
 * "selectCategoryName" extra. On creation it reads that category's permission bits and enables
 * only the rename, edit and delete rows those bits allow. Rename and edit pass the same name, plus
 * a show-books-in-category action type, to the next screen and then close this menu. Delete first
 * asks for confirmation in a dialog, and either button in that dialog closes the menu, as does a
 * tap on the cancel area.
 */
package com.zalratec.laputa.client.ui.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.business.impl.LibCategoryPermissionManager;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.database.DatabaseManager;
import com.zalratec.laputa.manager.detector.FlurryAgentDetectManager;

public class LibCategorySubMenuActivity extends Activity implements
		View.OnClickListener {

	private final String TAG = LibCategorySubMenuActivity.class.getSimpleName();
	private String intentSelectedCategoryName = null;

	private FlurryAgentDetectManager mFlurryAgentDetectManager;
	private String FLURRY_AGENT_EVENT_RENAME = "Rename Collection";
	private String FLURRY_AGENT_EVENT_EDIT = "Edit Collection";
	private String FLURRY_AGENT_EVENT_DELETE = "Delete Collection";

	private LinearLayout mRenameView, mEditView, mDeleteView;
	private ImageView mCancelAreaImageView;

	private DatabaseManager mDatabaseManager;
	private LibCategoryPermissionManager mPermissionManager;

	private final int DELETE_CATEGORY_DIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Installed before any other setup, so errors raised while inflating the layout or
		// querying permissions also reach this handler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_category_menu);

		mFlurryAgentDetectManager = FlurryAgentDetectManager.getInstance();

		initContentView();

		if (mDatabaseManager == null) {
			mDatabaseManager = DatabaseManager.getInstance(this);
		}
	}

	private void initContentView() {

		mRenameView = (LinearLayout) findViewById(R.id.RenameView);
		mEditView = (LinearLayout) findViewById(R.id.EditView);
		mDeleteView = (LinearLayout) findViewById(R.id.DeleteView);
		mCancelAreaImageView = (ImageView) findViewById(R.id.CancelAreaImageView);

		mRenameView.setOnClickListener(this);
		mEditView.setOnClickListener(this);
		mDeleteView.setOnClickListener(this);
		mCancelAreaImageView.setOnClickListener(this);

		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and this call would then throw.
		intentSelectedCategoryName = getIntent().getExtras().getString(
				"selectCategoryName");
		mPermissionManager = LibCategoryPermissionManager
				.getInstance(LibCategorySubMenuActivity.this);

		// The result is a bitmask that showDifferControlByPermissionLevel tests one flag at a
		// time.
		int permissionLevel = mPermissionManager
				.queryPermissionMatchName(intentSelectedCategoryName);

		showDifferControlByPermissionLevel(permissionLevel);

		// All three events are logged every time the menu opens, whichever action the user picks
		// afterwards.
		mFlurryAgentDetectManager.onEvent(FLURRY_AGENT_EVENT_RENAME);
		mFlurryAgentDetectManager.onEvent(FLURRY_AGENT_EVENT_EDIT);
		mFlurryAgentDetectManager.onEvent(FLURRY_AGENT_EVENT_DELETE);

	}

	@Override
	protected void onStart() {
		mFlurryAgentDetectManager.initAndStartDetect(this);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		FlurryAgentDetectManager.getInstance().terminateDetect(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		// The bundle is built on every click but is only attached to the rename and edit intents.
		Bundle bundle = new Bundle();
		bundle.putString("selectCategoryName", intentSelectedCategoryName);
		bundle.putInt(LibCategoryActivity.KEY_ACTION_TYPE, LibCategoryActivity.ACTION_SHOW_BOOK_IN_CATEGORY);

		switch (v.getId()) {

		case R.id.RenameView:
			intent = new Intent(LibCategorySubMenuActivity.this,
					LibCategoryRenameActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			// Closing the menu here means going back from the next screen skips this menu.
			finish();
			break;

		case R.id.EditView:

			intent = new Intent(LibCategorySubMenuActivity.this,
					LibAddBookToCategoryActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;

		case R.id.DeleteView:
			// showDialog calls onCreateDialog the first time this id is used, and the activity
			// reuses that dialog afterwards.
			this.showDialog(DELETE_CATEGORY_DIALOG);
			break;
		case R.id.CancelAreaImageView:
			finish();
			break;
		}

	}

	/**
	 * 根據權限來控調按鈕
	 */
	private void showDifferControlByPermissionLevel(int permissionLevel) {

		// Each flag is tested on its own with a bitwise AND. A level holding only the rename and
		// delete flags enables those two rows and disables edit, and a level of zero disables all
		// three.
		if ((permissionLevel & LibCategoryPermissionManager.PermissionControl.PERMISSION_ENABLE_RENAME) > 0) {
			mRenameView.setEnabled(true);
		} else {
			mRenameView.setEnabled(false);
		}
		if ((permissionLevel & LibCategoryPermissionManager.PermissionControl.PERMISSION_ENABLE_EDIT) > 0) {
			mEditView.setEnabled(true);
		} else {
			mEditView.setEnabled(false);
		}
		if ((permissionLevel & LibCategoryPermissionManager.PermissionControl.PERMISSION_ENABLE_DELETE) > 0) {
			mDeleteView.setEnabled(true);
		} else {
			mDeleteView.setEnabled(false);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DELETE_CATEGORY_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.dlg_msg_delete_collection)

					.setPositiveButton(getString(R.string.delete),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									/**
									 * 刪除Collection
									 */

									if (mDatabaseManager == null) {
										// The manager is normally already set in onCreate and is
										// only fetched again here if it is still null.
										mDatabaseManager = DatabaseManager
												.getInstance(LibCategorySubMenuActivity.this);
									}
									mDatabaseManager
											.deleteCategoryByCategoryName(intentSelectedCategoryName);

									// The menu closes once the category with this name has been
									// deleted.
									finish();

								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									finish();
								}
							});

			dialog = builder.create();
			break;
		default:
			// Any other id is handled by the framework's default implementation.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
