/*
 * Shows a confirmation dialog screen that gets a category name from its launching intent. OK opens
 * LibAddBookToCategoryActivity in show-books-in-category mode with that name and closes this
 * screen; Cancel just closes it. A process-wide uncaught-exception handler is installed when the
 * screen is created.
 */
package com.zalratec.laputa.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.exception.UncaughtExceptionHandler;
import com.zalratec.laputa.client.ui.library.LibAddBookToCategoryActivity;
import com.zalratec.laputa.client.ui.library.LibCategoryActivity;

public class OKCancelDialogActivity extends Activity implements View.OnClickListener {
    private final String TAG = OKCancelDialogActivity.class.getSimpleName();
    
    private Context mContext;
    private Button OkButton;
    private Button CancelButton;
    
    private String selectedCategoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so failures during the rest of creation already reach this
        // handler; it replaces the default handler for every thread in the process.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_boos_to_libcategory_dialog);
        mContext = this;
        
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, because getExtras returns null otherwise. A
        // missing name yields null, which is forwarded unchanged under the same key.
        selectedCategoryName = extras.getString("selectCategoryName");
        
        initContentView();
    }
    
    private void initContentView() {
        OkButton = (Button)findViewById(R.id.Ok_Button);
        CancelButton = (Button)findViewById(R.id.Cancel_Button);
        OkButton.setOnClickListener(this);
        CancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Ok_Button:
                // Finishing right after starting removes this dialog from the back stack, so going
                // back from the category screen does not show it again.
                startLibAddBookToCategoryActviity();
                finish();
                break;
                
            case R.id.Cancel_Button:
                finish();
                break;
    
            default:
                break;
        }
    }
    
    private void startLibAddBookToCategoryActviity() {
        Intent intent = new Intent(OKCancelDialogActivity.this, LibAddBookToCategoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("selectCategoryName", selectedCategoryName);
        // The action type tells the category screen to list the books of the named category rather
        // than search results.
        bundle.putInt(LibCategoryActivity.KEY_ACTION_TYPE, LibCategoryActivity.ACTION_SHOW_BOOK_IN_CATEGORY);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
