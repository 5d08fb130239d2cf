/*
 * Shows category rows, each with an icon and a name. Four built-in names, matched exactly and
 * case-sensitively, get their own icon and localized label. Every other category keeps its stored
 * name and the local collection icon. The list is fixed at construction: the AutoLoadAdapter hooks
 * report no more data, load nothing and treat no item as cached.
 */
package com.zalratec.laputa.client.adapter.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.adapter.AutoLoadAdapter;
import com.zalratec.laputa.model.NativeCategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class LibCategoryAdapter extends AutoLoadAdapter<NativeCategoryInfo> {

    /**
     * The same list is handed to the superclass; getView reads names from it directly by position.
     */
    private ArrayList<NativeCategoryInfo> mCategoryList;
    private LayoutInflater mLayoutInflater;

    public LibCategoryAdapter(Context context, ArrayList<NativeCategoryInfo> categoryList) {
        super(context, categoryList);
        mCategoryList = categoryList;
        mLayoutInflater = LayoutInflater.from(context);
    }


    @Override
    public void enableSmoothMode(boolean enable) {
    }

    @Override
    public boolean hasMoreData(int currentPage, int visiableItemCount, int totalItemCount) {
        return false;
    }

    @Override
    public List<NativeCategoryInfo> loadMoreItems(int currentPage, int visiableItemCount,
            int totalItemCount) {
        return null;
    }

    /**
     * Always false; nothing in this class reads it.
     */
    @Override
    public boolean isItemCached(NativeCategoryInfo item) {
        return false;
    }

    @Override
    public boolean doLoadImageAction(NativeCategoryInfo currentItem) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;
        ViewHolder viewHolder;
        // The ViewHolder is built only when a row is inflated and is kept in the tag, so recycled
        // rows reuse the views already looked up.
        if (currentView == null) {
            currentView = mLayoutInflater.inflate(R.layout.lib_category_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = ((ImageView) (currentView.findViewById(R.id.LibCategoryImageView)));
            viewHolder.categoryName = ((TextView) currentView
                    .findViewById(R.id.LibCategoryItemNameTextView));
            currentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) currentView.getTag();
        }

        String category = mCategoryList.get(position).getCategoryName();
        // The raw name is set first. The built-in branches below overwrite it with a localized
        // label, and the last branch keeps it.
        viewHolder.categoryName.setText(category);

        ImageView image = viewHolder.icon;
        TextView categoryName = viewHolder.categoryName;
        // Names must be non-null, since equals is called on them. Matching is exact, so "my
        // favorites" in lower case falls through to the last branch.
        if (category.equals("My Favorites")) {
            image.setImageResource(R.drawable.icon_favor);
            categoryName.setText(R.string.category_my_favourite);
        } else if (category.equals("Author")) {
            image.setImageResource(R.drawable.icon_author);
            categoryName.setText(R.string.category_author);
        } else if (category.equals("All")) {
            image.setImageResource(R.drawable.icon_all);
            categoryName.setText(R.string.category_all);
        } else if (category.equals("Recent Read")) {
            image.setImageResource(R.drawable.icon_latest_read);
            categoryName.setText(R.string.category_recent_read);
        } else {
            // Every branch sets the icon, so a recycled row never keeps a built-in icon.
            image.setImageResource(R.drawable.icon_local_collection);
        }
        return currentView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView categoryName;
    }
}
