/*
 * Shows a two-page music library: an online page with two entries that open OnlineMusicActivity,
 * and a local page listing device audio, above a bar with the current title, singer and play,
 * pause and next buttons. On first run the local list is built from a MediaStore query, tagged
 * with an index letter, sorted, saved through MusicDao and read back; later runs read it straight
 * from MusicDao. Song ids, titles and artists are kept as three parallel arrays and sent with
 * startService intents for the action com.app.media.MUSIC_SERVICE, whose "op" extra is 1 for play,
 * 2 for pause and 3 for stop. Two registered broadcasts keep the bar and list rows in step, and
 * list rows are always addressed as the playlist position plus one.
 */
package com.zalvelio.superkz.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.HanziToPinyin;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.adapter.LocalMusicAdapter;
import com.zalvelio.superkz.db.MusicDao;
import com.zalvelio.superkz.domain.MusicBean;
import com.zalvelio.superkz.utils.ActivityManager;
import com.zalvelio.superkz.utils.MusicSharePreference;
import com.zalvelio.superkz.widget.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 音乐库主界面
 */
public class MusicLibActivity extends BaseActivity
{
	private ViewPager viewPager;
	/**
	 * Tabs, index and currentTabIndex keep the two tab buttons in step with the pager: page 0 is
	 * online music and page 1 is local music.
	 */
	private Button[] Tabs;
	private int currentTabIndex;
	private int index;
	private View localView, onlineView;
	private List<View> views;
	private ImageView playAlbum;
	private Button playBtn, pauseBtn, nextBtn;
	private TextView playName, playSinger, tvOnlineRock, tvOnlineRb;
	private RelativeLayout playRela, localLayout;
	private TextView localTv;

	/**
	 * Zero-based position of the current song in _ids, _titles and _artists; -1 means no song is
	 * chosen, which blocks opening the play screen.
	 */
	private int currentPosition = -1;

	/**
	 * Play, pause and stop codes; the same numbers appear as the "op" extra sent to and received
	 * from the player and as the saved music status.
	 */
	private final int STATE_PLAY = 1;
	private final int STATE_PAUSE = 2;

	private final int MUSIC_STOP = 3;

	// 音乐播放界面的请求码
	private int PLAY_REQUEST_CODE = 1;

	private MusicSharePreference musicSp;

	private ListView localListView;

	/**
	 * Saved player status read in setLocalMusic; it stays 0 if the preference holds anything other
	 * than 1, 2 or 3.
	 */
	private int status;

	private MusicDao musicDao;
	
	/**
	 * list holds the scanned or loaded songs; musicList is a second read from MusicDao that the
	 * three arrays are built from.
	 */
	private List<MusicBean> list, musicList;
	
	private LocalMusicAdapter localMusicAdapter;
	
	private Sidebar localSidebar;
	
	/**
	 * Parallel arrays where index i describes the same song; they go to the service and to the
	 * play screen, and a title broadcast can replace them.
	 */
	private String[] _ids,_titles,_artists;
	
	// 2代表点击了暂停，1代表了播放
	private int flag = 2;

	/**
	 * The layout must be set before init, since init looks up every view by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_lib);
		init();
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		// 添加该Activity到Activity管理器中，方便管理
		ActivityManager.AddActivity("musiclib", this);
		Tabs = new Button[2];
		Tabs[0] = (Button) findViewById(R.id.music_lib_btn_online_music);
		Tabs[1] = (Button) findViewById(R.id.music_lib_btn_local_music);
		viewPager = (ViewPager) findViewById(R.id.vp);
		// 设置在线音乐标题为选中状态
		Tabs[0].setSelected(true);

		playAlbum = (ImageView) findViewById(R.id.music_lib_riv_album);
		playBtn = (Button) findViewById(R.id.music_lib_rb_pause_play);
		pauseBtn = (Button) findViewById(R.id.music_lib_btn_pause);
		nextBtn = (Button) findViewById(R.id.music_lib_btn_next);
		playName = (TextView) findViewById(R.id.music_lib_tv_music_name);
		playSinger = (TextView) findViewById(R.id.music_lib_tv_singer);

		playRela = (RelativeLayout) findViewById(R.id.music_lib_rl_current_paly);
		playRela.setOnClickListener(onClickListener);
		playBtn.setOnClickListener(onClickListener);
		pauseBtn.setOnClickListener(onClickListener);
		nextBtn.setOnClickListener(onClickListener);

		// Runs after the bar's views and listeners are set, because setLocalMusic may write the
		// title and singer and toggle the buttons.
		initViewPagers();

		// 注册音乐状态改变的广播接收器
		IntentFilter musicFilter = new IntentFilter();
		// Registered after initViewPagers has created musicSp, which the handler reads on each
		// update broadcast; onDestroy unregisters it.
		musicFilter.addAction("com.app.update");
		musicFilter.addAction("com.app.musictitle");
		registerReceiver(musicReceiver, musicFilter);
	}

	/**
	 * com.app.update moves the playing mark between list rows in local mode, or asks the service
	 * to play otherwise; com.app.musictitle refreshes the bar from its extras.
	 */
	protected BroadcastReceiver musicReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("com.app.update"))
			{
				if (musicSp.getIsLocal())
				{
					// The old row is cleared to status 0 before currentPosition is overwritten;
					// e.g. moving from position 2 to 5 resets row 3 and marks row 6 with status 1.
					localMusicAdapter.Refresh(currentPosition + 1, 0);
					
					currentPosition = intent.getExtras().getInt("position");
					localMusicAdapter.Refresh(currentPosition + 1, 1);
				} else
				{
					// Outside local mode the update becomes a play request (op 1) to the music
					// service.
					Intent mintent = new Intent();
					mintent.setAction("com.app.media.MUSIC_SERVICE");
					mintent.setPackage(getPackageName());
					mintent.putExtra("op", 1);
					startService(mintent);
				}
			}
			else if (action.equals("com.app.musictitle"))
			{

				if (!musicSp.getIsLocal() && localMusicAdapter != null)
				{
					localMusicAdapter.setUpRefresh();
				}
				playName.setText(intent.getExtras().getString("title"));
				playSinger.setText(intent.getExtras().getString("singer"));
				// Falls back to 0 when the broadcast carries no position.
				currentPosition = intent.getIntExtra("position", 0);

				// The arrays are replaced only when the broadcast carries an id list, so a
				// broadcast without one keeps the current playlist.
				if (intent.getStringArrayExtra("_ids") != null)
				{
					_ids = intent.getStringArrayExtra("_ids");
					_titles = intent.getStringArrayExtra("_titles");
					_artists = intent.getStringArrayExtra("_artists");
				}
					
				// Pause and stop both show the play button; any other op leaves the buttons as
				// they were.
				switch (intent.getExtras().getInt("op"))
				{
				case STATE_PLAY:
					playBtn.setVisibility(View.GONE);
					pauseBtn.setVisibility(View.VISIBLE);
					break;
				case STATE_PAUSE:
					playBtn.setVisibility(View.VISIBLE);
					pauseBtn.setVisibility(View.GONE);
					break;
				case MUSIC_STOP:
					playBtn.setVisibility(View.VISIBLE);
					pauseBtn.setVisibility(View.GONE);
					break;
				}
			}
		}
	};

	/**
	 * Routes clicks for the bar and the two online entries by comparing the clicked view with each
	 * field, so one click matches at most one branch.
	 */
	OnClickListener onClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Opens the play screen with the whole playlist and position, but only when a song is
			// chosen and an activity is registered under "musicservice" in ActivityManager; the
			// result returns in onActivityResult.
			if (v == playRela)
			{
				// 判断播放列表是否为空，如果为空，就无法启动那播放界面
				if (currentPosition != -1 && ActivityManager.GetActivity("musicservice") != null) {
					Log.d("currentPosition", currentPosition+"");
					Intent intent = new Intent(MusicLibActivity.this, MusicPlayActivity.class);
					intent.putExtra("_ids", _ids);
					intent.putExtra("_titles", _titles);
					intent.putExtra("_artists", _artists);
					intent.putExtra("position", currentPosition);
					startActivityForResult(intent, PLAY_REQUEST_CODE);
				}

			}
			if (v == playBtn)
			{
				// In local mode play hands the current row and status 1 to the adapter's Refresh;
				// otherwise op 1 goes to the service, and only when a playlist exists.
				if (musicSp.getIsLocal())
				{
					localMusicAdapter.Refresh(currentPosition + 1, 1);
				}
				else
				// 当播放列表不为空的时候，才能播放音乐，否则不能播放该音乐
				if (_ids != null)
				{
					Intent mintent = new Intent();
					mintent.setAction("com.app.media.MUSIC_SERVICE");
					mintent.setPackage(getPackageName());
					mintent.putExtra("op", 1);
					startService(mintent);
				}
			}
			if (v == pauseBtn)
			{
				// Same split as play, with status or op 2.
				if (musicSp.getIsLocal())
				{
					localMusicAdapter.Refresh(currentPosition + 1, 2);
				}
				else
				{
					Intent mintent = new Intent();
					mintent.setAction("com.app.media.MUSIC_SERVICE");
					mintent.setPackage(getPackageName());
					mintent.putExtra("op", 2);
					startService(mintent);
				}
			}
			if (v == nextBtn)
			{
				// Next is a broadcast, not a service request, and this screen does not change
				// currentPosition itself.
				Intent intent = new Intent("com.app.nextone");
				sendBroadcast(intent);
			}
			// Both online entries open OnlineMusicActivity with the same extras, differing only in
			// musicType, 1 or 2, and pass the bar's current title and singer.
			if (v == tvOnlineRock)
			{
				Intent intent = new Intent(MusicLibActivity.this, OnlineMusicActivity.class);
				intent.putExtra("musicType", 1);
				intent.putExtra("title", playName.getText().toString());
				intent.putExtra("singer", playSinger.getText().toString());
				startActivity(intent);
			}
			if (v == tvOnlineRb)
			{
				Intent intent = new Intent(MusicLibActivity.this, OnlineMusicActivity.class);
				intent.putExtra("musicType", 2);
				intent.putExtra("title", playName.getText().toString());
				intent.putExtra("singer", playSinger.getText().toString());
				startActivity(intent);
			}
		}
	};

	/**
	 * 传递数据给音乐Service层
	 */
	public void setUpMusicService()
	{
		// Rebuilds the three arrays from musicList, then sends them with currentPosition so the
		// service gets the playlist and starting point in one intent.
		_ids = new String[musicList.size()];
		_titles = new String[musicList.size()];
		_artists = new String[musicList.size()];
		for (int i = 0; i < musicList.size(); i++)
		{
			_ids[i] = musicList.get(i).get_id();
			_titles[i] = musicList.get(i).getSongname();
			_artists[i] = musicList.get(i).getSinger();
		}
		Intent intent = new Intent();
		intent.putExtra("_ids", _ids);
		intent.putExtra("_titles", _titles);
		intent.putExtra("_artists", _artists);
		intent.putExtra("position", currentPosition);
		intent.setAction("com.app.media.MUSIC_SERVICE");
		intent.setPackage(getPackageName());
		startService(intent);
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPagers()
	{
		// The order in views fixes the tab mapping: online first at 0, local second at 1.
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		localView = inflater.inflate(R.layout.music_local, null);
		onlineView = inflater.inflate(R.layout.music_online, null);
		views.add(onlineView);
		views.add(localView);

		// 这里是本地音乐的ListView
		localListView = (ListView) localView.findViewById(R.id.music_local_lv_music);
		// The sidebar is tied to the local list view, and the adapter later gets the same sidebar.
		localSidebar = (Sidebar) localView.findViewById(R.id.music_local_sb_siderbar);
		localSidebar.setPaintColor(getResources().getColor(R.color.main_app_bg_color));
		localSidebar.setListView(localListView);
		localLayout = (RelativeLayout) localView.findViewById(R.id.music_local_list);
		localTv = (TextView) localView.findViewById(R.id.music_local_empty);

		// 以下是在线音乐的控件按钮
		tvOnlineRock = (TextView) onlineView.findViewById(R.id.music_online_tv_rock);
		tvOnlineRb = (TextView) onlineView.findViewById(R.id.music_online_tv_rb);
		
		// 获得音乐SharePrefrence对象
		musicSp = new MusicSharePreference(getApplicationContext());

		tvOnlineRock.setOnClickListener(onClickListener);
		tvOnlineRb.setOnClickListener(onClickListener);

		// setLocalMusic reads musicSp, so the preferences object must be created before this call.
		setLocalMusic();

		// The pager starts on the online page, matching the tab selected in init.
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Fills the local page and restores the last playback state; the hasList flag in
	 * MusicSharePreference picks between a MediaStore scan and the MusicDao copy.
	 */
	private void setLocalMusic()
	{
		switch (musicSp.getMusicStatus())
		{
		case 1:
			// 播放
			status = 1;
			break;
		case 2:
			// 暂停
			status = 2;
			break;
		case 3:
			// 停止
			status = 3;
			break;
		}

		list = new ArrayList<MusicBean>();
		musicDao=new MusicDao(this);
		// 判断是否已经存好音乐列表，如果没有，那么就用MediaStore扫描，否则就直接从数据库中取
		if (!musicSp.getHasList())
		{
			// The projection order fixes the numeric indexes used below: 0 title, 1 duration, 2
			// artist, 3 id, 4 display name, 5 data, 6 album id, 7 album, 8 size. Rows come sorted
			// by artist.
			Cursor cursor = getContentResolver().query(
					Media.EXTERNAL_CONTENT_URI,
					new String[] { AudioColumns.TITLE, AudioColumns.DURATION, AudioColumns.ARTIST, AudioColumns._ID,
							AudioColumns.DISPLAY_NAME, AudioColumns.DATA, AudioColumns.ALBUM_ID, AudioColumns.ALBUM, AudioColumns.SIZE },
					null, null, AudioColumns.ARTIST);
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++)
				{
					MusicBean bean = new MusicBean();
					bean.set_id(cursor.getString(3));
					bean.setSongname(cursor.getString(0));
					// The stored data path drops its first four characters.
					bean.setData(cursor.getString(5).substring(4));
					bean.setSinger(cursor.getString(2));
					// 默认为未播放
					bean.setStatus(0);
					// Duration in milliseconds becomes mm:ss text through toTime.
					bean.setDuration(toTime(cursor.getInt(1)));
					bean.setSize(cursor.getInt(8));
					bean.setAlbum(cursor.getString(7));
					bean.setDisplay_name(cursor.getString(4));
					bean.setAlbum_id(cursor.getString(6));

					// 加入list里面
					list.add(bean);
					// The cursor moves on here, but bean was fully read above, so the header code
					// below still works on the right song.
					cursor.moveToNext();
					// 设置标签 #；空的歌名，或首字没有拼音，也是 #
					if (bean.getSongname().length() == 0 || Character.isDigit(bean.getSongname().charAt(0))
							|| HanziToPinyin.getInstance().get(bean.getSongname().substring(0, 1)).isEmpty())
					{
						// Index letter is "#" for an empty name, a leading digit, or a first
						// character with no pinyin result.
						bean.setHeader("#");
					} else
					{
						// Otherwise the first letter of the first character's pinyin target,
						// upper-cased; e.g. a pinyin target "zhang" gives "Z". Any result outside
						// a to z after lower-casing falls back to "#".
						bean.setHeader(HanziToPinyin.getInstance().get(bean.getSongname().substring(0, 1)).get(0).target
								.substring(0, 1).toUpperCase());
						char header = bean.getHeader().toLowerCase().charAt(0);
						if (header < 'a' || header > 'z')
						{
							// 第一个字母，不是a-z，都设置为#
							bean.setHeader("#");
						}
					}
				}
				// 按照名字为字母表顺序排列
				Collections.sort(list, new Comparator<MusicBean>()
				{
					@Override
					public int compare(MusicBean lhs, MusicBean rhs)
					{
						// Sorts by index letter only; Collections.sort is stable, so songs with
						// the same letter keep the artist order of the query, and "#" sorts before
						// A to Z because its character code is lower.
						return lhs.getHeader().compareTo(rhs.getHeader());
					}
				});
				
				
				// The scanned list is saved and the flag set, so later launches take the MusicDao
				// branch instead of querying MediaStore again.
				musicDao.saveMusicList(list);
				// 标记已经存储了
				musicSp.setHasList(true);
				
				// The adapter and arrays use the list as read back from MusicDao, not the scanned
				// list.
				musicList = new ArrayList<MusicBean>();
				musicList=musicDao.getMusicList();
				localMusicAdapter = new LocalMusicAdapter(MusicLibActivity.this,
						R.layout.item_local_music, musicList,localSidebar);
				// 本地音乐列表不为空，就加载listview数据
				localListView.setAdapter(localMusicAdapter);
				
				
				_ids = new String[musicList.size()];
				_titles = new String[musicList.size()];
				_artists = new String[musicList.size()];
				for (int i = 0; i < musicList.size(); i++)
				{
					_ids[i] = musicList.get(i).get_id();
					_titles[i] = musicList.get(i).getSongname();
					_artists[i] = musicList.get(i).getSinger();
				}
				
				if (musicSp.getIsLocal() && list != null && list.size() != 0)
				{
					// The saved position is clamped: with 10 songs a stored 12 or 10 becomes 0,
					// while a stored 4 stays 4.
					currentPosition = musicSp.getMusicPosition();
					if (currentPosition >= list.size())
					{
						currentPosition = 0;
					}
					// The playlist and position go to the service before the row and bar are set.
					setUpMusicService();
					if (currentPosition != -1)
					{
						// Row index is position plus one; e.g. position 4 marks adapter item 5
						// with the saved status and makes it the current row.
						localMusicAdapter.getItem(currentPosition + 1).setStatus(status);
						localMusicAdapter.setCurrentTemp(currentPosition + 1);
						if (status == STATE_PLAY)
						{
							// 对播放中状态的项目进行设置
							playName.setText(_titles[currentPosition]);
							playSinger.setText(_artists[currentPosition]);
							playBtn.setVisibility(View.GONE);
							pauseBtn.setVisibility(View.VISIBLE);
							// A saved playing state resumes playback; playMusic takes the row
							// index, so it gets currentPosition + 1.
							playMusic(currentPosition + 1);
						} else if (status == STATE_PAUSE)
						{
							// 这里就是播放暂停状态的项目进行设置
							playName.setText(_titles[currentPosition]);
							playSinger.setText(_artists[currentPosition]);
							playBtn.setVisibility(View.VISIBLE);
							pauseBtn.setVisibility(View.GONE);
						} else if (status == MUSIC_STOP)
						{
							// Stop hides both buttons.
							playBtn.setVisibility(View.GONE);
							pauseBtn.setVisibility(View.GONE);
						}
						localMusicAdapter.notifyDataSetChanged();
					} else
					{
						// With no position, row 1 is reset to status 0.
						localMusicAdapter.Refresh(1, 0);
					}
				}
			} else
			{
				// No audio found: show the empty text, hide the list and stop the bar's controls
				// from taking clicks.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.music_lib_no_music),
						Toast.LENGTH_SHORT).show();
				localTv.setVisibility(View.VISIBLE);
				localLayout.setVisibility(View.GONE);
				playRela.setClickable(false);
				playBtn.setClickable(false);
				pauseBtn.setClickable(false);
				nextBtn.setClickable(false);
			}
			if (cursor != null)
				cursor.close();
		} else
		{
			// Later launches read the saved list; the adapter is built on this list, while the
			// arrays come from a second read into musicList.
			list = musicDao.getMusicList();
			if (list != null && list.size() != 0)
			{
				localMusicAdapter = new LocalMusicAdapter(MusicLibActivity.this, R.layout.item_local_music, list,localSidebar);
				// 本地音乐列表不为空，就加载listview数据
				localListView.setAdapter(localMusicAdapter);
				
				musicList = new ArrayList<MusicBean>();
				musicList=musicDao.getMusicList();
				
				_ids = new String[musicList.size()];
				_titles = new String[musicList.size()];
				_artists = new String[musicList.size()];
				for (int i = 0; i < musicList.size(); i++)
				{
					_ids[i] = musicList.get(i).get_id();
					_titles[i] = musicList.get(i).getSongname();
					_artists[i] = musicList.get(i).getSinger();
				}
				
				// Restoring runs the same steps as in the scan branch, and here stop also fills
				// the title and singer.
				if (musicSp.getIsLocal() && list != null && list.size() != 0)
				{
					currentPosition = musicSp.getMusicPosition();
					if (currentPosition >= list.size())
					{
						currentPosition = 0;
					}
					setUpMusicService();
					if (currentPosition != -1)
					{
						localMusicAdapter.getItem(currentPosition + 1).setStatus(status);
						localMusicAdapter.setCurrentTemp(currentPosition + 1);
						if (status == STATE_PLAY)
						{
							// 对播放中状态的项目进行设置
							playName.setText(_titles[currentPosition]);
							playSinger.setText(_artists[currentPosition]);
							playBtn.setVisibility(View.GONE);
							pauseBtn.setVisibility(View.VISIBLE);
							playMusic(currentPosition + 1);
						} else if (status == STATE_PAUSE)
						{
							// 这里就是播放暂停状态的项目进行设置
							playName.setText(_titles[currentPosition]);
							playSinger.setText(_artists[currentPosition]);
							playBtn.setVisibility(View.VISIBLE);
							pauseBtn.setVisibility(View.GONE);
						} else if (status == MUSIC_STOP)
						{
							playName.setText(_titles[currentPosition]);
							playSinger.setText(_artists[currentPosition]);
							playBtn.setVisibility(View.GONE);
							pauseBtn.setVisibility(View.GONE);
						}
						localMusicAdapter.notifyDataSetChanged();
					} else
					{
						localMusicAdapter.Refresh(1, 0);
					}
				}
			} else
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.music_lib_no_music),
						Toast.LENGTH_SHORT).show();
				// Clearing the flag makes the next launch scan MediaStore again instead of reusing
				// an empty saved list.
				musicSp.setHasList(false);
				localTv.setVisibility(View.VISIBLE);
				localLayout.setVisibility(View.GONE);
				playRela.setClickable(false);
				playBtn.setClickable(false);
				pauseBtn.setClickable(false);
				nextBtn.setClickable(false);
			}
		}
	}

	/**
	 * 用新的音乐列表重置播放列表，并传递给音乐Service层
	 */
	public void UpdataList(List<MusicBean> lisBeans) {
		// Replaces the playlist with the given songs and drops the current position to -1; unlike
		// setUpMusicService the intent carries no position.
		currentPosition = -1;
		_ids = new String[lisBeans.size()];
		_titles = new String[lisBeans.size()];
		_artists = new String[lisBeans.size()];
		for (int i = 0; i < lisBeans.size(); i++)
		{
			_ids[i] = lisBeans.get(i).get_id();
			_titles[i] = lisBeans.get(i).getSongname();
			_artists[i] = lisBeans.get(i).getSinger();
		}
		Intent intent = new Intent();
		intent.putExtra("_ids", _ids);
		intent.putExtra("_titles", _titles);
		intent.putExtra("_artists", _artists);
		intent.setAction("com.app.media.MUSIC_SERVICE");
		intent.setPackage(getPackageName());
		startService(intent);
	}
	
	/**
	 * 播放音乐
	 */
	public void playMusic(int position)
	{
		// position is a list row index, one above the array index; e.g. playMusic(3) sets
		// currentPosition 2 and shows _titles[2]. pauseMusic and stopMusic use the same offset.
		currentPosition = position - 1;
		playName.setText(_titles[position - 1]);
		playSinger.setText(_artists[position - 1]);
		playBtn.setVisibility(View.GONE);
		pauseBtn.setVisibility(View.VISIBLE);
		// flag records the last command from this screen: 1 after play, 2 after pause.
		flag = 1;
		Intent intent = new Intent();
		intent.setAction("com.app.media.MUSIC_SERVICE");
		intent.setPackage(getPackageName());
		// 表示播放
		intent.putExtra("op", 1);
		intent.putExtra("position", currentPosition);
		startService(intent);
	}

	/**
	 * 暂停音乐
	 */
	public void pauseMusic(int position)
	{
		currentPosition = position - 1;
		playName.setText(_titles[position - 1]);
		playSinger.setText(_artists[position - 1]);
		playBtn.setVisibility(View.VISIBLE);
		pauseBtn.setVisibility(View.GONE);
		flag = 2;
		Intent intent = new Intent();
		intent.setAction("com.app.media.MUSIC_SERVICE");
		intent.setPackage(getPackageName());
		// 表示暂停
		intent.putExtra("op", 2);
		// Pause and stop send only the op code, no position.
		startService(intent);
	}

	/**
	 * 停止音乐
	 */
	public void stopMusic(int position)
	{
		currentPosition = position - 1;
		playName.setText(_titles[currentPosition]);
		playSinger.setText(_artists[currentPosition]);
		playBtn.setVisibility(View.VISIBLE);
		pauseBtn.setVisibility(View.GONE);
		Intent intent = new Intent();
		intent.setAction("com.app.media.MUSIC_SERVICE");
		intent.setPackage(getPackageName());
		// 表示停止
		intent.putExtra("op", 3);
		startService(intent);
	}
	
	/**
	 * 标签点击事件
	 */
	public void onTabClicked(View view)
	{
		// The back button finishes the activity; either tab id picks the page, and any other id
		// leaves index unchanged.
		switch (view.getId())
		{
		case R.id.music_lib_iv_music_lib_back:
			finish();
			break;
		case R.id.music_lib_btn_online_music:
			index = 0;
			break;
		case R.id.music_lib_btn_local_music:
			index = 1;
			break;

		}
		// The pager moves only on a real change; the tab highlight is then reset, which also
		// covers a click on the already selected tab.
		if (currentTabIndex != index)
		{
			viewPager.setCurrentItem(index);
		}
		Tabs[currentTabIndex].setSelected(false);
		Tabs[index].setSelected(true);
		currentTabIndex = index;
	}

	/**
	 * 把歌曲的毫秒数转换为时间
	 */
	public String toTime(int time)
	{
		// 把歌曲的毫秒数转换为时间
		int mTime = time / 1000;
		// Worked example: 245000 ms is 245 s, giving 4 minutes and 5 seconds, shown as "04:05".
		int minute = mTime / 60;
		int second = mTime % 60;
		// Minutes wrap at 60, so hours are dropped: 3725000 ms is 62 minutes and 5 seconds, shown
		// as "02:05".
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * 监听ViewPager滑动事件
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener
	{
		@Override
		public void onPageSelected(int position)
		{
			// Keeps the tab highlight in step when the user swipes instead of tapping a tab.
			switch (position)
			{
			case 0:
				index = 0;
				break;
			case 1:
				index = 1;
				break;
			}
			Tabs[currentTabIndex].setSelected(false);
			Tabs[index].setSelected(true);
			currentTabIndex = index;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

	}

	/**
	 * 为ViewPager设置adapter
	 */
	public class MyViewPagerAdapter extends PagerAdapter
	{
		/**
		 * The page views are created once in initViewPagers and reused; the adapter only adds and
		 * removes them.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> myListViews)
		{
			this.mListViews = myListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount()
		{
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handled only for the play screen's OK result while the local tab is shown and local mode
		// is on.
		if (requestCode == PLAY_REQUEST_CODE && resultCode == RESULT_OK && currentTabIndex == 1 && musicSp.getIsLocal())
		{
			// The old row is cleared first, using the old position plus one.
			localMusicAdapter.Refresh(currentPosition + 1, 0);
			// currentPosition is stored here already shifted by one and passed as is to Refresh,
			// together with the returned status, which defaults to 0.
			currentPosition = data.getIntExtra("position", 0) + 1;
			Log.d("onactivity currentPosition", currentPosition+"");
			int status = data.getIntExtra("status", 0);
			localMusicAdapter.Refresh(currentPosition, status);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with registerReceiver in init.
		unregisterReceiver(musicReceiver);
		super.onDestroy();
	}

}
