package com.zalratec.laputa.client.adapter.lib;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.laputa.R;

import java.util.ArrayList;

/**
 * Lists author names. An entry equal to "unknown", ignoring case and surrounding spaces, shows the
 * localized unknown-author text instead.
 */
public class LibAuthorListAdapter extends BaseAdapter {

    private ArrayList<String> mLibCategories = new ArrayList<String>();
    private final LayoutInflater mLayoutInflater;

    private TextView mLibCateNameTextView;
    private ImageView mImageView;

    public LibAuthorListAdapter(Context context, ArrayList<String> categories) {
        mLibCategories = categories;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return mLibCategories == null ? 0 : mLibCategories.size();
    }

    /**
     * Returns the position, not the author, so callers must index their own list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;
        if (currentView == null) {
            currentView = mLayoutInflater.inflate(R.layout.lib_category_list_item, null);
        }
        // These fields hold only the views of the last bound row.
        mImageView = ((ImageView) (currentView.findViewById(R.id.LibCategoryImageView)));
        mLibCateNameTextView = ((TextView) currentView
                .findViewById(R.id.LibCategoryItemNameTextView));

        mImageView.setImageResource(R.drawable.icon_author_list);

        String author = mLibCategories.get(position);
        if (!TextUtils.isEmpty(author) && author.toLowerCase().trim().equals("unknown")) {
            mLibCateNameTextView.setText(R.string.unknown_author);
        } else {
            mLibCateNameTextView.setText(author);
        }

        return currentView;
    }

}
