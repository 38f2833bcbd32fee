/*
 * Shows the discovery tab: a header with the user's stored photo and family name, and four rows
 * that each open another screen. onCreateView only inflates the layout; onActivityCreated then
 * looks up the views, fills the header from MusicSharePreference and wires one shared click
 * listener to the rows. UpdateRefesh redraws the header later and relies on onActivityCreated
 * having run first.
 */
package com.zalvelio.superkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvelio.dingxin.imageLoader.ImageLoader;
import com.zalvelio.superkz.utils.MusicSharePreference;
import com.zalvelio.superkz.widget.CircleImageView;
import com.zalvelio.superkz.R;

public class DiscoveryFragment extends Fragment{
	

	private RelativeLayout circleLayout, musicLayout, nearbyLayout,luntanLayout;
	private CircleImageView circleImageView;
	private ImageLoader imageLoader;
	private TextView textView;
	private MusicSharePreference sp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragmentdiscoveryview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the saved state flags isConflict, setup is skipped and every field stays null,
		// which is why UpdateRefesh checks sp before touching the views.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
			return;
		
		

		sp = new MusicSharePreference(getActivity());
		imageLoader = new ImageLoader(getActivity(), 128);
		circleImageView = (CircleImageView) getView().findViewById(R.id.image);
		circleLayout = (RelativeLayout) getView().findViewById(R.id.layout1);
		musicLayout = (RelativeLayout) getView().findViewById(R.id.layout2);
		nearbyLayout = (RelativeLayout) getView().findViewById(R.id.layout3);
		textView = (TextView) getView().findViewById(R.id.user_name);
		luntanLayout =(RelativeLayout) getView().findViewById(R.id.layout4);
		
		imageLoader.DisplayImage(sp.getPhotoUrl(), circleImageView, false);
		textView.setText(sp.getFamilyName());
		circleLayout.setOnClickListener(onClickListener);
		musicLayout.setOnClickListener(onClickListener);
		nearbyLayout.setOnClickListener(onClickListener);
		luntanLayout.setOnClickListener(onClickListener);
		
		circleImageView.setOnClickListener(null);
	}
	
	/**
	 * One listener serves all four rows; it tells them apart by comparing the clicked view's
	 * identity with the stored fields, so each row opens exactly one activity.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (v == circleLayout) {
				Intent intent = new Intent(getActivity(), CircleFriendActivity.class);
				startActivity(intent);
			}
			if (v ==musicLayout) {
				Intent intent = new Intent(getActivity(), MusicLibActivity.class);
				startActivity(intent);
			}
			if (v == nearbyLayout) {
				Intent intent = new Intent(getActivity(), NearByActivity.class);
				startActivity(intent);
			}
			if (v == luntanLayout) {
				// The luntan row opens LuntanOrVideoActivity with loadType 1 as an extra.
				startActivity(new Intent(getActivity(), LuntanOrVideoActivity.class).putExtra("loadType", 1));
			}
			
			
		}
	};
	
	
	/**
	 * Lets callers redraw the header after the stored profile changes: it calls DisClearImage on
	 * the current photo URL before displaying it again, then resets the name, and does nothing if
	 * setup was skipped.
	 */
	public void UpdateRefesh(){
		if (sp != null) {
			imageLoader.DisClearImage(sp.getPhotoUrl());
			imageLoader.DisplayImage(sp.getPhotoUrl(), circleImageView, false);
			textView.setText(sp.getFamilyName());
		}
	}
}
