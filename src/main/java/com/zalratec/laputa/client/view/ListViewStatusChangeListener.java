package com.zalratec.laputa.client.view;

/**
 * Told by a list's adapter when the "loading more" footer is to be shown or hidden.
 */
public interface ListViewStatusChangeListener {
    void showFooterView();

    void hideFooterView();
}
