package com.zalratec.laputa.client.view;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab host whose tabs are Activities of the group, shown as pages side by side in the content
 * view (android.R.id.tabcontent), in the order they were added. A horizontal swipe moves to the
 * next page where the current page's {@link ScrollListener} allows it; when a page settles, its
 * Activity becomes the current one of the group (so it gets the keys and its options menu) and
 * the {@link OnTabChangeListener} hears of it.
 */
@SuppressWarnings("deprecation")
public class ScrollableTabHost extends FrameLayout {

    /** Told when another page has become the current one. */
    public interface OnTabChangeListener {
        void onTabChanged(String tabId);
    }

    /** One tab: its tag, the Activity it shows and who may stop a swipe on it. */
    public class TabSpec {
        private final String mTag;
        private Intent mIntent;
        private ScrollListener mScrollListener;
        private View mView;

        private TabSpec(String tag) {
            mTag = tag;
        }

        public TabSpec setIndicator(CharSequence label) {
            return this;
        }

        public TabSpec setContent(Intent intent) {
            mIntent = intent;
            return this;
        }

        public TabSpec setScrollListener(ScrollListener listener) {
            mScrollListener = listener;
            return this;
        }
    }

    private final List<TabSpec> mTabSpecs = new ArrayList<TabSpec>();
    private LocalActivityManager mLocalActivityManager;
    private TabContentView mTabContent;
    private OnTabChangeListener mOnTabChangeListener;
    private int mCurrentTab = -1;

    public ScrollableTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before tabs are added: the pages are started by this manager.
     */
    public void setup(LocalActivityManager activityManager) {
        mLocalActivityManager = activityManager;
        mTabContent = (TabContentView) findViewById(android.R.id.tabcontent);
        mTabContent.mHost = this;
    }

    public void setOnTabChangedListener(OnTabChangeListener listener) {
        mOnTabChangeListener = listener;
    }

    public TabSpec newTabSpec(String tag) {
        return new TabSpec(tag);
    }

    /**
     * Starts the tab's Activity and puts its window at the end of the pages. The first tab is
     * the current one until another page settles.
     */
    public void addTab(TabSpec tabSpec) {
        Window window = mLocalActivityManager.startActivity(tabSpec.mTag, tabSpec.mIntent);
        View view = window.getDecorView();
        view.setFocusableInTouchMode(true);
        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        tabSpec.mView = view;
        mTabSpecs.add(tabSpec);
        mTabContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mCurrentTab < 0) {
            mCurrentTab = 0;
        } else {
            // starting the new page made it the group's current Activity: give that back
            TabSpec current = mTabSpecs.get(mCurrentTab);
            mLocalActivityManager.startActivity(current.mTag, current.mIntent);
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public View getCurrentView() {
        return mCurrentTab < 0 ? null : mTabSpecs.get(mCurrentTab).mView;
    }

    public TabContentView getTabContentView() {
        return mTabContent;
    }

    public void clearAllTabs() {
        mTabContent.removeAllViews();
        mTabSpecs.clear();
        mCurrentTab = -1;
    }

    private boolean canScroll(int x, int y, int velocityX, int velocityY) {
        ScrollListener listener = mCurrentTab < 0 ? null : mTabSpecs.get(mCurrentTab).mScrollListener;
        return listener == null || listener.canScroll(x, y, velocityX, velocityY);
    }

    /**
     * Makes the page that has settled the current one: its Activity is resumed as the group's
     * current one and takes the focus.
     */
    private void onPageSettled(int page) {
        if (page < 0 || page >= mTabSpecs.size()) {
            return;
        }
        boolean changed = page != mCurrentTab;
        mCurrentTab = page;
        TabSpec spec = mTabSpecs.get(page);
        mLocalActivityManager.startActivity(spec.mTag, spec.mIntent);
        spec.mView.requestFocus();
        if (changed && mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(spec.mTag);
        }
    }

    /**
     * The pages, each as wide as this view, side by side; scrolled by swipes, showPage and
     * flingToPage.
     */
    public static class TabContentView extends ViewGroup {
        private static final int FLING_DURATION = 400;
        /** The pause between two steps of the scroll, about one frame. */
        private static final int STEP_DELAY = 16;

        private ScrollableTabHost mHost;
        private final Scroller mScroller;
        private final int mTouchSlop;
        private final int mMinFlingVelocity;
        private VelocityTracker mVelocityTracker;
        private float mDownX;
        private float mDownY;
        private float mLastX;
        private boolean mDragging;
        private boolean mRefused;
        private int mTargetPage;

        private final Runnable mScrollStep = new Runnable() {
            public void run() {
                if (mScroller.computeScrollOffset() && !mScroller.isFinished()) {
                    scrollTo(mScroller.getCurrX(), 0);
                    postDelayed(this, STEP_DELAY);
                } else {
                    scrollTo(mTargetPage * getWidth(), 0);
                    mHost.onPageSettled(mTargetPage);
                }
            }
        };

        public TabContentView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mScroller = new Scroller(context);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            mTouchSlop = configuration.getScaledTouchSlop();
            mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        }

        /** Shows the page at once. */
        public void showPage(int page) {
            page = clampPage(page);
            removeCallbacks(mScrollStep);
            mScroller.forceFinished(true);
            scrollTo(page * getWidth(), 0);
            mHost.onPageSettled(page);
        }

        /** Scrolls to the page, animated. */
        public void flingToPage(int page) {
            mTargetPage = clampPage(page);
            removeCallbacks(mScrollStep);
            int dx = mTargetPage * getWidth() - getScrollX();
            mScroller.startScroll(getScrollX(), 0, dx, 0, dx == 0 ? 0 : FLING_DURATION);
            post(mScrollStep);
        }

        private int clampPage(int page) {
            return Math.max(0, Math.min(page, getChildCount() - 1));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(childWidth, childHeight);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
            }
            if (!mDragging && mScroller.isFinished()) {
                scrollTo(Math.max(mHost.getCurrentTab(), 0) * width, 0);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            removeCallbacks(mScrollStep);
            super.onDetachedFromWindow();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return track(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            track(ev);
            return true;
        }

        /**
         * Follows a gesture; a horizontal one drags the pages once the current page allows it.
         * Returns whether the pages are being dragged.
         */
        private boolean track(MotionEvent ev) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mRefused = false;
                mDragging = !mScroller.isFinished();
                if (mDragging) {
                    removeCallbacks(mScrollStep);
                    mScroller.forceFinished(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(ev);
                float x = ev.getX();
                if (!mDragging && !mRefused) {
                    float dx = Math.abs(x - mDownX);
                    float dy = Math.abs(ev.getY() - mDownY);
                    if (dx > mTouchSlop && dx > dy) {
                        mVelocityTracker.computeCurrentVelocity(1000);
                        mDragging = mHost.canScroll((int) ev.getRawX(), (int) ev.getRawY(),
                                (int) mVelocityTracker.getXVelocity(), (int) mVelocityTracker.getYVelocity());
                        mRefused = !mDragging;
                        mLastX = x;
                    } else if (dy > mTouchSlop) {
                        mRefused = true;
                    }
                }
                if (mDragging) {
                    int maxScroll = (getChildCount() - 1) * getWidth();
                    int scrollX = getScrollX() + (int) (mLastX - x);
                    scrollTo(Math.max(0, Math.min(scrollX, maxScroll)), 0);
                    mLastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityX = mVelocityTracker.getXVelocity();
                    int width = Math.max(getWidth(), 1);
                    int page;
                    if (Math.abs(velocityX) > mMinFlingVelocity) {
                        page = getScrollX() / width + (velocityX < 0 ? 1 : 0);
                    } else {
                        page = (getScrollX() + width / 2) / width;
                    }
                    mDragging = false;
                    flingToPage(page);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            }
            return mDragging;
        }
    }
}
