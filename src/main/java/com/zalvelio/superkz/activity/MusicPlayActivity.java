/*
 * Playback controls for a service that does the playing; this screen only sends intents and
 * mirrors the service's state. Commands go to the "com.app.media.MUSIC_SERVICE" action, limited to
 * this package, with an "op" extra (1 play, 2 pause, 4 seek with "progress"), while previous and
 * next are sent as broadcasts. The service reports duration, current time and track title by
 * broadcast, and the receiver maps these onto the seek bar, the labels and the play/pause buttons.
 * finish returns the current position and status to the caller.
 */
package com.zalvelio.superkz.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvelio.superkz.R;
import com.zalvelio.superkz.utils.MusicSharePreference;

/**
 * 音乐播放界面，播放由 MusicPlayService 完成
 */
public class MusicPlayActivity extends BaseActivity {
	private TextView titleTv, singerTv;
	private SeekBar seekBar;
	private Button playBtn, pauseBtn, lastBtn, nextBtn, modeBtn;
	private MusicSharePreference musicSp;
	/**
	 * Index of the current track in the caller's list; updated from title broadcasts and returned
	 * in finish.
	 */
	private int position;
	// 1 播放，2 暂停
	private int status;
	/**
	 * True while the user drags the thumb, so progress broadcasts do not move it under the finger.
	 */
	private boolean tracking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_play);
		musicSp = new MusicSharePreference(getApplicationContext());
		titleTv = (TextView) findViewById(R.id.music_play_title);
		singerTv = (TextView) findViewById(R.id.music_play_singer);
		seekBar = (SeekBar) findViewById(R.id.music_play_seekbar);
		playBtn = (Button) findViewById(R.id.music_play_play);
		pauseBtn = (Button) findViewById(R.id.music_play_pause);
		lastBtn = (Button) findViewById(R.id.music_play_last);
		nextBtn = (Button) findViewById(R.id.music_play_next);
		modeBtn = (Button) findViewById(R.id.music_play_mode);

		position = getIntent().getIntExtra("position", 0);
		String[] titles = getIntent().getStringArrayExtra("_titles");
		String[] artists = getIntent().getStringArrayExtra("_artists");
		// Titles and artists are parallel arrays; the labels are set only when position is inside
		// titles.
		if (titles != null && position >= 0 && position < titles.length) {
			titleTv.setText(titles[position]);
			singerTv.setText(artists[position]);
		}
		// Any saved status other than 1 is shown as paused.
		setStatus(musicSp.getMusicStatus() == 1 ? 1 : 2);
		showMode();

		playBtn.setOnClickListener(onClickListener);
		pauseBtn.setOnClickListener(onClickListener);
		lastBtn.setOnClickListener(onClickListener);
		nextBtn.setOnClickListener(onClickListener);
		modeBtn.setOnClickListener(onClickListener);
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.app.duration");
		filter.addAction("com.app.currentTime");
		filter.addAction("com.app.musictitle");
		registerReceiver(musicReceiver, filter);
		// 服务对每个请求都回复 com.app.duration：发送界面显示的状态，播放和保存的状态都不变
		sendOp(status);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == playBtn) {
				sendOp(1);
				setStatus(1);
			}
			if (v == pauseBtn) {
				sendOp(2);
				setStatus(2);
			}
			if (v == lastBtn) {
				sendBroadcast(new Intent("com.app.lastone"));
			}
			if (v == nextBtn) {
				sendBroadcast(new Intent("com.app.nextone"));
			}
			if (v == modeBtn) {
				// 列表循环 2 -> 单曲循环 1 -> 随机 0 -> 列表循环 2
				int type = musicSp.getPlayType();
				// Any value other than 2 or 1 also moves to list loop, e.g. 5 becomes 2.
				musicSp.setPlayType(type == 2 ? 1 : type == 1 ? 0 : 2);
				showMode();
			}
		}
	};

	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			tracking = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek is sent only when the finger is lifted, not on every progress change.
			tracking = false;
			Intent intent = serviceIntent();
			intent.putExtra("op", 4);
			intent.putExtra("progress", seekBar.getProgress());
			startService(intent);
		}
	};

	protected BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.app.duration")) {
				// Max uses the same units as the currentTime and progress values the service
				// sends.
				seekBar.setMax(intent.getIntExtra("duration", 0));
			} else if (action.equals("com.app.currentTime")) {
				if (!tracking) {
					seekBar.setProgress(intent.getIntExtra("currentTime", 0));
				}
			} else if (action.equals("com.app.musictitle")) {
				titleTv.setText(intent.getStringExtra("title"));
				singerTv.setText(intent.getStringExtra("singer"));
				position = intent.getIntExtra("position", position);
				// 上一首、下一首的广播不带 op，此时正在播放
				int op = intent.getIntExtra("op", 1);
				// Other op values leave the buttons as they are.
				if (op == 1 || op == 2) {
					setStatus(op);
				}
			}
		}
	};

	private Intent serviceIntent() {
		Intent intent = new Intent("com.app.media.MUSIC_SERVICE");
		// setPackage keeps this implicit service intent inside the app, which newer Android
		// versions require before startService accepts it.
		intent.setPackage(getPackageName());
		return intent;
	}

	private void sendOp(int op) {
		Intent intent = serviceIntent();
		intent.putExtra("op", op);
		startService(intent);
	}

	private void setStatus(int s) {
		status = s;
		// Exactly one of the two buttons is visible: while playing only pause shows, otherwise
		// only play.
		playBtn.setVisibility(s == 1 ? View.GONE : View.VISIBLE);
		pauseBtn.setVisibility(s == 1 ? View.VISIBLE : View.GONE);
	}

	private void showMode() {
		int type = musicSp.getPlayType();
		modeBtn.setText(type == 1 ? R.string.music_play_mode_single
				: type == 0 ? R.string.music_play_mode_random : R.string.music_play_mode_list);
	}

	@Override
	public void finish() {
		// 返回当前位置和播放状态给音乐库和在线音乐
		Intent data = new Intent();
		data.putExtra("position", position);
		data.putExtra("status", status);
		// Always RESULT_OK, including on back, since every exit goes through finish.
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(musicReceiver);
		super.onDestroy();
	}
}
