/*
 * Collects the last registration details on top of the phone and password passed in the launching
 * Intent: nickname, sex, birth date, occupation and an avatar picked from the gallery. register
 * validates them, then a worker thread posts the form and avatar path to the app server. The
 * main-thread handler parses the JSON reply, and only when its result code is "0" does it create
 * the chat account on a second worker thread, save the user name and finish. The birth date is
 * picked year, then month, then day, because the day list depends on both. Fields filled by the
 * listeners are later read by register, and result is written by the worker and read by the
 * handler.
 */
package com.zalvelio.superkz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvelio.superkz.DemoApplication;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.domain.ContactBean;
import com.zalvelio.superkz.utils.CHexConver;
import com.zalvelio.superkz.utils.HttpUtils;
import com.zalvelio.superkz.widget.CircleImageView;
import com.zalvelio.superkz.widget.Popmenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 第三次注册电话号码，昵称，出生日期，性别，擅长领域，头像等
 */
public class RegisterThrActivity extends Activity {
	private Button bacButton;
	private EditText nicknameEditText, jobEditText;
	private TextView sexTextView, yearTextView, moonTextView, dayTextView;
	private CircleImageView headerImageView;
	/**
	 * Stays null until a picked image is decoded; register refuses to continue while it is null,
	 * so it also marks whether an avatar was chosen.
	 */
	private Bitmap headerBitmap = null;

	private Popmenu sexPopmenu, birPopmenu;

	/**
	 * Filled from the Intent extras, not from input on this screen.
	 */
	private String phoneStr, passwordStr;
	private String nicknameStr, yearStr, moonStr, dayStr, jobStr;
	/**
	 * Index of the item picked in the sex popup; -1 means nothing picked yet and is rejected by
	 * register.
	 */
	private int sex = -1;
	private File headerFile;
	/**
	 * Filesystem path of the picked image, sent in the FileData field.
	 */
	private String headerPath;

	private ProgressDialog pd;

	private String msgType = "register";
	private String registerUrl = HttpUtils.SERVER + "/LoginAction";
	/**
	 * Written by the upload thread before it sends message 1; the handler reads it only after that
	 * message arrives, so the write comes first.
	 */
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regester_thr);
		init();
	}

	private void init() {
		phoneStr = getIntent().getStringExtra("phone");
		passwordStr = getIntent().getStringExtra("password");

		bacButton = (Button) findViewById(R.id.regester_thr_back_btn);
		nicknameEditText = (EditText) findViewById(R.id.regester_thr_nickname_edit);
		sexTextView = (TextView) findViewById(R.id.regester_thr_sex_edit);
		yearTextView = (TextView) findViewById(R.id.regester_thr_year_texv);
		moonTextView = (TextView) findViewById(R.id.regester_thr_moon_texv);
		dayTextView = (TextView) findViewById(R.id.regester_thr_day_texv);
		jobEditText = (EditText) findViewById(R.id.regester_thr_job_edit);
		headerImageView = (CircleImageView) findViewById(R.id.regester_thr_header_iv);

		// The sex popup is filled once with a fixed list, unlike the birth popup, which gets its
		// items on every click.
		sexPopmenu = new Popmenu(this, getResources()
				.getDimensionPixelSize(R.dimen.popwindow_sex_width));
		sexPopmenu.addItems(getResources()
				.getStringArray(R.array.web_sex_arr));
		sexPopmenu.setOnItemClickListener(SexonItemClickListener);

		// One popup serves year, month and day; each click sets its items and listener before
		// showing it, so the pick goes to the field that opened it last.
		birPopmenu = new Popmenu(this, getResources()
				.getDimensionPixelSize(R.dimen.popwindow_bir_width));

		bacButton.setOnClickListener(onClickListener);
		headerImageView.setOnClickListener(onClickListener);
		sexTextView.setOnClickListener(onClickListener);
		yearTextView.setOnClickListener(onClickListener);
		moonTextView.setOnClickListener(onClickListener);
		dayTextView.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == bacButton) {
				finish();
			}
			// Opens the gallery picker; the choice comes back through onActivityResult with
			// request code 1.
			if (v == headerImageView) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1);
			}
			if (v == yearTextView) {
				birPopmenu.addItems(getResources().getStringArray(
						R.array.web_year_arr));
				birPopmenu.setOnItemClickListener(yearItemClickListener);
				birPopmenu.showAsDropDown(yearTextView);
			}
			if (v == moonTextView) {
				// The month list opens only after a year is chosen, because February's length in
				// the day list depends on the year.
				if (yearStr != null && !TextUtils.isEmpty(yearStr)) {
					birPopmenu.addItems(getResources().getStringArray(
							R.array.web_moon_arr));
					birPopmenu.setOnItemClickListener(moonItemClickListener);
					birPopmenu.showAsDropDown(moonTextView);
				}
			}
			if (v == dayTextView) {
				if (moonStr != null && !TextUtils.isEmpty(moonStr)) {
					// Month and year strings are parsed as integers. February gets 29 days in leap
					// years (divisible by 4 but not by 100, or divisible by 400): 2000 gives 29,
					// 1900 gives 28, 2024 gives 29. Months 1, 3, 5, 7, 8, 10 and 12 get 31, the
					// rest 30.
					int moon = Integer.valueOf(moonStr);
					//判断月份，并添加相应天数
					if (moon == 2) {
						if (Integer.valueOf(yearStr) % 4 == 0
								&& (Integer.valueOf(yearStr) % 100 != 0
								|| Integer.valueOf(yearStr) % 400 == 0)) {
							birPopmenu.addItems(getResources().getStringArray(
									R.array.web_day29_arr));
						} else {
							birPopmenu.addItems(getResources().getStringArray(
									R.array.web_day28_arr));
						}
					} else if (moon == 1 || moon == 3 || moon == 5 || moon == 7
							|| moon == 8 || moon == 10 || moon == 12) {
						birPopmenu.addItems(getResources().getStringArray(
								R.array.web_day31_arr));
					} else {
						birPopmenu.addItems(getResources().getStringArray(
								R.array.web_day30_arr));
					}
					birPopmenu.setOnItemClickListener(dayItemClickListener);
					birPopmenu.showAsDropDown(dayTextView);
				}

			}
			if (v == sexTextView) {
				sexPopmenu.showAsDropDown(sexTextView);
			}
		}
	};

	/**
	 * 性别选择
	 */
	Popmenu.OnItemClickListener SexonItemClickListener = new Popmenu.OnItemClickListener() {

		public void onItemClick(int position) {
			// The list position is stored as the sex code that is sent, so the order of
			// R.array.web_sex_arr decides the value.
			sex = position;
			sexTextView.setText(sexPopmenu.getItemText(position));
		}
	};
	/**
	 * 年
	 */
	Popmenu.OnItemClickListener yearItemClickListener = new Popmenu.OnItemClickListener() {

		public void onItemClick(int position) {
			yearStr = birPopmenu.getItemText(position);
			yearTextView.setText(yearStr);
		}
	};
	/**
	 * 月
	 */
	Popmenu.OnItemClickListener moonItemClickListener = new Popmenu.OnItemClickListener() {

		public void onItemClick(int position) {
			moonStr = birPopmenu.getItemText(position);
			moonTextView.setText(moonStr);
		}
	};
	/**
	 * 日
	 */
	Popmenu.OnItemClickListener dayItemClickListener = new Popmenu.OnItemClickListener() {

		public void onItemClick(int position) {
			dayStr = birPopmenu.getItemText(position);
			dayTextView.setText(dayStr);
		}
	};

	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void register(View view) {

		// The date parts are read back from the text views, overwriting what the listeners stored,
		// so the displayed text is what gets sent.
		nicknameStr = nicknameEditText.getText().toString().trim();
		jobStr = jobEditText.getText().toString().trim();
		yearStr = yearTextView.getText().toString().trim();
		moonStr = moonTextView.getText().toString().trim();
		dayStr = dayTextView.getText().toString().trim();

		// The checks run in order and only the first failing one shows its toast; the phone must
		// be at least 11 characters.
		if (TextUtils.isEmpty(phoneStr) || phoneStr.length() < 11) {
			Toast.makeText(this, R.string.User_cannot_empty, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(passwordStr)) {
			Toast.makeText(this, R.string.Password_cannot_empty,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(nicknameStr)) {
			Toast.makeText(this, R.string.Nick_cannot_empty, Toast.LENGTH_SHORT)
					.show();
			nicknameEditText.requestFocus();
		} else if (sex == -1) {
			Toast.makeText(this, R.string.Sex_cannot_empty, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(jobStr)) {
			Toast.makeText(this, R.string.Job_cannot_empty, Toast.LENGTH_SHORT)
					.show();
			jobEditText.requestFocus();
		} else if (headerBitmap == null) {
			Toast.makeText(this, R.string.Head_cannot_empty,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(yearStr) || TextUtils.isEmpty(moonStr)
				|| TextUtils.isEmpty(dayStr)) {
			Toast.makeText(this, R.string.Birth_cannot_empty,
					Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(phoneStr) && !TextUtils.isEmpty(passwordStr)) {
			// The dialog shown here stays up while both network steps run and is dismissed by the
			// handler or the chat-registration callbacks.
			pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.registering) + "...");
			pd.show();
			MyRegister();
		}
	}

	/**
	 * Builds the form on the UI thread and sends it from a worker thread.
	 */
	private void MyRegister() {
		// 过滤掉昵称中的所有空格
		nicknameStr = nicknameStr.replaceAll(" ", "");
		
		final HttpUtils httpUtils = new HttpUtils();
		final List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		// The nickname, with every space removed (trim has already removed the ends), is sent
		// hex-encoded by CHexConver.str2HexStr. The birth date is joined with dashes, so year
		// 1990, month 5, day 3 gives "1990-5-3" if the arrays hold unpadded numbers.
		valuePairs.add(new BasicNameValuePair("FileData", headerPath));
		valuePairs.add(new BasicNameValuePair("msgType", msgType));
		valuePairs.add(new BasicNameValuePair("userName", phoneStr));
		valuePairs.add(new BasicNameValuePair("password", passwordStr));
		valuePairs.add(new BasicNameValuePair("familyName", CHexConver
				.str2HexStr(nicknameStr)));
		valuePairs.add(new BasicNameValuePair("bornDate", yearStr + "-"
				+ moonStr + "-" + dayStr));
		valuePairs.add(new BasicNameValuePair("sex", sex + ""));
		valuePairs.add(new BasicNameValuePair("cellPhone", phoneStr));
		valuePairs.add(new BasicNameValuePair("occupation", jobStr));
		// livePlace is always the same fixed string.
		valuePairs.add(new BasicNameValuePair("livePlace", "beijing"));

		// The post runs off the main thread because Android forbids network calls there. A
		// non-empty reply sends message 1 and an empty one sends message 2.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 上传头像和注册信息
				result = httpUtils.doPostPicOrText(registerUrl, valuePairs, 2,
						"userPhotoName");
				Log.d("result", result);
				if (!TextUtils.isEmpty(result)) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}

			}
		}).start();


	}
	/**
	 * Turns the picked URI into a file path: a file URI gives its path directly, and a content URI
	 * is looked up in MediaStore's DATA column. Any other scheme is ignored, leaving the avatar
	 * unset. Both branches decode a downsampled bitmap and show it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 获取所选头像的路径
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			Uri rawUri = data.getData();
			String scheme = rawUri.getScheme();
			if (scheme.equalsIgnoreCase("file")) {
				// 解析路径
				headerPath = rawUri.getPath();
				headerFile = new File(headerPath);
				headerBitmap = decodeFile(headerFile);
				headerImageView.setImageBitmap(headerBitmap);
			} else if (scheme.equalsIgnoreCase("content")) {
				Cursor cursor = getContentResolver().query(rawUri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				// Only the first row is read, and index 0 is the DATA column, the only one
				// projected.
				cursor.moveToFirst();
				headerPath = cursor.getString(0);
				headerFile = new File(headerPath);
				cursor.close();
				headerBitmap = decodeFile(headerFile);
				headerImageView.setImageBitmap(headerBitmap);
			}
		}
	}

	/**
	 * Created as a field of the Activity on the main thread, so handleMessage runs on the UI
	 * thread where the dialog and toasts can be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ContactBean resultBean = new ContactBean();
				Gson gson = new Gson();
				// A malformed reply becomes null and falls through to the generic failure toast;
				// success needs resultCode "0".
				try {
					resultBean = gson.fromJson(result, ContactBean.class);
				} catch (JsonSyntaxException e) {
					resultBean = null;
				}
				if (resultBean != null && "0".equals(resultBean.getResultCode())) {
					// Creating the chat account blocks, so it gets its own thread, and every UI
					// update is posted back with runOnUiThread.
					new Thread(new Runnable() {
						public void run() {
							try {
								// 调用sdk注册方法
								EMChatManager.getInstance()
										.createAccountOnServer(phoneStr,
												passwordStr);
								runOnUiThread(new Runnable() {
									public void run() {
										// 保存用户名
										if (!RegisterThrActivity.this.isFinishing())
											DemoApplication.getInstance().setUserName(phoneStr);
										pd.dismiss();
										Toast.makeText(
												getApplicationContext(),
												R.string.Register_success,
												Toast.LENGTH_SHORT).show();
										finish();
									}
								});
							} catch (final EaseMobException e) {
								runOnUiThread(new Runnable() {
									public void run() {
										if (!RegisterThrActivity.this.isFinishing())
											pd.dismiss();
										// Three known codes get specific messages; any other error
										// shows the exception text.
										int errorCode = e.getErrorCode();
										// 无网络
										if (errorCode == -1001) {
											Toast.makeText(
													getApplicationContext(),
													getResources()
															.getString(
																	R.string.network_anomalies),
													Toast.LENGTH_SHORT).show();
										// 用户已存在
										} else if (errorCode == -1015) {
											Toast.makeText(
													getApplicationContext(),
													R.string.User_already_exists,
													Toast.LENGTH_SHORT).show();
										// 无注册权限
										} else if (errorCode == -1021) {
											Toast.makeText(
													getApplicationContext(),
													R.string.registration_failed_without_permission,
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													getApplicationContext(),
													"注册失败: "
															+ e.getMessage(),
													Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}
					}).start();
				} else {
					// The server answered, but not with result code "0".
					pd.dismiss();
					Toast.makeText(getApplicationContext(),
							"Registration Failed", Toast.LENGTH_SHORT).show();
				}

			}
			// An empty reply is reported as no network.
			if (msg.what == 2) {
				pd.dismiss();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.network_isnot_available),
						Toast.LENGTH_SHORT).show();
			}
		};
	};
	// 压缩图片
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			// Halve the sample size while both sides stay at least 100px
			int scale = 1;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			while (true) {
				if (width_tmp / 2 < 100 || height_tmp / 2 < 100) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream fis1 = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis1, null, o2);
			fis1.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out
		.println(
				"缩率后" + b);
		return b;
	}
}
