/*
 * Custom view that fills its canvas with white and draws one fixed test sentence at (20, 20) using
 * the paint given to its constructor.
 */
package com.zalratec.laputa.client.epub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class TestView extends View{
	private Paint mPaint;
	public TestView(Context context,Paint paint) {
		super(context);
		mPaint = paint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		
		canvas.drawText("this is a test of messure, and I love it!! I need what this fucking world!", 20, 20, mPaint);
	}
	
}
