package com.zalratec.laputa.client.view;

import android.app.ActivityGroup;

/**
 * An ActivityGroup whose content holds a {@link ScrollableTabHost} with the id
 * android.R.id.tabhost: each tab is an Activity of the group, shown as one page of the host.
 * An activity that implements {@link ScrollableTabHost.OnTabChangeListener} hears of page changes.
 */
@SuppressWarnings("deprecation")
public class ScrollableTabActivity extends ActivityGroup {

    private ScrollableTabHost mTabHost;

    public ScrollableTabHost getTabHost() {
        return mTabHost;
    }

    /**
     * Finds the tab host once the content is set and hands it the group's activity manager.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mTabHost = (ScrollableTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(getLocalActivityManager());
        if (this instanceof ScrollableTabHost.OnTabChangeListener) {
            mTabHost.setOnTabChangedListener((ScrollableTabHost.OnTabChangeListener) this);
        }
    }
}
