/*
 * Shows a swipeable pager of images from the "image" URL array in the launching Intent, opened at
 * the "select" position. When the extras set "iscircle", it registers itself in ActivityManager
 * under "ImageViewPager", which HisCircleActivity.onResume checks to skip a reload.
 */
package com.zalvelio.superkz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvelio.superkz.R;
import com.zalvelio.superkz.utils.ActivityManager;
import com.zalvelio.superkz.widget.ImageViewTouchViewPager;

public class ImageViewPager extends Activity {

	private ImageViewTouchViewPager viewPager;
	private Intent intent;
	private String[] imageUrls;
	private int select;
	private ImageAdapter myAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewpager);
		viewPager = (ImageViewTouchViewPager) findViewById(R.id.viewpager);
		init();
	}

	private void init() {
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		imageUrls = bundle.getStringArray("image");
		// A missing "select" reads as 0, the first image.
		select = bundle.getInt("select");
		if(bundle.getBoolean("iscircle")){//来自朋友圈动态详情
			ActivityManager.AddActivity("ImageViewPager",this);
		}		
		myAdapter = new ImageAdapter(ImageViewPager.this, imageUrls);
		viewPager.setAdapter(myAdapter);
		viewPager.setCurrentItem(select);
	}

	
}
