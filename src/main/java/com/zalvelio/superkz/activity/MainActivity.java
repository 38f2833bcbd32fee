/*
 * Main screen. It registers itself under "main" in ActivityManager, opens the new-friends list,
 * and shows the unread friend-request count from DemoApplication's contact map each time it
 * resumes. UpdateInfo refreshes the left menu and discovery fragments after profile edits, and the
 * static cached pool runs the network calls of other screens.
 */
package com.zalvelio.superkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvelio.superkz.DemoApplication;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.domain.User;
import com.zalvelio.superkz.utils.ActivityManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主界面：左侧菜单和发现页
 */
public class MainActivity extends BaseActivity {

	// 所有界面的网络请求都在这个线程池里执行
	public static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityManager.AddActivity("main", this);
		findViewById(R.id.main_new_friends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, NewFriendsMsgActivity.class));
			}
		});
	}

	/**
	 * 新的朋友：未读请求数大于 0 时显示
	 */
	@Override
	protected void onResume() {
		super.onResume();
		User newFriends = DemoApplication.getInstance().getContactList().get("item_new_friends");
		// A missing row counts as 0, which hides the badge.
		int count = newFriends == null ? 0 : newFriends.getUnreadMsgCount();
		TextView unread = (TextView) findViewById(R.id.main_unread_count);
		unread.setText(String.valueOf(count));
		unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 资料修改后刷新左侧菜单和发现页
	 */
	public void UpdateInfo() {
		((LeftMenuFragment) getSupportFragmentManager().findFragmentById(R.id.main_left_menu)).UpdateRefresh();
		((DiscoveryFragment) getSupportFragmentManager().findFragmentById(R.id.main_discovery)).UpdateRefesh();
	}

	@Override
	protected void onDestroy() {
		// 切换语言时新的主界面可能已经登记
		if (ActivityManager.GetActivity("main") == this) {
			ActivityManager.RemoveActivity("main");
		}
		// The registry entry is only removed when it still points at this instance, so a newer
		// main screen stays registered.
		super.onDestroy();
	}
}
