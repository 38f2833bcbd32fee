/*
 * Profile screen for a stranger, built entirely from intent extras. The "photo" URL is loaded by
 * an ImageLoader downsampling toward 128 pixels, and each text row formats its label resource with
 * one extra value.
 */
package com.zalvelio.superkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvelio.dingxin.imageLoader.ImageLoader;
import com.zalvelio.superkz.R;

/**
 * 陌生人资料（附近的人、好友申请）
 */
public class StrangerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stranger);
		Intent intent = getIntent();
		// A missing photo extra is ignored by DisplayImage, which leaves the layout's image in
		// place.
		new ImageLoader(this, 128).DisplayImage(intent.getStringExtra("photo"),
				(ImageView) findViewById(R.id.stranger_photo), false);
		show(R.id.stranger_family, R.string.stranger_family, intent.getStringExtra("family"));
		show(R.id.stranger_username, R.string.stranger_username, intent.getStringExtra("username"));
		// "1" 为女，其余按男显示
		String sex = getString("1".equals(intent.getStringExtra("sex")) ? R.string.female : R.string.male);
		show(R.id.stranger_sex, R.string.stranger_sex, sex);
		show(R.id.stranger_bir, R.string.stranger_bir, intent.getStringExtra("bir"));
		show(R.id.stranger_occupation, R.string.stranger_occupation, intent.getStringExtra("occupation"));
		show(R.id.stranger_live_place, R.string.stranger_live_place, intent.getStringExtra("livePlace"));
	}

	/**
	 * Null values are replaced with "" so the formatted label never shows "null".
	 */
	private void show(int viewId, int labelId, String value) {
		((TextView) findViewById(viewId)).setText(getString(labelId, value == null ? "" : value));
	}
}
