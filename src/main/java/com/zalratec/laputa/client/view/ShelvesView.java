package com.zalratec.laputa.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.zalratec.laputa.R;
import com.zalratec.laputa.client.drawable.SpotlightDrawable;
import com.zalratec.laputa.util.BreakTextUtil;

/**
 * Grid view that draws shelf dividers behind its items.
 */
@SuppressWarnings("deprecation")
public class ShelvesView extends GridView {

    // margin between the picture and the upper divider
    private static final int DIVIDER_UPER = BreakTextUtil.dipToPixel(5);
    // margin between the picture and the bottom divider
    private static final int COVER_PADDING_BOTTOM = BreakTextUtil.dipToPixel(7);
    // left margin of the divider
    private static int DIVIDER_MARGIN_LEFT = BreakTextUtil.dipToPixel(5);

    private static final int VERTICAL_SPACING = BreakTextUtil.dipToPixel(23);
    private static final int REAL_PADDING_TOP = BreakTextUtil.dipToPixel(18);

    // bitmap for the divider
    private Bitmap mShelfDivider;

    /**
     * This is the row pitch used for dividers that have no child above them.
     */
    private int mItemHeight = BreakTextUtil.dipToPixel(132);

    public ShelvesView(Context context) {
        super(context);
        load(context, null, 0);
        init(context);
    }

    public ShelvesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        load(context, attrs, 0);
        init(context);
    }

    public ShelvesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        load(context, attrs, defStyle);
        init(context);
    }

    @SuppressWarnings("unused")
    private void load(Context context, AttributeSet attrs, int defStyle) {
        Bitmap shelf = BitmapFactory.decodeResource(getResources() ,R.drawable.shelf_divider);
        // The source is scaled to 309 x 25 dip. dispatchDraw later rescales only the width.
        mShelfDivider = Bitmap.createScaledBitmap(shelf ,BreakTextUtil.dipToPixel(309) ,BreakTextUtil.dipToPixel(25),false);
        shelf.recycle();
    }


    private void init(Context context) {
        SpotlightDrawable start = new SpotlightDrawable(context ,this);
        SpotlightDrawable end   = new SpotlightDrawable(context, this);
        // StateListDrawable picks a drawable according to the view state
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed} ,start);
        stateListDrawable.addState(new int[]{} ,end);
        start.setParent(stateListDrawable);
        end.setParent(stateListDrawable);

        setSelector(stateListDrawable);
        // draw the selector behind the items
        setDrawSelectorOnTop(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The margin is recomputed from the width on every draw and stored in a static, so all
        // instances share the last value. A 640-pixel-wide view gives 640 / 64 = 10 pixels.
        DIVIDER_MARGIN_LEFT = getWidth() / 64;

        final int childCount = getChildCount(); // totally visible count
        final int viewHeight = getHeight();

        // The divider is stretched to 96% of the view width on every draw, and its height is kept.
        // For example, a width of 500 gives 480.
        Bitmap bitmapShelfDivider = Bitmap.createScaledBitmap(mShelfDivider, (int)(getWidth() * 0.96), mShelfDivider.getHeight() ,true);
        final int dividerHeight = bitmapShelfDivider.getHeight() ;
        int childPosition = 0;
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();


        // With no children, the dividers start one item height down and repeat every mItemHeight.
        // Each one is lifted by DIVIDER_UPER + COVER_PADDING_BOTTOM, the same offset used under
        // real children.
        if(childCount == 0)
        {
            childPosition = mItemHeight;
            while(childPosition <= viewHeight)
            {
                drawDivider(canvas ,bitmapShelfDivider ,childPosition - DIVIDER_UPER - COVER_PADDING_BOTTOM ,dividerHeight ,paddingTop ,paddingBottom ,viewHeight);
                // draw one after another
                childPosition += mItemHeight;
            }
        }else
        {
            for (int i = 0; i < childCount ; i++) {
                // place a divider under each visible child
                View v = getChildAt(i) ;

                // The divider top sits 5 + 7 dip above the child's bottom edge.
                childPosition = v.getTop() + v.getHeight() - DIVIDER_UPER - COVER_PADDING_BOTTOM;
                drawDivider(canvas ,bitmapShelfDivider ,childPosition ,dividerHeight , paddingTop ,paddingBottom ,viewHeight);
            }

            // draw extra shelf to fill the screen
            while(childPosition < getHeight())
            {
                // This continues from the last child's divider, which already includes the margin
                // offset, stepping by mItemHeight. The final step may land past the bottom, and
                // drawDivider then skips it.
                childPosition += mItemHeight;
                drawDivider(canvas ,bitmapShelfDivider, childPosition ,dividerHeight ,paddingTop  ,paddingBottom ,viewHeight);
            }
        }

        // Children are drawn after the dividers so covers appear on top of the shelves.
        super.dispatchDraw(canvas);
    }

    /**
     * drawDivider
     * @param canvas Canvas
     * @param bitmap Bitmap
     * @param childPosition divider's position
     * @param dividerHeight divider height
     * @param paddingTop top padding
     * @param paddingBottom bottom padding
     * @param viewHeight view height
     */
    private void drawDivider(Canvas canvas ,Bitmap bitmap , int childPosition, final int dividerHeight ,final int paddingTop , final int paddingBottom,final int viewHeight)
    {
        // This is the lowest y a divider may occupy. For example, with viewHeight 800 and
        // paddingBottom 20 it is 780, and a 25-pixel divider at 770 is clipped to rows 770 to 780.
        final int bottomMargin = viewHeight - paddingBottom;
        // only draw when inside the screen
        if ((childPosition + viewHeight >= paddingTop) && (childPosition <= bottomMargin)) {
            // no enough space for the divider
            if (childPosition + dividerHeight > bottomMargin) {
                Rect paintArea = new Rect(0, 0, getWidth(), 0);
                paintArea.top = childPosition;
                paintArea.bottom = (viewHeight - paddingBottom);
                // Saving and restoring keeps the clip from leaking into later draws.
                canvas.save();
                canvas.clipRect(paintArea);
                canvas.drawBitmap(bitmap, DIVIDER_MARGIN_LEFT, childPosition, null);
                canvas.restore();
            } else if (childPosition < paddingTop) {
                // A divider starting above the top padding is clipped so nothing is painted over
                // the padding.
                Rect paintArea = new Rect(0, 0, getWidth(), 0);
                paintArea.top = paddingTop;
                paintArea.bottom = childPosition+viewHeight;
                canvas.save();
                canvas.clipRect(paintArea);
                canvas.drawBitmap(bitmap, DIVIDER_MARGIN_LEFT, childPosition, null);
                canvas.restore();
            } else {
                canvas.drawBitmap(bitmap, DIVIDER_MARGIN_LEFT, childPosition, null);
            }
        }
        // else: do nothing--outside the screen, ignore
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

}
