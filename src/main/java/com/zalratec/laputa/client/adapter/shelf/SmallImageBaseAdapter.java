/*
 * An abstract BaseAdapter base for shelf lists; its constructor ignores the context it is given.
 */
package com.zalratec.laputa.client.adapter.shelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base of the book lists that show a small cover beside each row. Subclasses build and bind their
 * rows; getView here adds nothing and hands back the row it is given.
 */
public abstract class SmallImageBaseAdapter extends BaseAdapter {

    public SmallImageBaseAdapter(Context context) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView yields a null row here, so subclasses override getView to build their
        // rows.
        return convertView;
    }
}
