/*
 * A ViewPager subclass that adds nothing beyond the standard constructor used when it is inflated
 * from XML.
 */
package com.zalvelio.superkz.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the picture viewer (ImageViewPager).
 */
public class ImageViewTouchViewPager extends ViewPager {

	public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
