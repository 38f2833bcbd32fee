/*
 * Adds pull-to-refresh and tap-to-load-more to a ListView. onTouchEvent grows a header while the
 * list is at its top, and a release past the threshold holds the header open and calls onRefresh.
 * The footer, present only while load-more is enabled, calls onLoadMore when tapped. The caller
 * ends each cycle with stopRefresh or stopLoadMore and must set the listener before either action
 * can fire.
 */
package com.zalvelio.superkz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvelio.superkz.R;

/**
 * A ListView whose header (pull hint and last refresh time) appears when the list is pulled down
 * at its top; letting go past the threshold calls onRefresh. Its footer ("load more") calls
 * onLoadMore when tapped.
 */
public class CircleListview extends ListView {

	private TextView headerView, footerView;
	private IXListViewListener listener;
	private boolean pullRefreshEnable, pullLoadEnable;
	private String refreshTime;
	/**
	 * Holds the raw Y of the previous event, and each move is measured from it.
	 */
	private float lastY = -1;
	/**
	 * Mirrors the header's height so the touch math never reads it back from the view.
	 */
	private int headerHeight;
	private int threshold;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public CircleListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is 60 dp in pixels, so 120 on a density-2 screen. The footer is three quarters of
		// it.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setHeight(0);
		// The header starts at height 0 and is not selectable, so it takes no room until pulled.
		addHeaderView(headerView, null, false);
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setHeight(threshold * 3 / 4);
		footerView.setText(R.string.widget_load_more);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				footerView.setText(R.string.widget_loading);
				listener.onLoadMore();
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// Adding or removing the footer only when the state changes keeps it from being added
		// twice.
		if (enable && !pullLoadEnable) {
			addFooterView(footerView, null, false);
		} else if (!enable && pullLoadEnable) {
			removeFooterView(footerView);
		}
		pullLoadEnable = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		// Only collapses the header; its text stays until the next pull sets it.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		footerView.setText(R.string.widget_load_more);
	}

	/** The time shown in the header. */
	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	private void setHeaderHeight(int height) {
		headerHeight = height;
		headerView.setHeight(height);
	}

	private void setHeaderText(int hint) {
		String text = getContext().getString(hint);
		if (refreshTime != null) {
			text += "\n" + getContext().getString(R.string.widget_last_refresh, refreshTime);
		}
		headerView.setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pushing up while the header is open shrinks it toward 0, and a push up with the
			// header closed leaves only normal scrolling.
			if (pullRefreshEnable && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
				// half the finger's move, so the pull feels heavy
				setHeaderHeight(Math.max(0, headerHeight + (int) (dy / 2)));
				setHeaderText(headerHeight > threshold ? R.string.widget_release_to_refresh
						: R.string.widget_pull_to_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing at 150 px snaps the header to 120 and starts the refresh, while releasing
			// at 80 px collapses it with no call.
			if (headerHeight > threshold) {
				setHeaderHeight(threshold);
				setHeaderText(R.string.widget_refreshing);
				listener.onRefresh();
			} else if (headerHeight > 0) {
				setHeaderHeight(0);
			}
			break;
		}
		// Every event still reaches ListView, so its own scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}
}
