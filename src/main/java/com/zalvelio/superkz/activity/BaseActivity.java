/*
 * Base activity that gives every subclass a back(View) handler that layouts bind to close the
 * screen.
 */
package com.zalvelio.superkz.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseActivity extends FragmentActivity {

	/**
	 * 返回按钮，布局里 onClick 调用
	 */
	public void back(View view) {
		finish();
	}
}
