/*
 * Lists files and folders for import, one row per NativeFileInfo. Epub books get a book icon and
 * either a check box or a tip. The box is checked when the file is marked or LibBookImportManager
 * reports a mark for it, and the tip replaces the box once the book has been imported. Anything
 * else shows as a folder with neither view. reFreshData swaps in a new list and redraws.
 */
package com.zalratec.laputa.client.adapter.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.business.impl.LibBookImportManager;
import com.zalratec.laputa.model.NativeFileInfo;

import java.util.ArrayList;

public class LibBookImportAdapter extends BaseAdapter {

    private ArrayList<NativeFileInfo> mFileList = new ArrayList<NativeFileInfo>();

    private final LayoutInflater mLayoutInflater;

    /**
     * Views of the row bound last, reassigned on every getView call.
     */
    private TextView mNameTextView;
    private TextView mTipTextView;
    private ImageView mImageView;
    private CheckBox mCheckBox;
    private LibBookImportManager mImportManager;

    public LibBookImportAdapter(Context context, ArrayList<NativeFileInfo> files) {
        mFileList = files;
        mLayoutInflater = LayoutInflater.from(context);
        if (mImportManager == null) {
            mImportManager = LibBookImportManager.getInstance(context);
        }
    }

    public int getCount() {
        // The list must be non-null, because its size is read without a null check.
        return mFileList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;
        if (currentView == null) {
            currentView = mLayoutInflater.inflate(R.layout.import_item, null);
        }

        NativeFileInfo file = mFileList.get(position);
        mNameTextView = ((TextView) (currentView.findViewById(R.id.LibraryItemNameTextView)));
        mCheckBox = (CheckBox) currentView.findViewById(R.id.onShelfCheckBox);
        mTipTextView = (TextView) currentView.findViewById(R.id.FileTipTextView);
        mNameTextView.setText(file.getFileName());
        mImageView = (ImageView) currentView.findViewById(R.id.LibraryBookImageView);
        if (file.isEpubBook()) {
            mImageView.setImageResource(R.drawable.type_book);
            // A mark on either the file object or the import manager checks the box. Both states
            // are written because a recycled row keeps its old state.
            if (file.isImportMarked() || mImportManager.hasMarkImport(file)) {
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }

            // An already imported book shows the tip instead of the check box, so it offers no box
            // to mark.
            if (file.isHasAlreadyImported()) {
                mCheckBox.setVisibility(View.GONE);
                mTipTextView.setVisibility(View.VISIBLE);
            } else {
                mTipTextView.setVisibility(View.GONE);
                mCheckBox.setVisibility(View.VISIBLE);
            }

        } else {
            // Non-epub entries hide both views explicitly, since the recycled row may have been an
            // epub row.
            mImageView.setImageResource(R.drawable.type_folder);
            mCheckBox.setVisibility(View.GONE);
            mTipTextView.setVisibility(View.GONE);
        }

        return currentView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void reFreshData(ArrayList<NativeFileInfo> newData) {
        // Keeps the caller's list reference rather than a copy of its contents.
        mFileList = newData;
        notifyDataSetChanged();
    }

}
