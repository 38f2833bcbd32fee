/*
 * Grid adapter that shows each string item as the drawable resource of that name, reusing the
 * ImageView the grid passes back. Each view fills its column width, and its height follows the
 * image's aspect ratio.
 */
package com.zalvelio.superkz.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * Emoticon names ("ee_1" ... "delete_expression"), each shown as the drawable of that name.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(getContext());
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			imageView.setAdjustViewBounds(true);
			// 4 dp converted to pixels, e.g. 8 px at density 2.0.
			int padding = (int) (4 * getContext().getResources().getDisplayMetrics().density);
			imageView.setPadding(padding, padding, padding, padding);
		}
		// getIdentifier returns 0 for an unknown name, in which case the view shows no image.
		imageView.setImageResource(getContext().getResources().getIdentifier(getItem(position),
				"drawable", getContext().getPackageName()));
		return imageView;
	}
}
