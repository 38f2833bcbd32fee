/*
 * Lets a user request a password by SMS: they pick a country code from a dropdown, enter a phone
 * number and submit. forgotPassword joins code and number into a URL-encoded userName, shows a
 * progress dialog and makes the HTTP request on MainActivity's shared thread pool. The worker
 * stores the reply in result and posts message 1 for a non-empty reply or 2 for an empty one.
 * handler runs on the main thread, dismisses the dialog, and either closes the screen or keeps it
 * open with an unchanged-password notice.
 */
package com.zalvelio.superkz.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.zalvelio.superkz.utils.HttpUtils;
import com.zalvelio.superkz.widget.Popmenu;
import com.zalvelio.superkz.R;

public class ForgotPswActivity extends BaseActivity {
	private EditText phoneEv;
	private TextView submitTv, countryCodeTv;
	private Button backButton;
	private Popmenu countryCodePopmenu;
	private String countryCodeStr;
	/**
	 * Choices offered in the country-code dropdown; the picked text is put in front of the phone
	 * number exactly as it appears here.
	 */
	private String[] countryCode = new String[] { "7", "86" };
	private ProgressDialog pd;
	private String result ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_psw);
		init();
	}

	private void init() {
		submitTv = (TextView) findViewById(R.id.forgot_psw_submit_tv);
		phoneEv = (EditText) findViewById(R.id.forgotpsw_number);
		countryCodeTv = (TextView) findViewById(R.id.forgot_country_code);
		backButton = (Button) findViewById(R.id.forgotpsw_back);
		submitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countryCodeStr = countryCodeTv.getText().toString();
				// Passes whenever the phone field holds any text; an empty field has length 0 and
				// fails both tests, so the user is warned and focus returns to the field.
				if (!TextUtils.isEmpty(phoneEv.getText().toString())||phoneEv.length() >= 11) {
					
					if (countryCodeStr != null && !TextUtils.isEmpty(countryCodeStr)) {
						forgotPassword();
					} else {
						Toast.makeText(ForgotPswActivity.this, "请选择国家区号", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ForgotPswActivity.this, "手机号码不能为空或格式错误！", Toast.LENGTH_SHORT).show();
					phoneEv.requestFocus();
				}
			}
		});

		countryCodeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dropdown is built and filled on the first tap only, then reused on later
				// taps.
				if (countryCodePopmenu == null) {
					countryCodePopmenu = new Popmenu(ForgotPswActivity.this,
							getResources().getDimensionPixelSize(R.dimen.popmenu_width));
					countryCodePopmenu.setOnItemClickListener(countryCodeClickListener);
					countryCodePopmenu.addItems(countryCode);
				}
				countryCodePopmenu.showAsDropDown(countryCodeTv);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	Popmenu.OnItemClickListener countryCodeClickListener = new Popmenu.OnItemClickListener() {
		@Override
		public void onItemClick(int position) {
			countryCodeStr = countryCodePopmenu.getItemText(position);
			countryCodeTv.setText(countryCodeStr);
		}
	};
	
	private void forgotPassword(){
		pd = new ProgressDialog(this);
		pd.setMessage("正在发送短信至您的手机...");
		pd.show();
		String userName;
		try {
			// For example, code "7" and number "12345" give userName "712345", because digits pass
			// through encoding unchanged. Every Java platform must support UTF-8, so the unencoded
			// fallback is not expected to run.
			userName = URLEncoder.encode(countryCodeStr + phoneEv.getText().toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			userName = countryCodeStr + phoneEv.getText().toString();
		}
		final String forgotUrl = HttpUtils.SERVER + "/LoginAction?msgType=getRealPassword&userName="+ userName;
		Log.d("hander url", forgotUrl);
		MainActivity.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
			result = new HttpUtils().getJsonContent(forgotUrl);
			if(!result.equals("")){
				Message message = handler.obtainMessage();
				message.what = 1;
				message.sendToTarget();
			}else{
				Message message = handler.obtainMessage();
				message.what = 2;
				message.sendToTarget();
			}
				
			}
		});
	}
	
	/**
	 * Created on the main thread along with the activity, so the worker's messages are handled
	 * there, where dismissing the dialog and showing toasts is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
				finish();
			}
			if(msg.what == 2){
				pd.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_keeps_unchanged), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
