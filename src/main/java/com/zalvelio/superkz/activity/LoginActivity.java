/*
 * Login screen where the user name is the chosen country code followed by the phone number. The
 * country code view opens a Popmenu, and the chosen item's text becomes the code. login checks the
 * input, builds a GET URL with the user name and password URL-encoded, and fetches it on
 * MainActivity's shared pool. The handler parses a UserInfoBean, saves the first returned user
 * through saveUser, logs into the chat server with the same credentials and opens MainActivity.
 */
package com.zalvelio.superkz.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.zalvelio.superkz.DemoApplication;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.db.UserDao;
import com.zalvelio.superkz.domain.User;
import com.zalvelio.superkz.domain.UserInfoBean;
import com.zalvelio.superkz.utils.CHexConver;
import com.zalvelio.superkz.utils.HttpUtils;
import com.zalvelio.superkz.utils.MusicSharePreference;
import com.zalvelio.superkz.widget.Popmenu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登录：用户名为国家区号 + 手机号
 */
public class LoginActivity extends BaseActivity {
	private TextView countryCodeTv, loginTv, registerTv, forgotTv, languageTv;
	private EditText phoneEt, passwordEt;
	private Popmenu countryCodePopmenu;
	/**
	 * Menu items carry no plus sign; code "86" and phone "12345" give the user name "8612345".
	 */
	private String[] countryCode = new String[] { "7", "86" };
	private ProgressDialog pd;
	private String userName;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		countryCodeTv = (TextView) findViewById(R.id.login_country_code);
		phoneEt = (EditText) findViewById(R.id.login_phone);
		passwordEt = (EditText) findViewById(R.id.login_password);
		loginTv = (TextView) findViewById(R.id.login_submit);
		registerTv = (TextView) findViewById(R.id.login_register);
		forgotTv = (TextView) findViewById(R.id.login_forgot_psw);
		languageTv = (TextView) findViewById(R.id.login_language);
		countryCodeTv.setOnClickListener(onClickListener);
		loginTv.setOnClickListener(onClickListener);
		registerTv.setOnClickListener(onClickListener);
		forgotTv.setOnClickListener(onClickListener);
		languageTv.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == countryCodeTv) {
				// Built on the first tap and reused afterwards.
				if (countryCodePopmenu == null) {
					countryCodePopmenu = new Popmenu(LoginActivity.this,
							getResources().getDimensionPixelSize(R.dimen.popmenu_width));
					countryCodePopmenu.setOnItemClickListener(countryCodeClickListener);
					countryCodePopmenu.addItems(countryCode);
				}
				countryCodePopmenu.showAsDropDown(countryCodeTv);
			}
			if (v == loginTv) {
				login();
			}
			if (v == registerTv) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
			if (v == forgotTv) {
				startActivity(new Intent(LoginActivity.this, ForgotPswActivity.class));
			}
			if (v == languageTv) {
				startActivity(new Intent(LoginActivity.this, LanguageSelectActivity.class));
				finish();
			}
		}
	};

	Popmenu.OnItemClickListener countryCodeClickListener = new Popmenu.OnItemClickListener() {
		@Override
		public void onItemClick(int position) {
			countryCodeTv.setText(countryCodePopmenu.getItemText(position));
		}
	};

	private void login() {
		String code = countryCodeTv.getText().toString();
		String phone = phoneEt.getText().toString().trim();
		String password = passwordEt.getText().toString();
		// Checks run in the order code, phone, password; the first empty one shows its message,
		// focuses its field where there is one, and stops.
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, R.string.login_select_country, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, R.string.User_cannot_empty, Toast.LENGTH_SHORT).show();
			phoneEt.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.Password_cannot_empty, Toast.LENGTH_SHORT).show();
			passwordEt.requestFocus();
			return;
		}
		// Kept in a field because the handler uses it later for the chat login and for saveUser.
		userName = code + phone;
		// Both values are URL-encoded so characters such as '&' or '+' in the password do not
		// break the query string.
		final String loginUrl = HttpUtils.SERVER + "/LoginAction?msgType=login&userName="
				+ encode(userName) + "&password=" + encode(password);
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.login_logging_in));
		pd.show();
		MainActivity.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				result = new HttpUtils().getJsonContent(loginUrl);
				// An empty response signals a network failure (what 2); anything else goes to
				// parsing.
				handler.sendEmptyMessage(result.equals("") ? 2 : 1);
			}
		});
	}

	/**
	 * UTF-8 is always available on the platform, so the fallback that returns the raw string is
	 * not expected to run.
	 */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == 1) {
				UserInfoBean bean = new Gson().fromJson(result, UserInfoBean.class);
				// Success needs resultCode "0" and at least one user record; only the first record
				// is used.
				if (bean != null && "0".equals(bean.getResultCode())
						&& bean.getReadUserInfo() != null && !bean.getReadUserInfo().isEmpty()) {
					saveUser(bean.getReadUserInfo().get(0));
					// 登录聊天服务器，收下发给自己的好友请求
					EMChatManager.getInstance().login(userName, passwordEt.getText().toString());
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					// Finished so that back from MainActivity does not return to the login screen.
					finish();
				} else {
					Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 保存登录用户的资料，左侧菜单、发现页和资料修改读取这些值
	 */
	private void saveUser(User user) {
		DemoApplication.getInstance().setUserName(userName);
		MusicSharePreference sp = new MusicSharePreference(this);
		// The server's family name is stored after passing through CHexConver.hexStr2Str, matching
		// the str2HexStr used when posting.
		sp.setFamilyName(CHexConver.hexStr2Str(user.getFamilyName()));
		sp.setSex(user.getSex());
		sp.setAge(user.getBornDate());
		sp.setJob(user.getOccupation());
		sp.setAddress(user.getLivePlace());
		sp.setPhotoUrl(user.getUserHeadPhotoURL());
		// 通讯录里固定的两行：新的朋友、群聊
		UserDao userDao = new UserDao(this);
		// These fixed rows are keyed by name; DemoApplication looks up "item_new_friends" to count
		// friend requests and MainActivity shows that count. They are saved again on every login.
		String[] items = new String[] { "item_new_friends", "item_groups" };
		for (String item : items) {
			User row = new User();
			row.setUserName(item);
			userDao.saveContact(row);
		}
	}
}
