package com.zalratec.laputa.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows are dragged by their handle (the view setDragViewId names) and dropped on
 * another row: the DropListener then gets the two positions. While dragging, a picture of the row
 * follows the finger and the list scrolls near its top and bottom edges. Rows are not removed by
 * dragging (RemoveMode.NONE), so the RemoveListener is not called.
 */
public class DraggableListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public enum RemoveMode {
        NONE
    }

    private int mDragViewId;
    private DropListener mDropListener;

    private int mFrom = INVALID_POSITION;
    private Bitmap mDragBitmap;
    private int mDragOffsetY;
    private int mDragY;
    private final Paint mDragPaint = new Paint();

    public DraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragPaint.setAlpha(160);
    }

    public void setDragViewId(int id) {
        mDragViewId = id;
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
    }

    public void setRemoveMode(RemoveMode mode) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Starts a drag when (x, y) lies on the handle of a row. */
    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(mDragViewId);
        if (handle == null) {
            return false;
        }
        Rect hit = new Rect();
        handle.getHitRect(hit);
        for (View v = (View) handle.getParent(); v != row; v = (View) v.getParent()) {
            hit.offset(v.getLeft(), v.getTop());
        }
        if (!hit.contains(x - row.getLeft(), y - row.getTop())) {
            return false;
        }
        mFrom = position;
        mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mDragBitmap));
        mDragOffsetY = y - row.getTop();
        mDragY = y;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        mDragY = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            int edge = getHeight() / 6;
            if (mDragY < edge) {
                smoothScrollBy(-edge / 2, 50);
            } else if (mDragY > getHeight() - edge) {
                smoothScrollBy(edge / 2, 50);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            int from = mFrom;
            stopDrag();
            if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                break;
            }
            // The drop lands on the lowest shown row whose top is above the finger.
            int to = getFirstVisiblePosition();
            for (int i = 1; i < getChildCount(); i++) {
                if (getChildAt(i).getTop() <= mDragY) {
                    to = getFirstVisiblePosition() + i;
                }
            }
            if (to != from && mDropListener != null) {
                mDropListener.drop(from, to);
            }
            break;
        }
        invalidate();
        return true;
    }

    private void stopDrag() {
        mFrom = INVALID_POSITION;
        mDragBitmap = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffsetY, mDragPaint);
        }
    }
}
