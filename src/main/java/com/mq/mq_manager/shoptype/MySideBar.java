/*
 * Draws A to Z in equal rows down its height and tells the listener when a touch enters a new
 * letter's row. choose remembers the last letter reported, so holding or sliding within one row
 * fires only once. Lifting or cancelling the touch resets choose to -1, so the next touch on the
 * same letter fires again.
 */
package com.mq.mq_manager.shoptype;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自上而下画出 A-Z，触摸或滑过某个字母时通知一次
 */
public class MySideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private int choose = -1;

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each of the 26 letters gets an equal share of the height, with its baseline three
		// quarters of the way down its row; in a 520 px view the rows are 20 px and A is drawn at
		// y 15.
		float rowHeight = getHeight() / 26f;
		for (int i = 0; i < 26; i++) {
			canvas.drawText(String.valueOf((char) ('A' + i)), getWidth() / 2f, rowHeight * (i + 0.75f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			return true;
		}
		// Maps the touch height to a row and clamps it to 0..25, so a finger dragged above or
		// below the view still reports A or Z; y 130 in a 520 px view gives 6.5, truncated to 6,
		// the letter G.
		int index = Math.max(0, Math.min(25, (int) (event.getY() / getHeight() * 26)));
		if (index != choose) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(String.valueOf((char) ('A' + index)));
			}
		}
		return true;
	}
}
