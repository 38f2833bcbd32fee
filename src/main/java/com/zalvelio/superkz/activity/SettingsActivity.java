/*
 * Settings screen with a language entry, which opens LanguageSelectActivity, and an update check.
 * The check fetches a CheckUpdateBean on MainActivity's pool. The handler compares its
 * latestVersion with this package's versionName and, when they differ, shows ChekUpdata's dialog
 * with the APK URL; otherwise it shows an up-to-date toast.
 */
package com.zalvelio.superkz.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.domain.CheckUpdateBean;
import com.zalvelio.superkz.utils.ChekUpdata;
import com.zalvelio.superkz.utils.HttpUtils;

/**
 * 设置：语言、检查更新
 */
public class SettingsActivity extends BaseActivity {
	private View languageView, updateView;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		languageView = findViewById(R.id.settings_language);
		updateView = findViewById(R.id.settings_check_update);
		languageView.setOnClickListener(onClickListener);
		updateView.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == languageView) {
				startActivity(new Intent(SettingsActivity.this, LanguageSelectActivity.class));
			}
			if (v == updateView) {
				checkUpdate();
			}
		}
	};

	private void checkUpdate() {
		final String updateUrl = HttpUtils.SERVER + "/LoginAction?msgType=checkUpdate";
		MainActivity.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Stored in result for the handler; an empty string is treated as a network
				// failure.
				result = new HttpUtils().getJsonContent(updateUrl);
				handler.sendEmptyMessage(result.equals("") ? 2 : 1);
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CheckUpdateBean bean = new Gson().fromJson(result, CheckUpdateBean.class);
				String versionName;
				try {
					versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					// With the own version unknown, any non-null latest version counts as
					// different.
					versionName = "";
				}
				// A plain string comparison, not a version ordering: any difference, older or
				// newer, opens the update dialog.
				if (bean != null && "0".equals(bean.getResultCode()) && bean.getLatestVersion() != null
						&& !bean.getLatestVersion().equals(versionName)) {
					new ChekUpdata(SettingsActivity.this).showChekUpdata(bean.getApkURL(), bean.getLatestVersion());
				} else {
					Toast.makeText(getApplicationContext(), R.string.settings_up_to_date, Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
