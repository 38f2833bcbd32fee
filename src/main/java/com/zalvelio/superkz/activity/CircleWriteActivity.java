/*
 * Screen for posting text, optionally with one picture, to the circle feed. The pick view opens
 * the gallery; onActivityResult turns the returned URI into a file path, stores it in picPath and
 * shows a preview. The send view checks the text, builds form fields and posts them on
 * MainActivity's shared thread pool. The worker stores the response in result and signals the
 * handler, which dismisses the progress dialog and either finishes or shows an error toast.
 */
package com.zalvelio.superkz.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvelio.dingxin.imageLoader.ImageLoader;
import com.zalvelio.superkz.DemoApplication;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.domain.MessageBean;
import com.zalvelio.superkz.utils.CHexConver;
import com.zalvelio.superkz.utils.HttpUtils;
import com.zalvelio.superkz.utils.MusicSharePreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发表朋友圈：文字和一张可选的图片
 */
public class CircleWriteActivity extends BaseActivity {
	private EditText contentEt;
	private ImageView picIv;
	private View pickView, sendView;
	private String picPath;
	private ProgressDialog pd;
	/**
	 * Written by the worker thread before sendEmptyMessage and read in handleMessage after the
	 * message arrives.
	 */
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_write);
		contentEt = (EditText) findViewById(R.id.circle_write_content);
		picIv = (ImageView) findViewById(R.id.circle_write_pic);
		pickView = findViewById(R.id.circle_write_pick);
		sendView = findViewById(R.id.circle_write_send);
		pickView.setOnClickListener(onClickListener);
		sendView.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == pickView) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 1 is matched again in onActivityResult.
				startActivityForResult(intent, 1);
			}
			if (v == sendView) {
				publish();
			}
		}
	};

	private void publish() {
		String content = contentEt.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, R.string.circle_write_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		final List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		// An empty string is sent when no picture was chosen.
		valuePairs.add(new BasicNameValuePair("FileData", picPath == null ? "" : picPath));
		valuePairs.add(new BasicNameValuePair("msgType", "publishMessage"));
		valuePairs.add(new BasicNameValuePair("userName", DemoApplication.getInstance().getUserName()));
		valuePairs.add(new BasicNameValuePair("familyName", new MusicSharePreference(this).getFamilyName()));
		// The text goes through CHexConver.str2HexStr, the same helper family LoginActivity uses
		// when it reads the family name back with hexStr2Str.
		valuePairs.add(new BasicNameValuePair("publishContent", CHexConver.str2HexStr(content)));
		// Type 1 means text only and 2 means a picture path is set; it is passed to
		// doPostPicOrText together with the "publishPic" field name.
		final int type = picPath == null ? 1 : 2;
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.about_loading) + "...");
		pd.show();
		MainActivity.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				result = new HttpUtils().doPostPicOrText(HttpUtils.SERVER + "/LoginAction", valuePairs, type, "publishPic");
				// what 1 hands a non-empty response to the parser; an empty or null result gives
				// what 2, the network error.
				handler.sendEmptyMessage(TextUtils.isEmpty(result) ? 2 : 1);
			}
		});
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == 1) {
				MessageBean bean = new Gson().fromJson(result, MessageBean.class);
				// Only resultCode "0" counts as success; a null bean or any other code shows the
				// loading error and keeps the screen open so the user can try again.
				if (bean != null && "0".equals(bean.getResultCode())) {
					finish();
				} else {
					Toast.makeText(getApplicationContext(), R.string.loading_err, Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 获取所选图片的路径
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			String path = null;
			// A file URI carries the path directly, and a content URI is resolved through the
			// media DATA column; other schemes, or a cursor with no rows, leave picPath unchanged.
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				path = uri.getPath();
			} else if ("content".equalsIgnoreCase(uri.getScheme())) {
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						path = cursor.getString(0);
					}
					cursor.close();
				}
			}
			if (path != null) {
				picPath = path;
				// 缩小后预览
				new ImageLoader(this, 200).DisplayImage(picPath, picIv, false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
