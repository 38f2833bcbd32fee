/*
 * Draws the section labels of a ListView's SectionIndexer adapter in equal rows down this view,
 * and turns a touch into a jump of the list to the section under the finger. Both onDraw and
 * onTouchEvent get the indexer through getIndexer, so until setListView has given a list whose
 * adapter is a SectionIndexer, nothing is drawn and touches are not consumed. The layout listener
 * that setListView adds to the list repaints the labels after each layout pass of the list.
 */
package com.zalvelio.superkz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter index beside a list: draws the sections of the list's SectionIndexer adapter, and
 * a touch moves the list to the section under the finger.
 */
public class Sidebar extends View {

	private ListView listView;
	private Paint paint;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Centred alignment makes the x passed to drawText the middle of each label, and 12sp
		// follows the user's font scale.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics()));
	}

	public void setListView(ListView listView) {
		this.listView = listView;
		// redraw when the list gets a new adapter
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				invalidate();
			}
		});
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * Null means there is no list yet or its adapter has no sections; both callers then do
	 * nothing.
	 */
	private SectionIndexer getIndexer() {
		if (listView != null && listView.getAdapter() instanceof SectionIndexer) {
			return (SectionIndexer) listView.getAdapter();
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		SectionIndexer indexer = getIndexer();
		if (indexer == null) {
			return;
		}
		Object[] sections = indexer.getSections();
		// Each section gets an equal share of the height, e.g. 260 px and 26 sections give 10 px
		// rows.
		float height = (float) getHeight() / sections.length;
		for (int i = 0; i < sections.length; i++) {
			// Ascent is negative and descent positive, so subtracting half their sum puts the
			// glyph's middle on the row centre, e.g. row 1 of 10 px: centre 15, ascent -11 and
			// descent 3 give a baseline of 19.
			canvas.drawText(String.valueOf(sections[i]), getWidth() / 2f,
					height * i + height / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SectionIndexer indexer = getIndexer();
		if (indexer == null) {
			// Not consuming the event lets the touch go to the views beneath.
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			int count = indexer.getSections().length;
			// Scales the finger's y to a section, e.g. y 95 in 260 px with 26 sections gives 9.5,
			// cut to 9; a drag above or below the view gives an out-of-range value, so it is
			// clamped.
			int section = (int) (event.getY() / getHeight() * count);
			section = Math.max(0, Math.min(section, count - 1));
			listView.setSelection(indexer.getPositionForSection(section));
		}
		// Consuming every action, ACTION_DOWN included, keeps the MOVE events of the same gesture
		// coming to this view.
		return true;
	}
}
