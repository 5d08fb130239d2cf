/*
 * Shows a list of e-book websites, each row an icon, a name and a summary taken from a WebsiteInfo
 * in the list given to the constructor. getView inflates or reuses a row, finds its three child
 * views through a ViewHolder and fills name and summary from the model. It then picks a bundled
 * icon and, for recognised sites, a bundled summary by matching the site name.
 */
package com.zalratec.laputa.client.adapter.net;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.model.WebsiteInfo;

import java.util.ArrayList;

public class EBookWebsiteListAdapter extends BaseAdapter {

	private final LayoutInflater mLayoutInflater;
	/**
	 * Replaced by the constructor's argument, which may be null; getCount treats null as an empty
	 * list and returns 0.
	 */
	private ArrayList<WebsiteInfo>	mWebsites = new ArrayList<WebsiteInfo>();

	public EBookWebsiteListAdapter(Context c, ArrayList<WebsiteInfo>websites) {
		mLayoutInflater = LayoutInflater.from(c);
		mWebsites = websites;
	}

	@Override
	public int getCount() {
		return mWebsites == null ? 0 : mWebsites.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds a row's three child views so they can be looked up once per row view instead of on
	 * every bind.
	 */
	private class ViewHolder {
		public ImageView mIconImageView;
		public TextView mTitleTextView;
		public TextView mSummaryTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.epub_website_item, null);
		}
		// A reused row skips the lookups below only if a holder is already stored as its tag;
		// otherwise a new holder is built with findViewById.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (null == holder) {
			holder = new ViewHolder();
			holder.mIconImageView = (ImageView) convertView.findViewById(R.id.WebsiteImageView);
			holder.mTitleTextView = (TextView) convertView.findViewById(R.id.WebsiteNameTextView);
			holder.mSummaryTextView = (TextView) convertView.findViewById(R.id.WebsitesummaryTextView);
		}

		WebsiteInfo websiteInfo = mWebsites.get(position);
		final String webSiteName = websiteInfo.getWebsiteName();
		holder.mTitleTextView.setText(webSiteName);
		// The model's summary is set first and is kept only when no branch below replaces it, as
		// in the final else.
		holder.mSummaryTextView.setText(websiteInfo.getWebsiteSummary());
		
		// Branches are tried in order and the first match wins: the first three need an exact
		// name, the next four a substring and the last a case-insensitive substring. So "Project
		// Gutenberg" gets the Gutenberg icon and text, while a name containing both "ManyBooks"
		// and "Gutenberg" gets ManyBooks.
		if (webSiteName.equals("Blazer")) {
			holder.mIconImageView.setImageResource(R.drawable.blazer_icon);
			holder.mSummaryTextView.setText(R.string.website_desc_blazer);
		} else if (webSiteName.equals("Public Domain Books")) {
			holder.mIconImageView.setImageResource(R.drawable.feedbooks_icon);
			holder.mSummaryTextView.setText(R.string.website_desc_feedbooks);
		} else if (webSiteName.equals("Original Books")) {
			holder.mIconImageView.setImageResource(R.drawable.feedbooks_icon);
			holder.mSummaryTextView.setText(R.string.website_desc_feedbooks);
		} else if (webSiteName.contains("ManyBooks")) {
			holder.mIconImageView.setImageResource(R.drawable.manybooks_icon);
			holder.mSummaryTextView.setText(R.string.website_desc_manybooks);
		} else if (webSiteName.contains("Gutenberg")) {
			holder.mIconImageView.setImageResource(R.drawable.gutenberg_icon);
			holder.mSummaryTextView.setText(R.string.website_desc_gutenberg);
		} else if (webSiteName.contains("Avayewn")) {
			holder.mIconImageView.setImageResource(R.drawable.avayewn_icon);
			holder.mSummaryTextView.setText(R.string.website_desc_avayewn);
		} else if (webSiteName.contains("Smashwords")) {
			holder.mIconImageView.setImageResource(R.drawable.smashwords_icon);
			holder.mSummaryTextView.setText(R.string.website_desc_smashwords);
		} else if (webSiteName.toLowerCase().contains("shucang")) {
			holder.mIconImageView.setImageResource(R.drawable.shucang_icon);
			holder.mSummaryTextView.setText(R.string.website_desc_shucang);
		} else {
			holder.mIconImageView.setImageResource(R.drawable.ebook_category_list_icon);
		}


		return convertView;
	}

}
