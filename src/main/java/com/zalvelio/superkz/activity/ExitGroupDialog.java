/*
 * Confirmation screen that reports the user's choice to its caller through the activity result:
 * logout sets RESULT_OK, while cancel or any touch that its views leave unhandled just closes it.
 */
package com.zalvelio.superkz.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.zalvelio.superkz.R;

public class ExitGroupDialog extends BaseActivity {

	private TextView text;
	private Button exitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);

		text = (TextView) findViewById(R.id.title);
		exitBtn = (Button) findViewById(R.id.btn_ok);

		text.setText(R.string.exit_group_message);

		// An optional deleteToast extra replaces the default exit-group message.
		String deleteToast = getIntent().getStringExtra("deleteToast");
		if (deleteToast != null) {
			text.setText(deleteToast);
		}

		exitBtn.setText(R.string.confirm);
	}

	/**
	 * 退群button监听
	 */
	public void logout(View view) {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 取消button监听
	 */
	public void cancel(View view) {
		// Finishing without setResult leaves the caller with RESULT_CANCELED.
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
