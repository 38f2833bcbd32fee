/*
 * Exercises the music library, online list, player screen, web pages and playback service under
 * Robolectric by clicking views and sending broadcasts, then checking the views, preferences and
 * recorded intents. Library tests register Songs under the "media" authority and give each song a
 * ShadowMediaPlayer entry, so the service can prepare what the activity picks. start and
 * runService pass queued start intents to one shared ServiceController and read back its player
 * through the private "mp" field. Every click or broadcast is followed by idle, so main-looper
 * work such as receivers and posted runnables has run before anything is asserted.
 */
package com.zalvelio.superkz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.zalvelio.superkz.activity.LuntanOrVideoActivity;
import com.zalvelio.superkz.activity.MusicLibActivity;
import com.zalvelio.superkz.activity.MusicPlayActivity;
import com.zalvelio.superkz.activity.OnlineMusicActivity;
import com.zalvelio.superkz.adapter.LocalMusicAdapter;
import com.zalvelio.superkz.adapter.OnlineMusicAdapter;
import com.zalvelio.superkz.db.MusicDao;
import com.zalvelio.superkz.domain.MusicBean;
import com.zalvelio.superkz.service.MusicPlayService;
import com.zalvelio.superkz.utils.MusicSharePreference;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/**
	 * Answers every query with one row per entry in titles, whatever the URI or selection, and
	 * does nothing for every other operation. titles is static because Robolectric creates the
	 * provider instance itself, so library assigns it before registering.
	 */
	public static class Songs extends ContentProvider {
		/**
		 * query reads this with no null check, so it must be assigned before the provider is
		 * queried.
		 */
		static String[] titles;

		@Override
		public Cursor query(Uri u, String[] columns, String w, String[] a, String o) {
			// MatrixCursor takes its column names from the caller's projection, so the row values
			// below match only by position. Row i gets id 11+i, the same ids songs() registers,
			// and a 205000 ms duration, which the library shows as 03:25 (205 s is 3 min 25 s).
			MatrixCursor c = new MatrixCursor(columns);
			for (int i = 0; i < titles.length; i++) {
				// the columns MusicLibActivity asks for, in its order
				c.addRow(new Object[] { titles[i], 205000, "S" + i, "" + (11 + i), "", "/mnt/sd/" + i, "1", "", 9 });
			}
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String w, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
	}

	private Application app;
	/**
	 * Null until the first queued start intent is run, then kept for the whole test, so every
	 * later intent reaches the same service and the same MediaPlayer.
	 */
	private ServiceController<MusicPlayService> service;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Registers media info for the content URIs with ids 11 to 10+count, the same ids the Songs
	 * rows and playing() use. Each gets a 205000 ms duration and a preparation delay of 0, so
	 * ShadowMediaPlayer can open these sources when the service plays them.
	 */
	private void songs(int count) {
		for (int i = 0; i < count; i++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.withAppendedPath(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + (11 + i))), new ShadowMediaPlayer.MediaInfo(205000, 0));
		}
	}

	/**
	 * The order matters: rows are set, the provider is registered and media info is added before
	 * the activity is set up, so that its scan at startup finds the songs. With no titles the
	 * provider returns no rows, and the activity must rely on what it has stored.
	 */
	private MusicLibActivity library(String... titles) {
		Songs.titles = titles;
		// MediaStore URIs use the "media" authority, so queries on
		// MediaStore.Audio.Media.EXTERNAL_CONTENT_URI reach Songs.
		Robolectric.setupContentProvider(Songs.class, "media");
		songs(titles.length);
		return Robolectric.buildActivity(MusicLibActivity.class).setup().get();
	}

	/**
	 * Adds the service action and the app's package to the intent, starts it, then runs every
	 * queued start through runService and returns the player.
	 */
	private MediaPlayer start(Intent intent) {
		app.startService(intent.setAction("com.app.media.MUSIC_SERVICE").setPackage(app.getPackageName()));
		return runService();
	}

	/** The service playing T0 of T0, T1, T2. */
	private MediaPlayer playing() {
		// op 1 is the value the player screen sends for play (see the play-button check below).
		return playing(1);
	}

	/**
	 * Registers three songs, then starts the service with ids 11 to 13, titles T0 to T2, artists
	 * S0 to S2, position 0 and the given op. The tests use op 1 for play, 2 for pause, 3 for stop
	 * and 4 for seek. playing(-1) sends none of these.
	 */
	private MediaPlayer playing(int op) {
		songs(3);
		return start(new Intent().putExtra("_ids", new String[] { "11", "12", "13" })
				.putExtra("_titles", new String[] { "T0", "T1", "T2" })
				.putExtra("_artists", new String[] { "S0", "S1", "S2" }).putExtra("position", 0).putExtra("op", op));
	}

	private void send(String action) {
		// Clearing first means last() only finds broadcasts sent in response to this action.
		shadowOf(app).clearBroadcastIntents();
		app.sendBroadcast(new Intent(action));
		idle();
	}

	/**
	 * Scans the recorded broadcasts from newest to oldest and returns the extra from the first one
	 * whose action matches, turned into text with String.valueOf (an int 0 gives "0"). It returns
	 * null when no such broadcast was recorded.
	 */
	private String last(String action, String extra) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return String.valueOf(sent.get(i).getExtras().get(extra));
			}
		}
		return null;
	}

	private MediaPlayer runService() {
		// Idles first, so startService calls posted by a click are queued before the loop reads
		// them.
		idle();
		// Runs queued start intents one at a time and idles after each one, so the service's
		// broadcasts and player callbacks run before the next intent.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; idle()) {
			// The controller is built only from the first intent. Building one per intent would
			// create a second MusicPlayService with its own player, and the tests would lose track
			// of the first.
			service = service == null ? Robolectric.buildService(MusicPlayService.class, i).create() : service;
			service.withIntent(i).startCommand(0, 1);
		}
		// The same player object comes back on every call, so a test can keep one reference and
		// check it after later commands.
		return ReflectionHelpers.getField(service.get(), "mp");
	}

	/**
	 * Runs tasks that are already due on the main looper without moving its clock. Delayed tasks
	 * need idleFor.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Scrolls so the adapter position is laid out, then turns it into a child index by subtracting
	 * the first visible position. For example, position 4 with first visible position 2 gives
	 * child 2.
	 */
	private static View row(ListView list, int position) {
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void tap(ListView list, int position) {
		// item_click is the view inside a row whose click starts playback.
		row(list, position).findViewById(R.id.item_click).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void localLibraryScansStoresIndexesSearchesAndPlays() {
		MusicLibActivity a = library("Zoo", "3 Doors", "爱情", "éclair", "Apple");
		StringBuilder stored = new StringBuilder();
		for (MusicBean b : new MusicDao(a).getMusicList()) {
			stored.append(b.getSongname()).append(b.getHeader()).append(b.getDuration()).append(' ');
		}
		// The stored list is grouped by header and "#" comes first: "3 Doors" and "éclair" get
		// "#", 爱情 and Apple get "A", Zoo gets "Z". Each duration is the 205000 ms from Songs
		// formatted as 03:25.
		assertEquals("3 Doors#03:25 éclair#03:25 爱情A03:25 AppleA03:25 ZooZ03:25 ", stored.toString());
		ListView list = (ListView) a.findViewById(R.id.music_local_lv_music);
		LocalMusicAdapter adapter = (LocalMusicAdapter) list.getAdapter();
		// The sections are "↑" followed by the headers present, in sorted order.
		assertEquals("[↑, #, A, Z]", Arrays.toString(adapter.getSections()));
		View sidebar = a.findViewById(R.id.music_local_sb_siderbar);
		// A touch at 7/8 of the sidebar height lands in the last of the four sections, "Z", and
		// the list selection moves to Zoo.
		sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, sidebar.getHeight() * 7 / 8f, 0));
		assertEquals("Zoo", adapter.getItem(list.getSelectedItemPosition()).getSongname());

		// The search field sits in adapter row 0, so every count includes it. With an empty query
		// the count is 6: the field plus five songs.
		EditText query = (EditText) row(list, 0).findViewById(R.id.query);
		shadowOf(app).clearStartedServices();
		query.setText("z");
		// When typing narrows the list to one match, a start-service intent is sent at once whose
		// _titles hold only that song. The sidebar is hidden while a query is active.
		assertEquals("[Zoo]", Arrays.toString(shadowOf(app).getNextStartedService().getStringArrayExtra("_titles")));
		assertEquals(View.GONE, sidebar.getVisibility());
		query.setText("ap");
		assertEquals(3, adapter.getCount());
		query.setText("a");
		assertEquals(4, adapter.getCount());
		query.setText("");
		assertEquals(6, adapter.getCount());

		// Position 4 is Apple: 0 is the search row, followed by 3 Doors, éclair, 爱情, Apple and
		// Zoo.
		row(list, 4).findViewById(R.id.item_click).performClick();
		MediaPlayer mp = runService();
		assertTrue(mp.isPlaying());
		assertEquals("Apple", text(a, R.id.music_lib_tv_music_name));
		a.findViewById(R.id.music_lib_btn_pause).performClick();
		// The pause click only queues a start intent; runService delivers it before the player is
		// checked.
		runService();
		assertFalse(mp.isPlaying());
		assertEquals(View.VISIBLE, a.findViewById(R.id.music_lib_rb_pause_play).getVisibility());
		a.findViewById(R.id.music_lib_btn_next).performClick();
		runService();
		assertTrue(mp.isPlaying());
		assertEquals("Zoo", text(a, R.id.music_lib_tv_music_name));
		// A status of 1 marks the row that is playing. Apple, the row played before, goes back to
		// 0 once next moves playback to Zoo.
		assertEquals(1, adapter.getItem(5).getStatus());
		assertEquals(0, adapter.getItem(4).getStatus());
	}

	@Test
	public void librarySearchSkipsASongWithNoName() {
		// An empty title must not break filtering. Searching "a" leaves 2 rows: the search field
		// and Apple.
		ListView list = (ListView) library("", "Apple").findViewById(R.id.music_local_lv_music);
		((EditText) row(list, 0).findViewById(R.id.query)).setText("a");
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void onlineTitleClearsTheFilteredPickAfterTheSearch() {
		// The rows are 1 Apple, 2 Kiwi and 3 Zoo. Kiwi is played first, then Zoo from the filtered
		// list, where it is row 1. Once the query is cleared and an online title arrives, Zoo at
		// row 3 must no longer be marked as playing.
		ListView list = (ListView) library("Zoo", "Apple", "Kiwi").findViewById(R.id.music_local_lv_music);
		tap(list, 2);
		EditText query = (EditText) row(list, 0).findViewById(R.id.query);
		query.setText("z");
		tap(list, 1);
		query.setText("");
		onlineTitle();
		assertEquals(0, ((LocalMusicAdapter) list.getAdapter()).getItem(3).getStatus());
	}

	@Test
	public void libraryFirstTapPlaysTheRestoredRow() {
		// The first tap on a row after launch must send op 1 (play), not some other command.
		ListView list = (ListView) library("Zoo", "Apple").findViewById(R.id.music_local_lv_music);
		shadowOf(app).clearStartedServices();
		tap(list, 1);
		assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("op", 0));
	}

	@Test
	public void libraryRefinedSearchPlaysTheTappedRow() {
		// The rows are 1 Apple, 2 Zest and 3 Zoo. After "z", row 2 is Zoo. After "a", row 1 must
		// map to Apple in the narrowed list, not to a row of an earlier list.
		MusicLibActivity a = library("Zoo", "Zest", "Apple");
		ListView list = (ListView) a.findViewById(R.id.music_local_lv_music);
		tap(list, 3);
		EditText query = (EditText) row(list, 0).findViewById(R.id.query);
		query.setText("z");
		tap(list, 2);
		query.setText("a");
		tap(list, 1);
		assertEquals("Apple", text(a, R.id.music_lib_tv_music_name));
	}

	@Test
	public void libraryWithNoSongsTakesAnOnlineTitle() {
		MusicLibActivity a = library();
		onlineTitle();
		assertEquals("Online", text(a, R.id.music_lib_tv_music_name));
	}

	private void onlineTitle() {
		// Marks playback as not local, then sends the title broadcast the screens listen for, and
		// idles so the receivers run.
		new MusicSharePreference(app).setIsLocal(false);
		app.sendBroadcast(new Intent("com.app.musictitle").putExtra("title", "Online"));
		idle();
	}

	@Test
	public void libraryRelaunchRestoresTheStoredSong() {
		// The first launch scans Banana and Apple into storage. The preferences then record
		// position 1 and status 2 (paused).
		library("Banana", "Apple");
		MusicSharePreference sp = new MusicSharePreference(app);
		sp.setMusicPosition(1);
		sp.setMusicStatus(2);
		// The provider now returns no rows, so the restored title and paused state come from
		// storage alone. Stored index 1 gives Banana, and the pause status makes the resume button
		// visible.
		MusicLibActivity a = library();
		assertEquals("Banana", text(a, R.id.music_lib_tv_music_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.music_lib_rb_pause_play).getVisibility());
		new MusicDao(a).deleteAllMusic();
		// With nothing stored and nothing scanned, the empty view and a toast appear, and the
		// hasList flag is cleared.
		MusicLibActivity empty = library();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.music_local_empty).getVisibility());
		assertEquals("No music found on this device", ShadowToast.getTextOfLatestToast());
		assertFalse(sp.getHasList());
	}

	@Test
	public void onlineMusicPlaysAndTakesThePlayerResult() throws Exception {
		// Files under TestServer.MUSIC/2 are listed for musicType 2, and a "Singer - Song" file
		// name is split into singer and song.
		File dir = new File(TestServer.MUSIC, "2");
		dir.mkdirs();
		new File(dir, "MusicTest Singer - MusicTest Song.mp3").createNewFile();
		OnlineMusicActivity a = Robolectric.buildActivity(OnlineMusicActivity.class,
				new Intent().putExtra("musicType", 2)).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.onlinemusic_list);
		// The list loads off the main thread, so the test polls until an adapter is set.
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return list.getAdapter() != null;
			}
		});
		OnlineMusicAdapter adapter = (OnlineMusicAdapter) list.getAdapter();
		int p = 0;
		while (!adapter.getItem(p).getMusicName().equals("MusicTest Song")) {
			p++;
		}
		row(list, p).findViewById(R.id.listitemtext).performClick();
		// The click queues two start intents. Each row's URL goes in _ids, with spaces encoded as
		// %20. The URL is read from the first intent and the tapped position from the second.
		String url = shadowOf(app).getNextStartedService().getStringArrayExtra("_ids")[p];
		assertTrue(url, url.endsWith("/music/2/MusicTest%20Singer%20-%20MusicTest%20Song.mp3"));
		assertEquals(p, shadowOf(app).getNextStartedService().getIntExtra("position", -1));

		Robolectric.buildService(MusicPlayService.class).create();
		a.findViewById(R.id.onlinemusic_start_music_icon).performClick();
		// The start icon opens the player for a result. The test builds that screen from the same
		// intent and later passes its result back with receiveResult.
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class, open).setup().get();
		assertEquals("MusicTest Song", text(player, R.id.music_play_title));
		assertEquals("MusicTest Singer", text(player, R.id.music_play_singer));
		shadowOf(app).clearStartedServices();
		player.findViewById(R.id.music_play_play).performClick();
		assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("op", 0));
		player.findViewById(R.id.music_play_pause).performClick();
		assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("op", 0));
		player.finish();
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(player).getResultIntent());
		// The returned status 2 (paused) is written to the tapped row, and the online screen shows
		// its play button.
		assertEquals(2, adapter.getItem(p).getStatus());
		assertEquals(View.VISIBLE, a.findViewById(R.id.onlinemusic_start_music_play).getVisibility());
	}

	private OnlineMusicActivity online(int servicesType) {
		MusicSharePreference sp = new MusicSharePreference(app);
		sp.setIsLocal(false);
		sp.setOnlineType(servicesType);
		// The activity is only created, not resumed, so its list has not loaded.
		return Robolectric.buildActivity(OnlineMusicActivity.class, new Intent().putExtra("musicType", 2)).create().get();
	}

	@Test
	public void onlinePlayBeforeTheListHasLoaded() {
		// Pressing play before the list loads still sends op 1.
		online(2).findViewById(R.id.onlinemusic_start_music_play).performClick();
		assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("op", 0));
	}

	@Test
	public void onlineRowsIgnoreTheOtherListsPositions() throws Exception {
		new File(TestServer.MUSIC, "2").mkdirs();
		new File(TestServer.MUSIC, "2/A - B.mp3").createNewFile();
		// The stored online type is 1 while this screen shows type 2. An update broadcast for
		// position 0 must therefore leave this list's row 0 at status 0.
		final ListView list = (ListView) online(1).findViewById(R.id.onlinemusic_list);
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return list.getAdapter() != null;
			}
		});
		app.sendBroadcast(new Intent("com.app.update").putExtra("position", 0));
		idle();
		assertEquals(0, ((OnlineMusicAdapter) list.getAdapter()).getItem(0).getStatus());
	}

	@Test
	public void playerScreenFollowsTheServiceAndSendsItsControls() {
		MusicPlayActivity p = Robolectric.buildActivity(MusicPlayActivity.class, new Intent()
				.putExtra("_titles", new String[] { "T0", "T1" }).putExtra("_artists", new String[] { "S0", "S1" })
				.putExtra("position", 1)).setup().get();
		assertEquals("T1", text(p, R.id.music_play_title));
		// Opening the screen queues a service start with op 2.
		assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("op", 0));
		SeekBar bar = (SeekBar) p.findViewById(R.id.music_play_seekbar);
		// The duration broadcast sets the seek bar maximum and the currentTime broadcast sets its
		// progress.
		app.sendBroadcast(new Intent("com.app.duration").putExtra("duration", 60000));
		app.sendBroadcast(new Intent("com.app.currentTime").putExtra("currentTime", 1500));
		idle();
		assertEquals(60000, bar.getMax());
		assertEquals(1500, bar.getProgress());
		// The seek is sent only when tracking stops, as op 4 with the bar's progress, here 30000
		// ms.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(30000);
		drag.onStopTrackingTouch(bar);
		Intent seek = shadowOf(app).getNextStartedService();
		assertEquals(4, seek.getIntExtra("op", 0));
		assertEquals(30000, seek.getIntExtra("progress", 0));

		p.findViewById(R.id.music_play_last).performClick();
		p.findViewById(R.id.music_play_next).performClick();
		// Previous and next are broadcasts, not service starts, and are sent in click order.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.app.lastone", sent.get(sent.size() - 2).getAction());
		assertEquals("com.app.nextone", sent.get(sent.size() - 1).getAction());
		// A title broadcast updates the singer and shows the pause button. Its position becomes
		// the value returned when the screen finishes.
		app.sendBroadcast(new Intent("com.app.musictitle").putExtra("title", "T0").putExtra("singer", "S0")
				.putExtra("position", 0));
		idle();
		assertEquals("S0", text(p, R.id.music_play_singer));
		assertEquals(View.VISIBLE, p.findViewById(R.id.music_play_pause).getVisibility());

		String modes = "";
		// Each click stores a play type and shows its label. Three clicks give 1 "Repeat one", 0
		// "Shuffle" and 2 "Loop list".
		for (int i = 0; i < 3; i++) {
			p.findViewById(R.id.music_play_mode).performClick();
			modes += new MusicSharePreference(app).getPlayType() + text(p, R.id.music_play_mode);
		}
		assertEquals("1Repeat one0Shuffle2Loop list", modes);
		p.finish();
		// The result carries the last position broadcast (0) and status 1.
		assertEquals(0, shadowOf(p).getResultIntent().getIntExtra("position", -1));
		assertEquals(1, shadowOf(p).getResultIntent().getIntExtra("status", 0));
	}

	@Test
	public void forumAndVideoPagesShowTheBarWhileLoading() {
		// Without loadType the screen loads the forum page. loadType 2 loads the video page with
		// its own title.
		LuntanOrVideoActivity forum = Robolectric.buildActivity(LuntanOrVideoActivity.class).setup().get();
		WebView web = (WebView) forum.findViewById(R.id.webview);
		assertEquals("http://www.forum.example/home", shadowOf(web).getLastLoadedUrl());
		assertEquals("Forum", text(forum, R.id.tv_title));
		View bar = forum.findViewById(R.id.progressbar);
		// The progress bar stays visible below 100 and is hidden at 100.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		LuntanOrVideoActivity video = Robolectric.buildActivity(LuntanOrVideoActivity.class,
				new Intent().putExtra("loadType", 2)).setup().get();
		assertEquals("http://video.example/m/", shadowOf((WebView) video.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("Videos", text(video, R.id.tv_title));
	}

	@Test
	public void servicePlaysSeeksPausesResumesAndStops() {
		MediaPlayer mp = playing();
		assertTrue(mp.isPlaying());
		// The duration comes from the media info songs() registered for id 11.
		assertEquals("205000", last("com.app.duration", "duration"));
		Notification n = MusicPlayService.notification;
		assertEquals("T0", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("S0", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
		assertNotNull(n.contentIntent);
		start(new Intent().putExtra("op", 4).putExtra("progress", 5000));
		// Moving the clock 600 ms advances the player from the 5000 ms seek to 5600 ms, and the
		// service's timed currentTime broadcast reports that value.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("5600", last("com.app.currentTime", "currentTime"));
		start(new Intent().putExtra("op", 2));
		assertFalse(mp.isPlaying());
		assertEquals(2, new MusicSharePreference(app).getMusicStatus());
		start(new Intent().putExtra("op", 1));
		assertTrue(mp.isPlaying());
		// idle does not move the clock, so the paused position is still exactly 5600 when playback
		// resumes.
		assertEquals("resumes where it paused", 5600, mp.getCurrentPosition());
		start(new Intent().putExtra("op", 3));
		assertFalse(mp.isPlaying());
		assertEquals(0, mp.getCurrentPosition());
		// Stop rewinds to 0 and stores status 3.
		assertEquals(3, new MusicSharePreference(app).getMusicStatus());
	}

	@Test
	public void serviceReleasesThePlayerWhenDestroyed() {
		MediaPlayer mp = playing();
		start(new Intent().putExtra("op", 2));
		// After destroy, 1200 ms of clock time passes with no currentTime broadcast, so the timed
		// updates have stopped, and the player has been released to END.
		service.destroy();
		shadowOf(app).clearBroadcastIntents();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(null, last("com.app.currentTime", "currentTime"));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void serviceRestartedWithoutAnIntent() {
		// A restart with a null intent must return without throwing.
		Robolectric.buildService(MusicPlayService.class).create().get().onStartCommand(null, 0, 1);
	}

	@Test
	public void serviceSkipsBeforeAnyPlayRequest() {
		// op -1 starts the service without asking it to play. The next broadcast must still move
		// to T1 and start playback.
		MediaPlayer mp = playing(-1);
		send("com.app.nextone");
		assertEquals("T1", last("com.app.musictitle", "title"));
		assertTrue(mp.isPlaying());
	}

	@Test
	public void serviceNextFollowsThePlayTypeAndPreviousWraps() {
		MediaPlayer mp = playing();
		MusicSharePreference sp = new MusicSharePreference(app);
		// Previous from T0 wraps to the last song, T2. Next from T2 wraps to position 0, then goes
		// to 1.
		send("com.app.lastone");
		assertEquals("T2", last("com.app.musictitle", "title"));
		send("com.app.nextone");
		assertEquals("0", last("com.app.update", "position"));
		send("com.app.nextone");
		assertEquals("1", last("com.app.update", "position"));
		sp.setPlayType(1);
		shadowOf(app).clearBroadcastIntents();
		// With play type 1, finishing a song replays the same position, 1. With play type 0, next
		// may land on any of the three positions.
		shadowOf(mp).invokeCompletionListener();
		idle();
		assertEquals("1", last("com.app.update", "position"));
		assertTrue(mp.isPlaying());
		sp.setPlayType(0);
		send("com.app.nextone");
		assertTrue(last("com.app.update", "position").matches("[012]"));
		assertTrue(mp.isPlaying());
	}

	@Test
	public void servicePausesOnACall() {
		MediaPlayer mp = playing();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses playback, stores status 2 and sends a title broadcast with op "2".
		// An off-hook state also pauses playback after it has resumed.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		idle();
		assertFalse(mp.isPlaying());
		assertEquals(2, new MusicSharePreference(app).getMusicStatus());
		assertEquals("2", last("com.app.musictitle", "op"));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		start(new Intent().putExtra("op", 1));
		assertTrue(mp.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		idle();
		assertFalse(mp.isPlaying());
	}
}
