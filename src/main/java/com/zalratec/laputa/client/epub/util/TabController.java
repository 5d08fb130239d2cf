package com.zalratec.laputa.client.epub.util;

/**
 * Keeps which tab of a row of tabs is selected.
 */
public class TabController {

    /** Told when another tab is selected. */
    public interface OnTabChangeListener {
        void onSelectedTabIndexChanged(int newIndex, int oldIndex);
    }

    public void setSelectedIndex(int index) {
    }
}
