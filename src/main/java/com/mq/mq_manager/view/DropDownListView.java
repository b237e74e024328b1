/*
 * Adds pull-to-refresh and a load-more button to ListView. The header text follows a drag that
 * began while the first row was visible: past pullDistance it asks the user to release, and a
 * release past it shows the loading text and calls the drop-down listener. The caller ends each
 * load with onDropDownComplete and a status line, and with onBottomComplete after setHasMore; the
 * footer is re-enabled only while more pages remain.
 */
package com.mq.mq_manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击"更多"加载下一页的 ListView。第一行为不可选的刷新提示行。
 */
public class DropDownListView extends ListView {

	public interface OnDropDownListener {
		void onDropDown();
	}

	private static final String PULL_TEXT = "下拉刷新";
	private static final String RELEASE_TEXT = "松开刷新";
	private static final String LOADING_TEXT = "加载中...";

	private final TextView header;
	private final int pullDistance;
	private Button footer;
	private OnDropDownListener onDropDownListener;
	private boolean hasMore = true;
	private float downY = -1;

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 16 dp in pixels; the trigger distance is four times that, which is 128 px at density 2.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		pullDistance = padding * 4;
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, padding, 0, padding);
		header.setText(PULL_TEXT);
		// Counted in getHeaderViewsCount, so the adapter positions of data rows start at 1.
		addHeaderView(header, null, false);
	}

	public void setOnDropDownListener(OnDropDownListener onDropDownListener) {
		this.onDropDownListener = onDropDownListener;
	}

	/**
	 * 在列表底部加"更多"按钮，点击时调用 listener
	 */
	public void setOnBottomListener(final OnClickListener listener) {
		footer = new Button(getContext());
		footer.setText("更多");
		footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button before calling the listener stops a second tap from asking
				// for the same page until onBottomComplete runs.
				footer.setEnabled(false);
				footer.setText(LOADING_TEXT);
				listener.onClick(v);
			}
		});
		addFooterView(footer, null, false);
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void onBottomComplete() {
		if (footer != null) {
			footer.setEnabled(hasMore);
			footer.setText(hasMore ? "更多" : "没有更多了");
		}
	}

	public void onDropDownComplete(String text) {
		header.setText(PULL_TEXT + "\n" + text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks a gesture that began with the list scrolled away from the top, which cannot
			// refresh.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0) {
				header.setText(ev.getY() - downY > pullDistance ? RELEASE_TEXT : PULL_TEXT);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > pullDistance && onDropDownListener != null) {
				header.setText(LOADING_TEXT);
				onDropDownListener.onDropDown();
			}
			downY = -1;
			break;
		}
		// Every event still reaches ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}
}
