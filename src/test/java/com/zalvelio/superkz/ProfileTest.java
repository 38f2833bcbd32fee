/*
 * Tests the profile, menu, birthday picker, language, update-check and exit-group screens, using
 * static helpers from AccountTest. signedIn writes the current user and profile preferences before
 * MainActivity is built, so the activity shows them at startup. Server-backed steps finish off the
 * main thread, so the tests wait with TestServer.waitFor or waitToast before asserting.
 */
package com.zalvelio.superkz;

import static com.zalvelio.superkz.AccountTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvelio.superkz.activity.*;
import com.zalvelio.superkz.utils.CHexConver;
import com.zalvelio.superkz.utils.MusicSharePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	private static MainActivity signedIn(String user) {
		DemoApplication.getInstance().setUserName(user);
		MusicSharePreference sp = new MusicSharePreference(DemoApplication.getInstance());
		sp.setFamilyName("Dana");
		sp.setSex("1");
		sp.setAge("1985-4-30");
		sp.setJob("teacher");
		sp.setAddress("Astana");
		return build(MainActivity.class, null);
	}

	private static String profile(MainActivity m) {
		return text(m, R.id.tv_familyname) + " " + text(m, R.id.tv_age) + " " + text(m, R.id.tv_sex) + " "
				+ text(m, R.id.tv_job) + " " + text(m, R.id.tv_livePlace) + " " + text(m, R.id.user_name);
	}

	@Test
	public void mainShowsProfileAndMenuOpensScreens() {
		MainActivity m = signedIn("77713000001");
		// Sex "1" is shown as "Female". The user_name view shows the family name, not the account
		// name.
		assertEquals("Dana 1985-4-30 Female teacher Astana Dana", profile(m));
		// entries and screens are parallel arrays. Entry 2 passes the account as "username", and
		// entry 6 opens the web screen with loadType 1.
		int[] entries = { R.id.layout_settings, R.id.rl_tv_manager, R.id.iv_userheader, R.id.layout1, R.id.layout2,
				R.id.layout3, R.id.layout4, R.id.main_new_friends };
		Class<?>[] screens = { SettingsActivity.class, ManagerInfoActivity.class, HisCircleActivity.class,
				CircleFriendActivity.class, MusicLibActivity.class, NearByActivity.class, LuntanOrVideoActivity.class,
				NewFriendsMsgActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(m, entries[i]);
			Intent started = shadowOf(m).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (i == 2) {
				assertEquals("77713000001", started.getStringExtra("username"));
			}
			if (i == 6) {
				assertEquals(1, started.getIntExtra("loadType", 0));
			}
		}
	}

	@Test
	public void editProfileSendsAndMainRedraws() throws Exception {
		// The account is registered on the server first, with its family name hex-encoded, so that
		// saving the profile has a record to update.
		post("msgType", "register", "userName", "77713000002", "password", "pw", "familyName", CHexConver.str2HexStr("Dana"));
		MainActivity m = signedIn("77713000002");
		final ManagerInfoActivity e = build(ManagerInfoActivity.class, null);
		type(e, R.id.eManagerJob, "pilot");
		type(e, R.id.eManagerAddr, "Shymkent");
		click(e, R.id.lManagerSave);
		waitToast("Success");
		assertTrue(e.isFinishing());
		assertEquals("Dana 1985-4-30 Female pilot Shymkent Dana", profile(m));
		String reply = post("msgType", "login", "userName", "77713000002", "password", "pw");
		// The login reply must hold the saved job and place, with the sex unchanged at "1".
		assertTrue(reply, reply.contains("\"occupation\":\"pilot\",\"sex\":\"1\"") && reply.contains("\"livePlace\":\"Shymkent\""));
	}

	@Test
	public void birthdayDayListsFollowMonthAndLeapYear() {
		// 1900 is not a leap year (it divides by 100 but not by 400), so February offers only 28
		// days.
		new MusicSharePreference(DemoApplication.getInstance()).setAge("1900-2-10");
		ManagerInfoActivity e = build(ManagerInfoActivity.class, null);
		pick(e.findViewById(R.id.tManagerDay), -1);
		assertEquals("28", text(e, R.id.tManagerDay));
		RegisterThrActivity r = build(RegisterThrActivity.class, null);
		// Each date is the expected last day for its year and month: leap 2000 and 2024, non-leap
		// 2023, a 30-day month and a 31-day month. The edit screen and the registration screen are
		// checked against each other's results.
		for (String date : new String[] { "2000-2-29", "2024-2-29", "2023-2-28", "2023-4-30", "2023-12-31" }) {
			String[] p = date.split("-");
			assertEquals(date, lastDay(e, new int[] { R.id.tManagerYear, R.id.tManagerMoon, R.id.tManagerDay }, R.array.manager_year_items, p[0], p[1]));
			assertEquals(date, lastDay(r, new int[] { R.id.regester_thr_year_texv, R.id.regester_thr_moon_texv, R.id.regester_thr_day_texv }, R.array.web_year_arr, p[0], p[1]));
		}
	}

	/** Picks year and month, then the last day the day list offers. */
	private static String lastDay(Activity a, int[] ids, int years, String year, String month) {
		// The year is picked by its index in the year array resource, and the month index is the
		// month number minus 1.
		pick(a.findViewById(ids[0]), Arrays.asList(a.getResources().getStringArray(years)).indexOf(year));
		pick(a.findViewById(ids[1]), Integer.parseInt(month) - 1);
		pick(a.findViewById(ids[2]), -1);
		return text(a, ids[0]) + "-" + text(a, ids[1]) + "-" + text(a, ids[2]);
	}

	@Test
	public void languageSaveRestartsIntoMainUnlessAlreadyShown() throws Exception {
		LanguageSelectActivity l = build(LanguageSelectActivity.class, null);
		// With no MainActivity shown, saving a language opens the login screen in that language.
		click(l, R.id.rl_ru);
		click(l, R.id.tv_save_language);
		assertEquals("Войти", text(next(l, LoginActivity.class), R.id.login_submit));
		DemoApplication.getInstance().setUserName("77713000003");
		MainActivity old = build(MainActivity.class, null);
		l = build(LanguageSelectActivity.class, null);
		click(l, R.id.rl_ru);
		click(l, R.id.tv_save_language);
		// Saving the language already shown only shows a toast and leaves the screen open.
		waitToast("当前显示语言已经为所选项");
		assertFalse(l.isFinishing());
		click(l, R.id.rl_kz);
		click(l, R.id.tv_save_language);
		// Saving a different language finishes this screen and the old MainActivity, starts
		// MainActivity again, and stores index 4 with locale "kk".
		assertTrue(l.isFinishing() && old.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, new MusicSharePreference(l).getLanguageIndex());
		assertEquals("kk", l.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void updateCheckOffersNewerApkOnly() throws Exception {
		// The served APK makes the check find an update. The dialog text is the
		// R.string.soft_content text followed by the offered version, 9.9.
		Files.write(TestServer.APK.toPath(), "PK".getBytes());
		SettingsActivity s = build(SettingsActivity.class, null);
		click(s, R.id.settings_check_update);
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing() && shows(d.getWindow().getDecorView(), s.getString(R.string.soft_content) + "9.9"));
		// Once the installed version name equals the offered one, the same check only shows the
		// up-to-date toast.
		shadowOf(s.getPackageManager()).getInternalMutablePackageInfo(s.getPackageName()).versionName = "9.9";
		click(s, R.id.settings_check_update);
		waitToast(s.getString(R.string.settings_up_to_date));
	}

	@Test
	public void updateIsSavedWhereOtherAppsCannotWrite() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Files.write(TestServer.APK.toPath(), "PK new".getBytes());
		final SettingsActivity s = build(SettingsActivity.class, null);
		click(s, R.id.settings_check_update);
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(3)).getChildAt(0).performClick();
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return shadowOf(s).peekNextStartedActivity() != null;
			}
		});
		// The install activity's data must point into the app's private files directory, and the
		// file must hold exactly the bytes that were served.
		File apk = new File(shadowOf(s).getNextStartedActivity().getData().getPath());
		assertEquals(s.getFilesDir().getPath(), apk.getParent());
		assertEquals("PK new", new String(Files.readAllBytes(apk.toPath())));
	}

	/**
	 * Depth-first search for a TextView whose whole text equals text.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void exitGroupDialogConfirmsOrCancels() {
		// The deleteToast extra becomes the title. OK finishes with RESULT_OK. Without the extra
		// the default message is shown, and the first sibling of OK finishes with RESULT_CANCELED.
		ExitGroupDialog d = build(ExitGroupDialog.class, new Intent().putExtra("deleteToast", "Delete the chat?"));
		assertEquals("Delete the chat?", text(d, R.id.title));
		click(d, R.id.btn_ok);
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		ExitGroupDialog c = build(ExitGroupDialog.class, null);
		assertEquals(c.getString(R.string.exit_group_message), text(c, R.id.title));
		((ViewGroup) c.findViewById(R.id.btn_ok).getParent()).getChildAt(0).performClick();
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
	}
}
