/*
 * ViewPager adapter that creates one full-size ImageView per URL and gives it to a single
 * ImageLoader. The loader's requiredSize is the screen width, so a picture is halved only while
 * both sides stay at least that wide. Each page's key object is its ImageView.
 */
package com.zalvelio.superkz.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvelio.dingxin.imageLoader.ImageLoader;

/**
 * One page per picture URL, each loaded through ImageLoader.
 */
public class ImageAdapter extends PagerAdapter {

	private Context context;
	private String[] urls;
	private ImageLoader imageLoader;

	public ImageAdapter(Context context, String[] urls) {
		this.context = context;
		this.urls = urls;
		imageLoader = new ImageLoader(context, context.getResources().getDisplayMetrics().widthPixels);
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the very view it added to the container.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageLoader.DisplayImage(urls[position], imageView, false);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the page; a load already queued for it still runs and sets the bitmap on
		// the detached view.
		container.removeView((View) object);
	}
}
