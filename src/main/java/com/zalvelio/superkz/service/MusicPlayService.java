/*
 * Plays a song list in a background service from one MediaPlayer, using local media-store entries
 * or streamed addresses. It is driven by start intents, widget broadcasts, phone-call state
 * changes and track completion. onStart stores the list arrays and selected index, loads the
 * source, then applies an op code (1 play, 2 pause, 3 stop, 4 seek) and broadcasts title, position
 * and duration. nextOne and lastOne pick a new index, reload the source and restart playback. A
 * Handler loop broadcasts progress every 600 ms. The player, list arrays, position and current
 * title/artist are shared by every path, and a source must be prepared before play starts it.
 */
package com.zalvelio.superkz.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zalvelio.superkz.R;
import com.zalvelio.superkz.activity.MusicPlayActivity;
import com.zalvelio.superkz.utils.ActivityManager;
import com.zalvelio.superkz.utils.MusicSharePreference;

import java.io.IOException;

/**
 * Registers itself on the player in onCreate as buffering and completion listener, so a finished
 * track moves on through nextOne.
 */
public class MusicPlayService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener  {

	/**
	 * Every startForeground call uses this id, so each new notification replaces the previous one.
	 */
	private int noticetion_id = 10;
	private MediaPlayer mp = null;
	private Uri uri = null;
	/**
	 * Id of the song now loaded; onStart compares it with _id and skips reloading for the same
	 * song unless the length extra is 1.
	 */
	private String id = "10000";                                  // 歌曲编号
	private int currentTime;                                      //当前播放进度
	private int duration;                                         //播放长度
	private Handler handler = null;
	/**
	 * Index into the three parallel arrays; the call listener and onStart treat -1 as no
	 * selection.
	 */
	private int position;                                         //播放歌曲在列表中的位置
	/**
	 * Both play and pause set it to 1.
	 */
	private int flag;                                             //为1时定时发送当前播放进度
	public static Notification notification;                      //状态栏通知
	/**
	 * _ids, _titles and _artists are parallel: the same index describes one song.
	 */
	private String[] _ids;                                        // 歌曲id
	private String[] _titles;                                     // 歌曲的名称
	private String[] _artists;                                    // 歌手
	/**
	 * The song chosen by the latest request or track change; nextOne and lastOne copy the id into
	 * both id and _id.
	 */
	private String _id;
	private String _title;
	private String _artist;
	private MusicSharePreference musicSp;
	/**
	 * Previous call state; the listener acts on transitions, so it needs the state from before the
	 * change.
	 */
	private int oldstate = 0;
	
	@Override
	public void onCreate() {
		Log.d("onCreate","onCreate");
		super.onCreate();
		// Registered under "musicservice" and removed under the same key in onDestroy.
		ActivityManager.AddActivity("musicservice", MusicPlayService.this);
		if (mp != null) {
			mp.reset();
			mp.release();
			mp = null;
		}
		musicSp =new MusicSharePreference(getApplicationContext());
		mp = new MediaPlayer();
		// Buffering percentages and track ends come back to this service's own callbacks.
		mp.setOnBufferingUpdateListener(this);
		mp.setOnCompletionListener(this);
		// 注册一个电话监听器
        TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Paired with the LISTEN_NONE call in onDestroy.
        tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
     // AppWidget 的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.app.playmusic");       // 播放暂停键的响应
        filter.addAction("com.app.nextone");       // 下一首 的响应
        filter.addAction("com.app.lastone");        // 上一首 的响应
        filter.addAction("com.app.startapp");
        // onDestroy unregisters this receiver, so the register and unregister calls must stay
        // paired.
        registerReceiver(appWidgetReceiver, filter);
	}
	// 定义一个电话状态监听器，电话状态变化时暂停播放
		protected PhoneStateListener mPhoneStateListener = new PhoneStateListener() { // 如果用户当前在播放歌曲，暂停播放。
			// Pauses on three transitions: idle to ringing (incoming call), idle to offhook
			// (outgoing call) and offhook to ringing (a second call). Offhook to idle does
			// nothing, so playback does not resume when a call ends. Status 2 is stored and op 2
			// broadcast so the activity shows the paused state.
			public void onCallStateChanged(int state,String incomingNumber) {
				if (oldstate == TelephonyManager.CALL_STATE_OFFHOOK
						&& state == TelephonyManager.CALL_STATE_RINGING) {

					// Only pauses if something is selected and actually playing, so repeated call
					// events do not send duplicate broadcasts.
					if (position != -1 && mp.isPlaying()) {
						pause();
						musicSp.setMusicPosition(position);
						musicSp.setMusicStatus(2);
						Intent intent = new Intent("com.app.musictitle");       //发送一个广播给activity关于它的一些信息
						intent.putExtra("title", _title );
						intent.putExtra("singer",_artist);
						intent.putExtra("position",position);
						intent.putExtra("op", 2);
						intent.putExtra("_ids", _ids);
						intent.putExtra("_titles", _titles);
						intent.putExtra("_artists", _artists);
						sendBroadcast(intent);
					}
				} else if (oldstate == TelephonyManager.CALL_STATE_IDLE
						&& state == TelephonyManager.CALL_STATE_OFFHOOK) {
					if (position != -1 && mp.isPlaying()) {
						pause();
						musicSp.setMusicPosition(position);
						musicSp.setMusicStatus(2);
						Intent intent = new Intent("com.app.musictitle");       //发送一个广播给activity关于它的一些信息
						intent.putExtra("title", _title );
						intent.putExtra("singer",_artist);
						intent.putExtra("position",position);
						intent.putExtra("op", 2);
						intent.putExtra("_ids", _ids);
						intent.putExtra("_titles", _titles);
						intent.putExtra("_artists", _artists);
						sendBroadcast(intent);
					}
				} else if (oldstate == TelephonyManager.CALL_STATE_OFFHOOK
						&& state == TelephonyManager.CALL_STATE_IDLE) { 
				} else if (oldstate == TelephonyManager.CALL_STATE_IDLE
						&& state == TelephonyManager.CALL_STATE_RINGING) {
					if (position != -1 && mp.isPlaying()) {
						pause();
						musicSp.setMusicPosition(position);
						musicSp.setMusicStatus(2);
						Intent intent = new Intent("com.app.musictitle");       //发送一个广播给activity关于它的一些信息
						intent.putExtra("title", _title );
						intent.putExtra("singer",_artist);
						intent.putExtra("position",position);
						intent.putExtra("op", 2);
						intent.putExtra("_ids", _ids);
						intent.putExtra("_titles", _titles);
						intent.putExtra("_artists", _artists);
						sendBroadcast(intent);
					}
				}
				// Must run after the checks above, since they compare against the state from
				// before this change.
				oldstate = state;
			}

		};

		@Override
		public void onStart(Intent intent, int startid) {
			super.onStart(intent, startid);
			// 启动时传来的歌曲列表中所有歌曲的id号、标题、歌手，以及点击的是列表里的第几首
			Log.d("onStart","onStart");
			// 系统重启被杀掉的服务时 intent 为 null，没有请求要处理
			if (intent == null)
				return;
			// The arrays are replaced only when _ids is sent, so a control-only intent, for
			// example op 2, keeps the current list.
			if (intent.getStringArrayExtra("_ids") != null) {
				_ids = intent.getStringArrayExtra("_ids");
				_titles = intent.getStringArrayExtra("_titles");
				_artists = intent.getStringArrayExtra("_artists");
			}
			// A missing position extra keeps the current index and the current title and artist.
			int pos = intent.getIntExtra("position", -1);
			if (pos != -1) {
				position = pos;
				_id = _ids[position];
				_title=_titles[position];
				_artist=_artists[position];
			}
			final int len = intent.getIntExtra("length", -1);
			// The stored local flag chooses media-store ids or stream addresses; nextOne and
			// lastOne make the same choice.
			if (musicSp.getIsLocal()) {
				if (_id != null) {
					if (!id.equals(_id)) {
						id = _id;
						// For example, _id "42" yields the external audio content URI with "/42"
						// appended.
						uri = Uri.withAppendedPath(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""
										+ _id);
						try {
							mp.reset();
							mp.setDataSource(MusicPlayService.this, uri);// 根据uri找到歌曲，并保存在数据流mp中
							// Local songs are prepared synchronously here, so the getDuration call
							// just below reads the real length.
							mp.prepare();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}else if(len==1){
						//	再次点击相同的歌曲，需要更新试听时间
						try {
							mp.reset();
							mp.setDataSource(MusicPlayService.this, uri);// 根据uri找到歌曲，并保存在数据流mp中
							mp.prepare();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					Intent durationIntent=new Intent();
					durationIntent.setAction("com.app.duration");
					// Sent in milliseconds, the same unit as the currentTime and progress values.
					duration=mp.getDuration();//获得歌曲时长 毫秒
		    		durationIntent.putExtra("duration", duration);//广播歌曲时长
					sendBroadcast(durationIntent);
				}
			} else {
				if (_id != null) {
					if (!id.equals(_id)) {
						id = _id;
						// For streamed songs the entries in _ids hold the address itself. The source
						// is set here on the calling thread (this does not wait for the network);
						// prepare waits for op 1 in setup.
						try {
							mp.reset();
							mp.setDataSource(_ids[position]);// 根据地址找到歌曲，并保存在数据流mp中
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else if (len == 1) {
						// 再次点击相同的歌曲，需要更新试听时间
						try {
							String url = _ids[position];
							Log.d("url", url);
							mp.reset();
							mp.setDataSource(url);// 根据地址找到歌曲，并保存在数据流mp中
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							Toast.makeText(getApplicationContext(),
									"io error", Toast.LENGTH_SHORT)
									.show();
							e.printStackTrace();
						}

					}
					Intent durationIntent=new Intent();
					durationIntent.setAction("com.app.duration");
					// Before op 1 prepares a new source getDuration can throw here; the duration
					// broadcast is then skipped.
					try {
					duration=mp.getDuration();//获得歌曲时长 毫秒
		    		durationIntent.putExtra("duration", duration);//广播歌曲时长
					sendBroadcast(durationIntent);
					} catch (Exception e) {
					}
				}
			}
			
			// -1 means no operation; it is still written as the music status on the next line.
			int op = intent.getIntExtra("op", -1);// 获取当前的播放操作：播放、暂停、停止、跳转进度
			musicSp.setMusicStatus(op);
			if (op != -1) {
				switch (op) {
				case 1:
					// A play request while already playing is ignored, so the song does not
					// restart. Otherwise setup prepares the source, init creates the progress
					// handler, and play starts the player.
					if(!mp.isPlaying()){
					setup();
					init();
					play();
					}
					break;
				case 2:
					if (mp.isPlaying())
						pause();
					break;
				case 3:
					stop();
					break;
				case 4:
					// Milliseconds, passed straight to seekTo.
					currentTime = intent.getExtras().getInt("progress");
					mp.seekTo(currentTime);
					break;
				default:
					break;
				}
				// Rebuilt for every recognised op value, stop included, so the foreground
				// notification stays current.
				ShowNotifcation();// 在状态栏显示歌曲名称和歌手
			}
			// 广播当前歌曲在列表中的位置
			if (position != -1) {
				// Stored so the selection survives in preferences; the list and title broadcasts
				// let the activity and widget highlight it.
				musicSp.setMusicPosition(position);
				Intent intentList = new Intent();
				intentList.setAction("com.app.list");
				intentList.putExtra("position", position);
				sendBroadcast(intentList);
				
				Intent titleIntent =new Intent("com.app.musictitle");       //发送一个广播给activity关于它的一些信息
				titleIntent.putExtra("title", _title );
				titleIntent.putExtra("singer",_artist);
				titleIntent.putExtra("position",position);
				titleIntent.putExtra("op", op);
				titleIntent.putExtra("_ids", _ids);
				titleIntent.putExtra("_titles", _titles);
				titleIntent.putExtra("_artists", _artists);
				sendBroadcast(titleIntent);
				Intent receiverintent = new Intent(
						"com.app.play");
				sendBroadcast(receiverintent);
			}

		}

		/**
		 * Creates the progress Handler only once. Message 1 reads the player position, broadcasts
		 * it, and posts itself again after 600 ms. onPrepared in setup and nextSetUp starts the
		 * loop, and removeMessages(1) in nextOne, lastOne, stop and onDestroy ends it.
		 */
		private void init() {
			final Intent intent = new Intent();
			intent.setAction("com.app.currentTime");
			if (handler == null) {
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							if (flag == 1) {
								// The same Intent object is reused on every tick; only its
								// currentTime extra is overwritten.
								currentTime = mp.getCurrentPosition();
								intent.putExtra("currentTime", currentTime);
								sendBroadcast(intent);
							}
							// Re-posts even when flag is not 1, so the loop keeps running until a
							// removeMessages(1) call.
							handler.sendEmptyMessageDelayed(1, 600);
						}
					}
				};
			}
		}

		private void setup() {
			Log.d("setup","setup");
			try {
				// For local songs onStart has already prepared the player, and MediaPlayer only
				// allows prepare from the initialized or stopped state, so stop() comes first; stop
				// loses the position, so a paused song is sought back to it after prepare.
				// Streamed songs only had a source set, so they are prepared here directly on the
				// calling thread.
				if (!mp.isPlaying()) {
					if (musicSp.getIsLocal()) {
						int paused = mp.getCurrentPosition();
						mp.stop();
						mp.prepare();
						mp.seekTo(paused);
					} else
						mp.prepare();
				}
				// The listener starts the progress loop by sending message 1 to the handler that
				// init creates.
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.d("sendcurrentTime","sendcurrentTime");
						handler.sendEmptyMessage(1);// 更改进度条
					}
				});
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Unlike setup, there is no stop/seek step: nextOne and lastOne have just reset the player
		 * and set a new source, so prepare is allowed directly.
		 */
		private void nextSetUp() {  //切换歌曲后进行的设置
			try {
				if (!mp.isPlaying()) {
					mp.prepare();
				}
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.d("sendcurrentTime","sendcurrentTime");
						handler.sendEmptyMessage(1);// 更改进度条
					}
				});
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Puts the list and index into the tap intent so MusicPlayActivity reopens on the current
		 * song. FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an existing
		 * PendingIntent, so a tap always carries the latest list.
		 */
		private void ShowNotifcation() { // 状态栏显示
			notification = new Notification();
			notification.icon = R.drawable.icon;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			/* Notification.FLAG_AUTO_CANCEL 该通知能被状态栏的清除按钮给清除掉
			 * Notification.FLAG_NO_CLEAR 该通知不能被状态栏的清除按钮给清除掉 Notification.FLAG_ONGOING_EVENT
			 * 通知放置在正在运行 Notification.FLAG_INSISTENT 是否一直进行，比如音乐一直播放，知道用户响应 */
			notification.flags |= Notification.FLAG_INSISTENT;
			notification.when = System.currentTimeMillis();
			notification.tickerText = _title;
			notification.tickerText = _artist ;
			Intent intent = new Intent(getApplicationContext(),
					MusicPlayActivity.class);// 状态栏点击是运行的activity
			
			intent.putExtra("_ids", _ids);
			intent.putExtra("_titles", _titles);
			intent.putExtra("_artists", _artists);
			intent.putExtra("position", position);          //点击状态栏回到当前正在播放的位置

			PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);// 状态栏点击后重新回到activity

			Notification.Builder.recoverBuilder(getApplicationContext(), notification).setContentTitle(_title).setContentText(_artist).setContentIntent(pIntent).build();
			// Keeps the service in the foreground while the notification is shown; onDestroy
			// removes it with stopForeground(true).
			startForeground(noticetion_id, notification);
		}

		private void play() {
			if (mp != null)
				mp.start();
			flag = 1;
		}

		private void pause() {
			if (mp != null)
				mp.pause();
			flag = 1;
		}

		/**
		 * Picks the next index from the stored play type. Type 1, or a one-song list, repeats the
		 * same index. Type 2 wraps, so with 5 songs index 4 becomes 0 and index 2 becomes 3. Type
		 * 0 picks a random index. Any other type keeps the index but still reloads the song. It
		 * then loads the source, prepares, plays and broadcasts list, update and title intents.
		 */
		private void nextOne() { // 下一首
			if (_ids == null)
				return;   //列表不存在         
			if (_ids.length == 1 || musicSp.getPlayType()==1) {   //单曲循环
				position = position;
			}else if (musicSp.getPlayType()==2) {   //列表循环
				if (position == _ids.length - 1) {
					position = 0;
				} else if (position < _ids.length - 1) {
					position = position + 1;
				}
			}else if(musicSp.getPlayType()==0){   //随机播放
				int randomPosition =getRandomPostion();
				if(randomPosition==-1){
					stop();
				return ;
				}else{
					position =randomPosition;
				}
			} 
			// Stops the old track's sound before its source is replaced.
			pause();
			id = _ids[position];
			_title=_titles[position];
			_artist=_artists[position];
			_id = id;
			ShowNotifcation();
			if (musicSp.getIsLocal()) {
				uri = Uri.withAppendedPath(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""
								+ _ids[position]);
				try {
					mp.reset();
					mp.setDataSource(MusicPlayService.this, uri);// 根据uri找到歌曲，并保存在数据流mp中
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mp.reset();
				try {
					mp.setDataSource(_ids[position]);// 根据地址找到歌曲，并保存在数据流mp中
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Drops the pending progress tick so only one loop runs after the new prepare posts
			// message 1 again.
			if (handler != null)
				handler.removeMessages(1);
			nextSetUp();
			init();
			play();
			Intent intentList = new Intent();
			intentList.setAction("com.app.list");
			intentList.putExtra("position", position);
			sendBroadcast(intentList);
			Intent intentUpdate = new Intent();
			intentUpdate.setAction("com.app.update");
			intentUpdate.putExtra("position", position);
			sendBroadcast(intentUpdate);
			Intent intent =new Intent("com.app.musictitle");       //发送一个广播给activity关于它的一些信息
			intent.putExtra("title", _title );
			intent.putExtra("singer",_artist);
			intent.putExtra("_ids", _ids);
			intent.putExtra("position", position);
			intent.putExtra("_titles", _titles);
			intent.putExtra("_artists", _artists);
			sendBroadcast(intent);
		}

		/**
		 * Always wraps backwards, whatever the play type: with 5 songs index 0 becomes 4 and index
		 * 3 becomes 2. The reload and broadcasts then follow the same steps as nextOne.
		 */
		private void lastOne() { // 上一首
			if (_ids == null)
				return;
			if (_ids.length == 1) {     
				position = position;
			} else if (position == 0) {
				position = _ids.length - 1;
			} else if (position > 0) {
				position = position - 1;
			}
			pause();
			id = _ids[position];
			_title=_titles[position];
			_artist=_artists[position];
			_id = id;
			ShowNotifcation();
			if (musicSp.getIsLocal()) {
				uri = Uri.withAppendedPath(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""
								+ _ids[position]);
				try {
					mp.reset();
					mp.setDataSource(MusicPlayService.this, uri);// 根据uri找到歌曲，并保存在数据流mp中
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					mp.reset();
					mp.setDataSource(_ids[position]);// 根据地址找到歌曲，并保存在数据流mp中
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), "io error",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			if (handler != null)
				handler.removeMessages(1);
			nextSetUp();
			init();
			play();
			Intent intentList = new Intent();
			intentList.setAction("com.app.list");
			intentList.putExtra("position", position);
			sendBroadcast(intentList);
			Intent intentUpdate = new Intent();
			intentUpdate.setAction("com.app.update");
			intentUpdate.putExtra("position", position);
			sendBroadcast(intentUpdate);
			Intent intent =new Intent("com.app.musictitle");       //发送一个广播给activity关于它的一些信息
			intent.putExtra("title", _title );
			intent.putExtra("singer",_artist);
			intent.putExtra("_ids", _ids);
			intent.putExtra("position", position);
			intent.putExtra("_titles", _titles);
			intent.putExtra("_artists", _artists);
			sendBroadcast(intent);
		}

		/**
		 * Stopping, then preparing and seeking to 0, leaves the player prepared at the start, so a
		 * later play works without reloading the source. It also ends the progress loop.
		 */
		private void stop() {
			if (mp != null) {
				mp.stop();
				try {
					mp.prepare();
					mp.seekTo(0);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (handler != null)
					handler.removeMessages(1);
			}

		}

		@Override
		public IBinder onBind(Intent intent) {
			// No binding is offered; the service is controlled only through start intents and
			// broadcasts.
			return null;
		}

		@Override
		public void onDestroy() {
			// Stops the progress loop before the player is released, so no tick reads a released
			// player. Status 3 is stored so the stopped state persists.
			if (mp != null&&mp.isPlaying()&&_ids!=null) {
				stop();
			}
			if (handler != null)
				handler.removeMessages(1);
			if (mp != null)
				mp.release();
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			stopForeground(true);
			ActivityManager.RemoveActivity("musicservice");
			musicSp.setMusicStatus(3);
			unregisterReceiver(appWidgetReceiver);
			super.onDestroy();
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			Intent intent = new Intent("com.music.buffupdate");
			intent.putExtra("percent", percent);
			sendBroadcast(intent);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			nextOne();   //歌曲播放完毕，播放下一首
			
		}
		
		private int getRandomPostion() {            //获取随机数
			// For example, with 5 songs Math.random() lies in [0, 1); times 5 and truncated gives
			// 0 to 4.
			int n = (int) (Math.random() * _ids.length);
			Log.d("随机数", n+"");
			return n;
		}
		
		// AppWidget 的接受广播
		protected BroadcastReceiver appWidgetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {                    //接受来自AppWidget的播放 暂停 上一首 下一首 的消息
				// Toggles on the live player state and tells listeners which state now applies.
				if (intent.getAction().equals("com.app.playmusic")) {
					if (mp.isPlaying()) {
						pause();
						Intent intentPlay = new Intent("com.app.pause");
						sendBroadcast(intentPlay);
					} else {
						play();
						Intent intentPlay = new Intent("com.app.play");
						sendBroadcast(intentPlay);
					}
				} else if (intent.getAction().equals("com.app.nextone")) {          //点击了下一首
					Log.d("next","nextOne");
					nextOne();
					Intent intentPlay = new Intent("com.app.play");
					sendBroadcast(intentPlay);
				} else if (intent.getAction().equals("com.app.lastone")) {          //点击了上一首
					lastOne();
					Intent intentPlay = new Intent("com.app.play");
					sendBroadcast(intentPlay);
				}else if(intent.getAction().equals("com.app.startapp")){
					Intent in = new Intent("com.app.musictitle");       //发送一个广播给activity关于它的一些信息
					in.putExtra("title", _title );
					sendBroadcast(in);
				}
			}
		};
}
