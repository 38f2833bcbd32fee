/*
 * Activity that shows the string extra "msg" in its message view and closes when the OK view is
 * clicked; a missing extra leaves the text empty.
 */
package com.zalvelio.superkz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvelio.superkz.R;

/**
 * 提示框：显示 "msg"，确定后关闭
 */
public class AlertDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
		findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
