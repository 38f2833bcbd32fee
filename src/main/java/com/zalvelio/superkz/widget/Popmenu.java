/*
 * Shows a white drop-down list below an anchor view. The adapter starts empty and addItems refills
 * it. A tap reports the position to the listener and then dismisses the window, which is focusable
 * and closes on an outside touch.
 */
package com.zalvelio.superkz.widget;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A drop-down list under a view. It shows the items last given to addItems; a tap reports the
 * position and closes it.
 */
public class Popmenu {

	private PopupWindow popupWindow;
	private ArrayAdapter<String> adapter;
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public Popmenu(Context context, int width) {
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new ArrayList<String>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is forced to black text so it stays readable on the white background.
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextColor(Color.BLACK);
				return view;
			}
		};
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is called before dismiss, so it must be set before the menu is
				// shown.
				listener.onItemClick(position);
				popupWindow.dismiss();
			}
		});
		// WRAP_CONTENT height fits the rows, and the last argument makes the window focusable, so
		// it takes key and touch input while open.
		popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
	}

	/** Replaces the items shown. */
	public void addItems(String[] items) {
		// Clearing first makes each call replace the items rather than append: two calls with
		// three items each leave three rows.
		adapter.clear();
		for (String item : items) {
			adapter.add(item);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public String getItemText(int position) {
		// Returns the text at that position among the current items. Valid positions run from 0 to
		// the item count minus one.
		return adapter.getItem(position);
	}

	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}
}
