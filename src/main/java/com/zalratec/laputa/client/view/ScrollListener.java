package com.zalratec.laputa.client.view;

/**
 * Asked by a scrollable tab host whether a horizontal swipe at a point may move the page.
 */
public interface ScrollListener {
    boolean canScroll(int x, int y, int velocityX, int velocityY);
}
