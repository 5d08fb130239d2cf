/*
 * Shows author names as a plain list. It reuses the category row layout with a fixed author icon,
 * and replaces an author named "unknown", in any case and with surrounding spaces ignored, by the
 * localized unknown-author string.
 */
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

public class LibAuthorListAdapter extends BaseAdapter {

    private ArrayList<String> mAuthors = new ArrayList<String>();
    private final LayoutInflater mLayoutInflater;

    /**
     * Hold the views of the row bound last; every getView call overwrites them.
     */
    private TextView mAuthorNameTextView;
    private ImageView mImageView;

    public LibAuthorListAdapter(Context context, ArrayList<String> authors) {
        mAuthors = authors;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // A null author list counts as empty.
        return mAuthors == null ? 0 : mAuthors.size();
    }

    /**
     * Returns the position itself, not the author name.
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
        mImageView = ((ImageView) (currentView.findViewById(R.id.LibCategoryImageView)));
        mAuthorNameTextView = ((TextView) currentView
                .findViewById(R.id.LibCategoryItemNameTextView));

        mImageView.setImageResource(R.drawable.icon_author_list);

        String author = mAuthors.get(position);
        if (!TextUtils.isEmpty(author) && author.toLowerCase().trim().equals("unknown")) {
            mAuthorNameTextView.setText(R.string.unknown_author);
        } else {
            mAuthorNameTextView.setText(author);
        }

        return currentView;
    }

}
