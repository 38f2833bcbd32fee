/*
 * Side-menu fragment that shows the signed-in user's profile, read from MusicSharePreference, and
 * opens settings, manager info or the user's own circle when the matching view is tapped. Views,
 * the image loader and listeners are set up in onActivityCreated, then getUserInfo fills them.
 * UpdateRefresh is the public entry that reloads the texts and the photo afterwards.
 */
package com.zalvelio.superkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvelio.dingxin.imageLoader.ImageLoader;
import com.zalvelio.superkz.DemoApplication;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.utils.MusicSharePreference;
import com.zalvelio.superkz.widget.CircleImageView;

public class LeftMenuFragment extends Fragment {
	private CircleImageView ivUserHeader ;
	private TextView tvFamilyName,tvAge,tvSex,tvJob,tvLivePlace;
	private LinearLayout settingLayout;
	private RelativeLayout mManagerLayout;
	private MusicSharePreference sp;
	private ImageLoader imageLoader;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_left_menu, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs when there is no saved state or its "isConflict" flag is false; otherwise the
		// fields stay null.
		if (savedInstanceState == null
				|| !savedInstanceState.getBoolean("isConflict", false)) {
			sp = new MusicSharePreference(getActivity());
			imageLoader = new ImageLoader(getActivity(),128);
			settingLayout = (LinearLayout) getView().findViewById(R.id.layout_settings);
			ivUserHeader = (CircleImageView) getView().findViewById(R.id.iv_userheader);
			tvFamilyName = (TextView) getView().findViewById(R.id.tv_familyname);
			tvAge = (TextView) getView().findViewById(R.id.tv_age);
			tvSex = (TextView) getView().findViewById(R.id.tv_sex);
			tvJob = (TextView) getView().findViewById(R.id.tv_job);
			tvLivePlace = (TextView) getView().findViewById(R.id.tv_livePlace);
			mManagerLayout = (RelativeLayout) getView().findViewById(R.id.rl_tv_manager);
			settingLayout.setOnClickListener(onClickListener);
			mManagerLayout.setOnClickListener(onClickListener);
			ivUserHeader.setOnClickListener(onClickListener);
			getUserInfo();
		}
	}
	private void getUserInfo(){
		tvFamilyName.setText(sp.getFamilyName());
		tvAge.setText(sp.getAge());
		// Sex code "1" shows female; "0" and every other value show male.
		if (sp.getSex().equals("0")) {
			tvSex.setText(R.string.male);
		} else if (sp.getSex().equals("1")) {
			tvSex.setText(R.string.female);
		} else {
			tvSex.setText(R.string.male);
		}
		tvJob.setText(sp.getJob());
		tvLivePlace.setText(sp.getAddress());
		imageLoader.DisplayImage(sp.getPhotoUrl(), ivUserHeader, false);
	}
	
	
	/**
	 * Refreshes name, age, job, address and photo; the sex label keeps the value set by
	 * getUserInfo.
	 */
	private void UpdateUserInfo(){
		imageLoader.DisClearImage(sp.getPhotoUrl());//清除缓存的头像后重新加载
		tvFamilyName.setText(sp.getFamilyName());
		tvAge.setText(sp.getAge());
		tvJob.setText(sp.getJob());
		tvLivePlace.setText(sp.getAddress());
		imageLoader.DisplayImage(sp.getPhotoUrl(), ivUserHeader, false);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == settingLayout) {
				Intent intent = new Intent(getActivity(),
						SettingsActivity.class);
				startActivity(intent);
			}
			if (v == mManagerLayout) {
				Intent intent = new Intent(getActivity(),
						ManagerInfoActivity.class);
				startActivity(intent);
			}
			// The header opens HisCircleActivity with the signed-in user's name as its "username"
			// extra, so it lists this user's own posts.
			if (v == ivUserHeader) {
				Intent intent = new Intent(getActivity(), HisCircleActivity.class);
				intent.putExtra("username", DemoApplication.getInstance()
						.getUserName());
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Needs onActivityCreated to have set sp, imageLoader and the views first.
	 */
	public void UpdateRefresh(){
		UpdateUserInfo();
	}
}
