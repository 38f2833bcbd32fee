/*
 * Shows a server-fetched list of online tracks for the type passed in the launching intent, plus a
 * mini player bar whose play and pause buttons mirror a playback service. init wires the views and
 * listeners, starts a background fetch and registers a receiver. The handler turns the JSON reply
 * into the list adapter and three parallel arrays, which are passed to the service and to
 * MusicPlayActivity. Playback commands reach the service as intents with an "op" extra.
 * MusicSharePreference holds the local flag, online type, position and status that decide whether
 * row highlights follow the service.
 */
package com.zalvelio.superkz.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.adapter.OnlineMusicAdapter;
import com.zalvelio.superkz.domain.OnlineMusicBean;
import com.zalvelio.superkz.utils.ActivityManager;
import com.zalvelio.superkz.utils.HttpUtils;
import com.zalvelio.superkz.utils.MusicSharePreference;

public class OnlineMusicActivity extends Activity {

	private Button backButton;
	private TextView titleTv; 
	private ListView onlineListView;
	private OnlineMusicBean onlineMusicBean;
	private Gson gson;
	/**
	 * Stays -1 only until init reads the intent extra; it picks the title, the request URL and the
	 * type compared against the saved online type.
	 */
	private int musicType=-1;
	private OnlineMusicAdapter onlineMusicAdapter;
	private Button playButton;
	private Button pasueButton;
	private Button nextButton;
	private MusicSharePreference musicsp;
	private RelativeLayout playRela;
	private TextView nameTextView;
	private TextView singerTextView;
	/**
	 * Index into the adapter and the three arrays; -1 means no track is selected, which keeps the
	 * player bar from opening MusicPlayActivity.
	 */
	private int currentPosition=-1;
	private int PLAY_REQUEST_CODE=1;
	/**
	 * Parallel arrays filled from the same list index: _ids holds each track's music URL, _titles
	 * its name and _artists its singer.
	 */
	private String []_ids,_titles,_artists;
	private final int STATE_PLAY = 1;
	private final int STATE_PAUSE = 2;
	private final int MUSIC_STOP = 3;
	private int flag = STATE_PAUSE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinemusic_main);
		init();

	}	
	
	private void init(){
		musicsp=new MusicSharePreference(OnlineMusicActivity.this);
		backButton=(Button)findViewById(R.id.onlinemusic_back);
		titleTv=(TextView)findViewById(R.id.onlinemusic_maintitle);
		onlineListView=(ListView)findViewById(R.id.onlinemusic_list);
		// A missing extra falls back to type 1.
		musicType=getIntent().getIntExtra("musicType", 1);
		switch (musicType) {
		case 1:
			//xj
			titleTv.setText("xj");
			break;
		case 2:
			//kaz
			titleTv.setText("kaz");
			break;

		default:
			break;
		}
		onlineMusicBean=new OnlineMusicBean();
		gson=new Gson();
		playButton=(Button)findViewById(R.id.onlinemusic_start_music_play);
		pasueButton=(Button)findViewById(R.id.onlinemusic_start_music_pause);
		nextButton=(Button)findViewById(R.id.onlinemusic_start_music_next);
		playRela=(RelativeLayout)findViewById(R.id.onlinemusic_start_music_icon);
		nameTextView=(TextView)findViewById(R.id.onlinemusic_start_music_name);
		singerTextView=(TextView)findViewById(R.id.onlinemusic_start_music_text);

		nameTextView.setText(getIntent().getStringExtra("title"));
		singerTextView.setText(getIntent().getStringExtra("singer"));
		
		// Saved status 1 shows the pause button; 2 and 3 show the play button; any other value
		// leaves the layout's default visibility.
		switch (musicsp.getMusicStatus()) {
		case 1:

			playButton.setVisibility(View.GONE);
			pasueButton.setVisibility(View.VISIBLE);

			break;

		case 2:

			playButton.setVisibility(View.VISIBLE);
			pasueButton.setVisibility(View.GONE);
			break;

		case 3:

			playButton.setVisibility(View.VISIBLE);
			pasueButton.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		backButton.setOnClickListener(onClickListener);
		playButton.setOnClickListener(onClickListener);
		pasueButton.setOnClickListener(onClickListener);
		playRela.setOnClickListener(onClickListener);
		nextButton.setOnClickListener(onClickListener);
		// The fetch is asynchronous, so the adapter stays null until the handler runs; click and
		// receiver code checks for that.
		getTypeMusicList();
		
		
		// Registered here and unregistered in onDestroy, so each created activity holds exactly
		// one registration.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.app.update");
		filter.addAction("com.app.list");
		filter.addAction("com.app.musictitle");
		registerReceiver(musicReceiver, filter);
	}
	
	/**
	 * Records the position first so that later highlight updates and the player launch use the
	 * same index, then sends op 1 with that position.
	 */
	public void playMusic(int position) {
		currentPosition = position;
		playButton.setVisibility(View.GONE);
		pasueButton.setVisibility(View.VISIBLE);
		flag = STATE_PLAY;
		Intent intent = new Intent();
		intent.setAction("com.app.media.MUSIC_SERVICE");
		intent.setPackage(getPackageName());
		intent.putExtra("op", 1);
		intent.putExtra("position", currentPosition);
		startService(intent);
	}

	/**
	 * Sends op 2 with no position; the service pauses whatever it holds.
	 */
	public void pauseMusic() {
		playButton.setVisibility(View.VISIBLE);
		pasueButton.setVisibility(View.GONE);
		flag = STATE_PAUSE;
		Intent intent = new Intent();
		intent.setAction("com.app.media.MUSIC_SERVICE");
		intent.setPackage(getPackageName());
		intent.putExtra("op", 2);
		startService(intent);
	}

	/**
	 * Sends op 3 and resets the buttons.
	 */
	public void stopMusic() {
		playButton.setVisibility(View.VISIBLE);
		pasueButton.setVisibility(View.GONE);
		Intent intent = new Intent();
		intent.setAction("com.app.media.MUSIC_SERVICE");
		intent.setPackage(getPackageName());
		intent.putExtra("op", 3);
		startService(intent);
	}

	
	
	/**
	 * Saving musicType as the online type makes the later getOnlineType()==musicType checks match
	 * this screen. The arrays must be filled before this call, because they are sent to the
	 * service as extras with no op.
	 */
	public void setUpMusicService() {
		musicsp.setOnlineType(musicType);
		Intent intent = new Intent();
		intent.putExtra("_ids", _ids);
		intent.putExtra("_titles", _titles);
		intent.putExtra("_artists", _artists);
		intent.setAction("com.app.media.MUSIC_SERVICE");
		intent.setPackage(getPackageName());
		startService(intent);
	}
	
	
	View.OnClickListener onClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			if(v==backButton){
				finish();
			}

			if(v==playButton){
				// Drive playback through the adapter only when the service holds this online type
				// and the list has loaded. Otherwise op 1 is sent without a position, so the
				// service resumes its current track.
				if(!musicsp.getIsLocal() && musicsp.getOnlineType()==musicType && onlineMusicAdapter!=null){
					onlineMusicAdapter.Refresh(currentPosition, STATE_PLAY);
				}else{
					// resume whatever the service currently holds
					Intent intent = new Intent();
					intent.setAction("com.app.media.MUSIC_SERVICE");
					intent.setPackage(getPackageName());
					intent.putExtra("op", 1);
					startService(intent);
				}
			}
			
			// Local playback pauses through the service directly. Online playback of this same
			// type, once the list has loaded, goes through the adapter. Any other case also falls
			// back to pauseMusic.
			if(v==pasueButton){
	
				if(musicsp.getIsLocal()){	 
				
					pauseMusic();
				}else{
					if(musicsp.getOnlineType()==musicType && onlineMusicAdapter!=null){
					
						onlineMusicAdapter.Refresh(currentPosition, STATE_PAUSE);
					}else{
					
					pauseMusic();
					}
				}
				
			}

			if(v==nextButton){
				// Skipping is requested by broadcast rather than by a service intent.
				sendBroadcast(new Intent("com.app.nextone"));
			}


			// Opens the full player only when a track index is known and ActivityManager has an
			// entry under "musicservice". The chosen track comes back in onActivityResult.
			if(v==playRela){
				if(currentPosition != -1){
					if(ActivityManager.GetActivity("musicservice")!=null){
					Intent intent=new Intent(OnlineMusicActivity.this,MusicPlayActivity.class);
					intent.putExtra("position", currentPosition);
					intent.putExtra("_ids", _ids);
					intent.putExtra("_titles", _titles);
					intent.putExtra("_artists", _artists);
					startActivityForResult(intent, PLAY_REQUEST_CODE);
					}
				}
			}

		}

	};
	
	
	private void getTypeMusicList(){
		// For musicType 2 this builds SERVER + "/LoginAction?msgType=getOnlineMusic&musicType=2".
		final String musictypeUrl=HttpUtils.SERVER + "/LoginAction?msgType=getOnlineMusic&musicType="+musicType;
		Log.d("music url", musictypeUrl);
		MainActivity.cachedThreadPool.execute(new Runnable() {
			public void run() {
				// Runs on the shared pool thread. The reply is stored in the result field and only
				// a message code crosses to the handler: 1 for a non-empty reply, 2 for an empty
				// one.
				result=new HttpUtils().getJsonContent(musictypeUrl);
				Log.d("music reesult", result);
				if(!result.equals("")){
					Message message=handler.obtainMessage();
					message.what=1;
					message.sendToTarget();
				}else{
					Message message=handler.obtainMessage();
					message.what=2;
					message.sendToTarget();
				}
			}

		});
	}
	
	/**
	 * Written by the pool thread and read by the handler after the message arrives.
	 */
	private String result;

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * activity, and its UI work runs there.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				try {
					onlineMusicBean=
							gson.fromJson(result, OnlineMusicBean.class);		
				// Only resultCode "0" builds the list; any other code leaves the screen empty
				// without a message.
				if(onlineMusicBean.getResultCode().equals("0")){
					
					onlineMusicAdapter=new OnlineMusicAdapter(
							OnlineMusicActivity.this, R.layout.onlinemusic_item, 
							onlineMusicBean.getMusicList(),musicType);
				// All three arrays are sized from the same list; five tracks give indexes 0 to 4
				// in each.
				_ids=new String[onlineMusicBean.getMusicList().size()];
				_titles=new String[onlineMusicBean.getMusicList().size()];
				_artists=new String[onlineMusicBean.getMusicList().size()];
				for(int i=0;i<onlineMusicBean.getMusicList().size();i++){
					OnlineMusicBean.OnlineMusic item=onlineMusicBean.getMusicList().get(i);
					_ids[i]=item.getMusicURL();
					_titles[i]=item.getMusicName();
					_artists[i]=item.getSingerName();
				}
					onlineListView.setAdapter(onlineMusicAdapter);
					// Restores state when the service last played this online type: it re-sends
					// the list, marks the saved row with the saved status and, for status 1, plays
					// that position again.
					if(!musicsp.getIsLocal()){
						if(musicsp.getOnlineType()==musicType){
							currentPosition=musicsp.getMusicPosition();
							if(currentPosition!=-1){
								setUpMusicService();
								onlineMusicAdapter.getItem(currentPosition).setStatus(musicsp.getMusicStatus());
								onlineMusicAdapter.setCurrentTemp(currentPosition);
								switch (musicsp.getMusicStatus()) {
								case 1:

									playButton.setVisibility(View.GONE);
									pasueButton.setVisibility(View.VISIBLE);
									playMusic(currentPosition);
									break;

								case 2:

									playButton.setVisibility(View.VISIBLE);
									pasueButton.setVisibility(View.GONE);
									break;

								case 3:

									playButton.setVisibility(View.VISIBLE);
									pasueButton.setVisibility(View.GONE);
									break;

								default:
									break;
								}
							}
						}
					}
					
				}
				} catch (Exception ex) {
	
				}
			}

			// An empty server reply only shows a short toast; the list stays unset.
			if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), "获取音乐列表失败",
						Toast.LENGTH_SHORT).show();

			}

		}

	};
	 
	
	protected BroadcastReceiver musicReceiver = new BroadcastReceiver() {

		
		public void onReceive(Context context, Intent intent) {
		
			String action = intent.getAction();

			// Row highlights follow the service only while it plays this online list, once it
			// has loaded. Title and buttons below update in all cases.
			if(!musicsp.getIsLocal() && musicsp.getOnlineType()==musicType && onlineMusicAdapter!=null){
				// Clears the previously highlighted row to status 0, takes the service's new
				// position and marks that row as 1.
				if (action.equals("com.app.update")) {
					onlineMusicAdapter.Refresh(currentPosition,0);
					currentPosition=intent.getExtras().getInt("position");
					onlineMusicAdapter.Refresh(currentPosition,1);
				}

			}
			
			// Track labels and button visibility update on every title broadcast, including local
			// playback and other online types. Only op 1 shows the pause button.
			if (action.equals("com.app.musictitle")) {
				nameTextView.setText(intent.getExtras().getString("title")
						);
				singerTextView.setText(intent.getExtras().getString("singer"));
				switch (intent.getExtras().getInt("op")) {
				case 1:

					playButton.setVisibility(View.GONE);
					pasueButton.setVisibility(View.VISIBLE);

					break;

				case 2:

					playButton.setVisibility(View.VISIBLE);
					pasueButton.setVisibility(View.GONE);
					break;

				case 3:

					playButton.setVisibility(View.VISIBLE);
					pasueButton.setVisibility(View.GONE);
					break;

				default:
					playButton.setVisibility(View.VISIBLE);
					pasueButton.setVisibility(View.GONE);
					break;
				}
			}
			
			

		}
	};
	
	/**
	 * The player returns the position it ended on and a status. The old row is reset to 0 before
	 * the new row gets that status; a missing position falls back to 0.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PLAY_REQUEST_CODE && resultCode == RESULT_OK){
			Log.d("befor currentPosition", String.valueOf(currentPosition));
			onlineMusicAdapter.Refresh(
					currentPosition, 0);
			currentPosition = data.getIntExtra("position",
					0);
			Log.d("now currentPosition", String.valueOf(currentPosition));
			int status = data.getIntExtra("status", 0);
			onlineMusicAdapter.Refresh(currentPosition,
					status);
		}    
			

	}
	
	
	/**
	 * Unregisters the receiver registered in init before the activity goes away.
	 */
	protected void onDestroy() {

		unregisterReceiver(musicReceiver);
		super.onDestroy();
	}

}
