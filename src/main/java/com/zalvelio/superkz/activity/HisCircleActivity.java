/*
 * Shows one user's published circle posts in a pull-to-refresh, load-more list, fetching pages by
 * number from the server. getHisCircle builds the request from username and index and runs it on
 * MainActivity's shared thread pool. The answer is posted to handler, which parses it with Gson on
 * the main thread. For page 1 it builds a new adapter; for later pages it appends to list. index
 * is shared state: onResume and pull-to-refresh reset it to 1, and only a successful answer moves
 * it on.
 */
package com.zalvelio.superkz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.adapter.CircleAdapter;
import com.zalvelio.superkz.domain.FriendMessageBean;
import com.zalvelio.superkz.utils.ActivityManager;
import com.zalvelio.superkz.utils.HttpUtils;
import com.zalvelio.superkz.utils.MyTime;
import com.zalvelio.superkz.widget.CircleListview;

import java.util.List;

public class HisCircleActivity extends Activity {

	private CircleListview hisListview;
	/**
	 * Next page to request; starts at 1, and after a good answer becomes that answer's page plus
	 * one.
	 */
	private int index = 1;
	private String username;
	private CircleAdapter circleAdapter;
	private FriendMessageBean friendMessageBean = null;
	private List<FriendMessageBean.FriendList> list ;
	private Button backButton;
	private Gson gson;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1){
				hisListview.stopRefresh();
				hisListview.stopLoadMore();
				if(friendMessageBean == null){
					friendMessageBean = new FriendMessageBean();
				}
				// msg.obj is the answer and msg.arg1 the page it was asked for, so answers of
				// overlapping requests are each taken as their own page.
				try{
					friendMessageBean = gson.fromJson((String) msg.obj, FriendMessageBean.class);
				}catch(JsonSyntaxException e){
					friendMessageBean = null;
				}
				// Only a parsed answer with result code "0" is shown; a parse failure leaves
				// friendMessageBean null and takes the else branch, keeping list and index as they
				// were.
				if(null != friendMessageBean && "0".equals(friendMessageBean.getResultCode())){
					hisListview.setRefreshTime(friendMessageBean.getRsponseTime());
					// Page 1 replaces list and builds a fresh adapter in setList; any other page
					// appends to the existing list, which must already hold a first page.
					if(msg.arg1==1){
						list = friendMessageBean.getMessageList();
						setList();
					}else {
						if(friendMessageBean.getMessageList()!=null){
							for (int i = 0; i < friendMessageBean.getMessageList().size() ; i++) {
								list.add(friendMessageBean.getMessageList().get(i));
								circleAdapter.notifyDataSetChanged();
							}
						}				
					}
					// For example, an answer for page 2 sets index to 3, so the next load-more
					// asks for page 3; a failed page leaves index alone, so load-more asks for the
					// same page again.
					index = msg.arg1+1;
				}else{
					hisListview.setRefreshTime(MyTime.getTime());
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.youwangluo), Toast.LENGTH_SHORT).show();    
				}
			}else if(msg.what==2){
				hisListview.stopRefresh();
				hisListview.stopLoadMore();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.youwangluo), Toast.LENGTH_SHORT).show();    
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hiscircle);
		init();
	}
	@Override
	public void onResume() {
		super.onResume();

		// ImageViewPager registers itself only when opened with iscircle. Returning from it just
		// unregisters it and keeps the list as shown, while every other resume, including the
		// first after onCreate, reloads from page 1.
		if(ActivityManager.GetActivity("ImageViewPager")!=null){//解决在本页面查看大图返回不刷新页面
			ActivityManager.RemoveActivity("ImageViewPager");
		}else {
			index = 1;
			getHisCircle();
		}		
	}

	private void init() {
		username = getIntent().getStringExtra("username");
		backButton = (Button) findViewById(R.id.back_hiscircle);
		hisListview = (CircleListview) findViewById(R.id.hisCircle_listview);
		gson = new Gson();
		hisListview.setPullLoadEnable(true);
		hisListview.setPullRefreshEnable(true);
		hisListview.setXListViewListener(new CircleListview.IXListViewListener() {
			@Override
			public void onRefresh() {
				index = 1;
				getHisCircle();
			}
			@Override
			public void onLoadMore() {
				getHisCircle();
			}
		});
		backButton.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v==backButton){
				finish();
			}
		}
	};

	/**
	 * The request carries the current index. An empty response posts what 2 (the indicators stop,
	 * a network toast, and the list stays as it was); anything else posts what 1.
	 */
	private void getHisCircle() {
		final String circleUrl = HttpUtils.SERVER
				+ "/LoginAction?msgType=getPersonalPublishMessage&userName="
				+ username + "&index=" + index;
		// Captured before the background task runs, so the page sent back with the answer is the
		// one requested even if index changes meanwhile.
		final int page = index;
		Log.d("url", circleUrl);
		MainActivity.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String result = new HttpUtils().getJsonContent(circleUrl);
				Log.d("result", result);
				if (!result.equals("")) {
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = result;
					message.arg1 = page;
					message.sendToTarget();
				} else {
					Message message = handler.obtainMessage();
					message.what = 2;
					message.sendToTarget();
				}
			}
		});
	}

	private void setList() {
		circleAdapter = new CircleAdapter(HisCircleActivity.this, list,false);
		hisListview.setAdapter(circleAdapter);
	}	
}
