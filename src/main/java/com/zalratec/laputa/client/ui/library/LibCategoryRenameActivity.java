/*
 * Renames the category whose name arrives in the launching intent under
 * LibCategoryActivity.KEY_SELECT_CATEGORY_NAME. OK trims the typed name and checks it by the same
 * rules as LibCategoryActivity (caret, empty, already present); a valid name is written with
 * updateLibCategoryName and the activity finishes, while an invalid one shows a toast and keeps it
 * open. Cancel just finishes.
 */
package com.zalratec.laputa.client.ui.library;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.database.DatabaseManager;

public class LibCategoryRenameActivity extends Activity implements View.OnClickListener{

	private final String TAG = LibCategoryRenameActivity.class.getSimpleName();
	private EditText mNameEditText;
	private Button mOkButton,mCancelButton;
	private String oldName;
	private DatabaseManager mDatabaseManager;
	
	private final int CATEGORY_INPUT_OK = 0;
	private final int CATEGORY_INPUT_EMPTY = 1;
	private final int CATEGORY_INPUT_ERROR = 2;
	private final int CATEGORY_INPUT_REPEAT = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rename_dialog_acticity);
		initContentView();
		
		if (mDatabaseManager == null)
		{
			mDatabaseManager = DatabaseManager.getInstance(this);
		}
		
		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle.
		oldName = getIntent().getExtras().getString(LibCategoryActivity.KEY_SELECT_CATEGORY_NAME);
	}
	
	private void initContentView(){
		mNameEditText = (EditText)findViewById(R.id.EditText01);
		mOkButton = (Button)findViewById(R.id.RenameOKButton);
		mCancelButton = (Button)findViewById(R.id.RenameCancelButton);
		mOkButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.RenameOKButton:
			String newCategoryName = mNameEditText.getText().toString().trim();
			
			int result = checkInputCategoryName(newCategoryName);
			doWithInputResult(result, newCategoryName);
			break;
			
		case R.id.RenameCancelButton:
			finish();
			break;
		}
	}
	
	/**
	 * The search key is consumed and does nothing here; all other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// "search" key
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		} 
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	private int checkInputCategoryName(String inputName)
	{
		if (mDatabaseManager == null)
		{
			mDatabaseManager = DatabaseManager.getInstance(LibCategoryRenameActivity.this);
		}
		
		// The first matching check wins; renaming to the current name gives REPEAT, because that
		// name already exists in the database.
		int resultFlag = CATEGORY_INPUT_OK;
		inputName = inputName.trim();
		if (inputName.contains("^"))
		{
			resultFlag =  CATEGORY_INPUT_ERROR;
		}
		else if (TextUtils.isEmpty(inputName))
		{
			resultFlag =  CATEGORY_INPUT_EMPTY;
		}
		else if (mDatabaseManager.isCategoryExist(inputName))
		{
			resultFlag =  CATEGORY_INPUT_REPEAT;
		}
		
		return resultFlag;
	}
	
	private void doWithInputResult(int result, String addCategoryName) {
		if (mDatabaseManager == null)
		{
			mDatabaseManager = DatabaseManager.getInstance(LibCategoryRenameActivity.this);
		}
		switch(result){
			case CATEGORY_INPUT_OK:
				// Only a valid name updates the database and closes the activity; the other
				// results show a toast and keep the dialog open.
				mDatabaseManager.updateLibCategoryName(oldName,addCategoryName);
				finish();
				break;
			case CATEGORY_INPUT_EMPTY:
				Toast.makeText(LibCategoryRenameActivity.this, R.string.toast_empty_input, Toast.LENGTH_SHORT).show();
				break;
			case CATEGORY_INPUT_ERROR:
				Toast.makeText(LibCategoryRenameActivity.this, R.string.toast_invalid_chars, Toast.LENGTH_SHORT).show();
				break;
			case CATEGORY_INPUT_REPEAT:
				Toast.makeText(LibCategoryRenameActivity.this, R.string.toas_exist_item, Toast.LENGTH_SHORT).show();
				break;	
		}
	}
	
}
