/*
 * Robolectric tests that drive the login, three-step registration and forgotten-password screens
 * by typing into fields, tapping buttons and picking drop-down items, against the server started
 * in setUp. Each flow is checked both on screen (toasts, finishing, the next activity) and in what
 * it stores: the application's user name, the shared preferences, the contact database and,
 * through a later login request, the server's account. The package-level helpers at the end are
 * shared with other tests through a static import: post seeds or queries the server directly, next
 * waits for the activity a screen started and builds it, waitToast waits for a given toast.
 */
package com.zalvelio.superkz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.zalvelio.superkz.activity.*;
import com.zalvelio.superkz.db.UserDao;
import com.zalvelio.superkz.utils.CHexConver;
import com.zalvelio.superkz.utils.CodeUtil;
import com.zalvelio.superkz.utils.HttpUtils;
import com.zalvelio.superkz.utils.MusicSharePreference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// Removes SMSSDK event handlers left registered by activities built in earlier tests, so
		// each test starts with none.
		SMSSDK.unregisterAllEventHandler();
	}

	@Test
	public void loginStoresProfileAndOpensMain() throws Exception {
		// Seeds the account on the server directly; the family name goes hex-encoded, and the test
		// expects it decoded on the main screen.
		post("msgType", "register", "userName", "77712000001", "password", "pw", "familyName",
				CHexConver.str2HexStr("Айгүл"), "bornDate", "1990-5-6", "sex", "1", "occupation", "cook", "livePlace", "Almaty");
		LoginActivity a = build(LoginActivity.class, null);
		// Drop-down item 0 adds the country prefix: the typed 7712000001 becomes the user name
		// 77712000001 checked below.
		pick(a.findViewById(R.id.login_country_code), 0);
		type(a, R.id.login_phone, "7712000001");
		// A wrong password must give the failure toast and leave the same screen usable for the
		// retry.
		type(a, R.id.login_password, "wrong");
		click(a, R.id.login_submit);
		waitToast(a, R.string.login_failed);
		type(a, R.id.login_password, "pw");
		click(a, R.id.login_submit);
		MainActivity m = next(a, MainActivity.class);
		assertTrue(a.isFinishing());
		assertEquals("77712000001", DemoApplication.getInstance().getUserName());
		MusicSharePreference sp = new MusicSharePreference(a);
		// The profile comes back in the login reply; the birth date string is what getAge returns.
		assertEquals("1990-5-6 1 cook Almaty", sp.getAge() + " " + sp.getSex() + " " + sp.getJob() + " " + sp.getAddress());
		assertEquals("Айгүл", text(m, R.id.tv_familyname));
		// Login also writes the "item_new_friends" entry into the contact table.
		assertTrue(new UserDao(a).getContactList().containsKey("item_new_friends"));
	}

	@Test
	public void registersKazakhNumberWithPictureCode() throws Exception {
		RegisterActivity a = build(RegisterActivity.class, null);
		pick(a.findViewById(R.id.country_code_register), 0);
		type(a, R.id.et_account_register, "7712000002");
		// CodeUtil's singleton holds the picture code currently shown, so typing it passes the
		// check.
		type(a, R.id.et_code_register, CodeUtil.getInstance().getCode());
		click(a, R.id.btn_next_register);
		finishRegistration(a, "77712000002");
	}

	@Test
	public void registersChineseNumberWithSmsCode() throws Exception {
		RegisterActivity a = build(RegisterActivity.class, null);
		pick(a.findViewById(R.id.country_code_register), 1);
		type(a, R.id.et_account_register, "13912000003");
		click(a, R.id.btn_getcode_register);
		// No SMS arrives in the test; the code is read from the last SMSSDK log line, whose last
		// four characters are it.
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("SMSSDK");
		String sms = log.get(log.size() - 1).msg;
		type(a, R.id.et_code_register, sms.substring(sms.length() - 4));
		click(a, R.id.btn_next_register);
		// Drop-down item 1 adds the prefix 86 to the typed number.
		finishRegistration(a, "8613912000003");
	}

	/**
	 * Runs steps two and three for the number entered in step one, then logs in with the new
	 * password through post to check what the server stored: the nickname without its space,
	 * hex-encoded, the birth date, sex 1 and a head picture path.
	 */
	private void finishRegistration(Activity first, String user) throws Exception {
		RegisterSecActivity b = next(first, RegisterSecActivity.class);
		type(b, R.id.et_first_password, "pw1");
		type(b, R.id.et_second_password, "pw1");
		click(b, R.id.btn_next_register);
		RegisterThrActivity c = next(b, RegisterThrActivity.class);
		fillAndRegister(c);
		waitToast(c, R.string.Register_success);
		assertTrue(c.isFinishing());
		assertEquals(user, DemoApplication.getInstance().getUserName());
		String reply = post("msgType", "login", "userName", user, "password", "pw1");
		// The date 1990-2-28 comes from fillAndRegister: year 1990, month item 1, and the last day
		// item, which for February 1990 must be 28.
		assertTrue(reply, reply.contains(CHexConver.str2HexStr("Nurlan")) && reply.contains("\"bornDate\":\"1990-2-28\"")
				&& reply.contains("\"sex\":\"1\"") && reply.contains("/files/head"));
	}

	@Test
	public void registrationStepsRefuseBadInput() throws Exception {
		RegisterActivity a = build(RegisterActivity.class, null);
		// With no phone entered, the next button must only show the empty-phone toast.
		click(a, R.id.btn_next_register);
		waitToast(a, R.string.register_phonenull);
		pick(a.findViewById(R.id.country_code_register), 0);
		type(a, R.id.et_account_register, "7712000004");
		// A code that is not the one shown must be refused and must start no activity.
		type(a, R.id.et_code_register, "0000");
		click(a, R.id.btn_next_register);
		waitToast(a, R.string.register_toast_verify);
		assertNull(shadowOf(a).getNextStartedActivity());
		// Step two is built straight from an intent carrying the phone, to test mismatched
		// passwords on their own.
		RegisterSecActivity b = build(RegisterSecActivity.class, new Intent().putExtra("phone", "77712000004"));
		type(b, R.id.et_first_password, "pw");
		type(b, R.id.et_second_password, "pw2");
		click(b, R.id.btn_next_register);
		waitToast(b, R.string.resetpwdactivity_passwordfalse);
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void registerRefusesEmptyNicknameAndTakenName() throws Exception {
		// Seeds the same number so the final registration is refused as already taken.
		post("msgType", "register", "userName", "77712000005", "password", "old");
		RegisterThrActivity c = build(RegisterThrActivity.class,
				new Intent().putExtra("phone", "77712000005").putExtra("password", "pw1"));
		// Tapping register before filling anything checks the empty-nickname toast.
		registerButton(c).performClick();
		waitToast(c, R.string.Nick_cannot_empty);
		fillAndRegister(c);
		// The refusal toast has a fixed text, not a string resource, and the screen must stay
		// open.
		waitToast("Registration Failed");
		assertFalse(c.isFinishing());
	}

	@Test
	public void forgotPasswordSendsForKnownNumberOnly() throws Exception {
		// Registers the 86-prefixed number; 13912000007 is unknown and must leave the screen open,
		// while 13912000006 must give the success toast and close it.
		post("msgType", "register", "userName", "8613912000006", "password", "pw");
		ForgotPswActivity f = build(ForgotPswActivity.class, null);
		pick(f.findViewById(R.id.forgot_country_code), 1);
		type(f, R.id.forgotpsw_number, "13912000007");
		click(f, R.id.forgot_psw_submit_tv);
		waitToast(f, R.string.password_keeps_unchanged);
		assertFalse(f.isFinishing());
		type(f, R.id.forgotpsw_number, "13912000006");
		click(f, R.id.forgot_psw_submit_tv);
		waitToast("Success");
		assertTrue(f.isFinishing());
	}

	/**
	 * Fills the step-three form; the nickname is typed with a space that finishRegistration
	 * expects the server to have dropped.
	 */
	private static void fillAndRegister(RegisterThrActivity c) throws Exception {
		type(c, R.id.regester_thr_nickname_edit, "Nur lan");
		type(c, R.id.regester_thr_job_edit, "driver");
		pick(c.findViewById(R.id.regester_thr_sex_edit), 1);
		pick(c.findViewById(R.id.regester_thr_year_texv), Arrays.asList(c.getResources().getStringArray(R.array.web_year_arr)).indexOf("1990"));
		pick(c.findViewById(R.id.regester_thr_moon_texv), 1);
		pick(c.findViewById(R.id.regester_thr_day_texv), -1);
		// A 240 x 240 PNG in the cache directory stands in as the picked header picture.
		File f = new File(c.getCacheDir(), "face.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		click(c, R.id.regester_thr_header_iv);
		// Answers the picker activity started by tapping the header with RESULT_OK and the file's
		// URI.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		registerButton(c).performClick();
	}

	/**
	 * The register button is reached as the last child of the layout holding the job field.
	 */
	private static View registerButton(Activity c) {
		ViewGroup form = (ViewGroup) c.findViewById(R.id.regester_thr_job_edit).getParent();
		return form.getChildAt(form.getChildCount() - 1);
	}

	/**
	 * Arguments alternate key and value; an odd count fails with an array index error on
	 * keyValues[i + 1]. Mode 1 with no file field is the text-only form, as CircleTest also uses
	 * for posts without a picture.
	 */
	static String post(String... keyValues) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < keyValues.length; i += 2) {
			pairs.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
		}
		return new HttpUtils().doPostPicOrText(HttpUtils.SERVER + "/LoginAction", pairs, 1, null);
	}

	static <T extends Activity> T build(Class<T> c, Intent intent) {
		// setup runs the activity through create, start and resume.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Opens the drop-down under anchor and taps its item at position (negative: from the end). */
	static void pick(View anchor, int position) {
		anchor.performClick();
		// The drop-down opens as a popup window whose content is a ListView, found as the latest
		// popup of the application.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// A negative position counts from the end, e.g. -1 with 28 items picks index 27.
		list.performItemClick(null, position < 0 ? list.getCount() + position : position, 0);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Waits until the given activity has started another, then takes that intent off the queue,
	 * checks its target class and builds the activity from it.
	 */
	static <T extends Activity> T next(final Activity from, Class<T> c) throws Exception {
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return build(c, i);
	}

	static void waitToast(Activity a, int id) throws Exception {
		waitToast(a.getString(id));
	}

	/**
	 * Only the latest toast is compared, so a toast with the same text still showing from an
	 * earlier step satisfies the wait at once. The assert repeats the condition so the test fails
	 * here if it never held.
	 */
	static void waitToast(final String text) throws Exception {
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
