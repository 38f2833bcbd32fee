/*
 * Lists online songs and drives playback through the hosting OnlineMusicActivity, so the context
 * must be that activity. Each OnlineMusic carries a status code that getView maps to button
 * visibility: 1 shows the pause button, 2 shows the play button, and 0, -1 and 3 hide both. Every
 * click goes through Refresh, which calls the activity's play, pause or stop method, records the
 * position in currentTemp, writes the code on the item and redraws the list. currentTemp remembers
 * the last touched song so clicking another row can stop it first.
 */
package com.zalvelio.superkz.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalvelio.superkz.R;
import com.zalvelio.superkz.activity.OnlineMusicActivity;
import com.zalvelio.superkz.domain.OnlineMusicBean;
import com.zalvelio.superkz.domain.OnlineMusicBean.OnlineMusic;
import com.zalvelio.superkz.utils.MusicSharePreference;

import java.util.List;

public class OnlineMusicAdapter extends ArrayAdapter<OnlineMusic> implements
		SectionIndexer {
	/**
	 * Layout resource inflated for each new row.
	 */
	private int res;
	/**
	 * -1 means no song has been touched yet, so the first row click plays without stopping
	 * anything.
	 */
	private int currentTemp = -1;
	private Activity context;
	/**
	 * getCount and getItem read this list directly rather than the superclass's copy.
	 */
	private List<OnlineMusic> objects;
	private LayoutInflater layoutInflater;
	private MusicSharePreference sp;
	private int currentStatus;
	/**
	 * Compared with the type stored in preferences to tell whether the player was last set up for
	 * another list.
	 */
	private int onlineType;

	public OnlineMusicAdapter(Context context, int resource,
			List<OnlineMusic> objects, int onlineType) {
		super(context, resource, objects);
		this.res = resource;
		this.objects = objects;
		this.context = (Activity) context;
		this.onlineType = onlineType;
		layoutInflater = LayoutInflater.from(context);
		sp = new MusicSharePreference(context);
	}

	public int getPosition(OnlineMusic item) {

		return super.getPosition(item);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewholder vh;
		if (convertView == null) {
			vh = new Viewholder();
			convertView = layoutInflater.inflate(res, null);
			vh.tvName = (TextView) convertView.findViewById(R.id.tvMusicName);
			vh.tvsinger = (TextView) convertView.findViewById(R.id.tvsinger);
			vh.btnPause = (Button) convertView.findViewById(R.id.button_stop);
			vh.btnPlay = (Button) convertView.findViewById(R.id.button_start);

			vh.relative = (RelativeLayout) convertView
					.findViewById(R.id.listitemtext);
			convertView.setTag(vh);
		} else {
			vh = (Viewholder) convertView.getTag();
		}
		OnlineMusicBean.OnlineMusic music = getItem(position);// 获取歌曲对象
		vh.tvName.setText(music.getMusicName());
		vh.tvsinger.setText(music.getSingerName());
		vh.relative.setTag(vh);
		vh.btnPause.setTag(vh);
		vh.btnPlay.setTag(vh);
		if (music.getStatus() == 0 || music.getStatus() == -1) {
			vh.btnPlay.setVisibility(View.GONE);
			vh.btnPause.setVisibility(View.GONE);
		}
		// 布局中播放状态
		else if (music.getStatus() == 1) {
			vh.btnPause.setVisibility(View.VISIBLE);
			vh.btnPlay.setVisibility(View.GONE);

		}
		// 布局中暂停状态
		else if (music.getStatus() == 2) {
			vh.btnPause.setVisibility(View.GONE);
			vh.btnPlay.setVisibility(View.VISIBLE);

		}
		// 布局中停止状态
		else if (music.getStatus() == 3) {
			vh.btnPlay.setVisibility(View.GONE);
			vh.btnPause.setVisibility(View.GONE);

		}
		// A fresh listener is built on each bind so that it captures this row's current position.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.button_stop) {
					Refresh(position, 2);// 当点击暂停的时候顺便刷新列表
				} else if (v.getId() == R.id.button_start) {
					Refresh(position, 1);// 点击开始按钮的时候顺便刷新列表
				} else if (v.getId() == R.id.listitemtext) {
					// Coming from local playback or from another online list, the activity's music
					// service is set up again before playing.
					if (sp.getIsLocal()||sp.getOnlineType()!=onlineType) {
						((OnlineMusicActivity) context).setUpMusicService();
						sp.setIsLocal(false);
					}
					// For example, with song 2 playing, clicking row 5 calls Refresh(2, 3) to stop
					// and mark song 2, then Refresh(5, 1) to play song 5, leaving currentTemp at
					// 5; clicking row 5 again stops and restarts it.
					if (currentTemp != -1) {
						Log.d("currentTemp", currentTemp + "");
						Refresh(currentTemp, 3);// 那个之前播放的标示状态为3
						Refresh(position, 1);// 设置当前要播放的状态标识位1
					} else
						Refresh(position, 1);// 设置当前要播放的状态标识状态为1
				}
			}
		};
		//给三个按钮设置监听器
		vh.btnPause.setOnClickListener(onClickListener);
		vh.btnPlay.setOnClickListener(onClickListener);
		vh.relative.setOnClickListener(onClickListener);
		return convertView;
	}

	/**
	 * 用于设置当前被点击项的位置
	 * 
	 * @param position
	 *            当前被点击项的位置
	 */
	public void setCurrentTemp(int position) {
		this.currentTemp = position;
	}

	/**
	 * 用于控制歌曲的播放
	 * 
	 * @param position
	 *            当前被点击的位置
	 * @param status
	 *            当前规定的状态位
	 */
	public void Refresh(int position, int status) {
		// Every call, including a pause, makes this position the one a later row click will stop.
		currentTemp = position;
		currentStatus = status;
		if (status == 1) {
			// 状态值为1的时候即调用playMusic()方法
			((OnlineMusicActivity) context).playMusic(position);
		} else if (status == 2) {
			// 当状态值为2的时候即调用暂停
			((OnlineMusicActivity) context).pauseMusic();
		} else if (status == 3) {
			((OnlineMusicActivity) context).stopMusic();
		}
		// The status is written on the item itself, and notifyDataSetChanged then redraws every
		// row from these stored codes.
		// 再重新设置一遍状态值
		getItem(position).setStatus(status);
		// 用来刷新其他歌曲的状态
		this.notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {

		return super.getFilter();
	}

	private class Viewholder {
		TextView tvName, tvsinger;
		public Button btnPause, btnPlay;
		public RelativeLayout relative;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public OnlineMusicBean.OnlineMusic getItem(int index) {

		return objects.get(index);
	}

	/**
	 * Every position maps to section 0 and getSections returns null, so no section index is
	 * offered.
	 */
	@Override
	public int getPositionForSection(int arg0) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
