/*
 * Tests the nearby-people screen against TestServer. locate and register write positions and
 * accounts straight to the server, fix sets the phone's last GPS location, and open signs in a
 * user, builds NearByActivity and waits for the rows. The adapter has one extra row before the
 * people and one load-more row after them, so row(i) reads adapter position i+1 and waitRows needs
 * rows+2 entries. Each test uses its own user names and its own latitude.
 */
package com.zalvelio.superkz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.zalvelio.superkz.activity.AlertDialog;
import com.zalvelio.superkz.activity.NearByActivity;
import com.zalvelio.superkz.activity.StrangerActivity;
import com.zalvelio.superkz.db.UserDao;
import com.zalvelio.superkz.domain.User;
import com.zalvelio.superkz.utils.CHexConver;
import com.zalvelio.superkz.utils.HttpUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearByTest {
	private NearByActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	static void locate(String user, String family, double lat, double lon) {
		// The family name is hex-encoded with CHexConver before it goes into the query. The tests
		// use this search request, with index 0, to place a user on the server at the given
		// position.
		new HttpUtils().getJsonContent(HttpUtils.SERVER + "/LoginAction?msgType=searchNearbyPersons&userName=" + user
				+ "&familyName=" + CHexConver.str2HexStr(family) + "&longItude=" + lon + "&latItude=" + lat + "&index=0");
	}

	/**
	 * fields are read as name/value pairs, so they must come in even numbers. An odd count runs
	 * past the end of the array.
	 */
	static void register(String user, String... fields) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("msgType", "register"));
		pairs.add(new BasicNameValuePair("userName", user));
		pairs.add(new BasicNameValuePair("password", "pw"));
		for (int i = 0; i < fields.length; i += 2) {
			pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		new HttpUtils().doPostPicOrText(HttpUtils.SERVER + "/LoginAction", pairs, 1, null);
	}

	/** The phone's last known GPS fix, at longitude 70. */
	static void fix(double lat) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(70.0);
		shadowOf((LocationManager) DemoApplication.getInstance().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private void open(String me, double lat, final int rows) throws Exception {
		DemoApplication.getInstance().setUserName(me);
		fix(lat);
		activity = Robolectric.buildActivity(NearByActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.nearby_listview);
		waitRows(rows);
	}

	private void waitRows(final int rows) throws Exception {
		// waitFor polls while the list loads in the background. The assert after it fails the test
		// if the rows never arrived.
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= rows + 2;
			}
		});
		assertTrue(list.getAdapter().getCount() >= rows + 2);
	}

	private View row(int i) {
		// Passing a null convertView makes the adapter inflate a new view for the person at
		// adapter position i+1.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void locateListsOthersNearestFirstWithDistanceAndLoadsMore() throws Exception {
		// Users are placed in reverse order, so the list order must come from distance and not
		// from insertion. Each step of 0.01° latitude is about 1.11 km, which is what Far0 shows.
		for (int i = 10; i >= 0; i--) {
			locate("77110" + i, "Far" + i, 10.0 + (i + 1) * 0.01, 70.0);
		}
		// 0.0005° is about 56 m, which the row shows as "100m away".
		locate("7711near", "Near", 10.0005, 70.0);
		open("7711me", 10.0, 10);
		assertEquals("Near", text(row(0), R.id.nearby_name));
		assertEquals("100m away", text(row(0), R.id.nearby_distance));
		assertEquals("Far0", text(row(1), R.id.nearby_name));
		assertEquals("1.11km", text(row(1), R.id.nearby_distance));
		assertEquals("Far8", text(row(9), R.id.nearby_name));
		// The first page holds Near and Far0 to Far8. Clicking the last (load-more) row fetches
		// Far9 and Far10.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitRows(12);
		assertEquals("Far9", text(row(10), R.id.nearby_name));
		assertEquals("Far10", text(row(11), R.id.nearby_name));
	}

	@Test
	public void fixAfterLeavingAndComingBack() throws Exception {
		locate("7715a", "Later", 60.001, 70.0);
		DemoApplication.getInstance().setUserName("7715me");
		// The screen is paused before any GPS fix exists. The fix is set while it is away, and
		// resume must search from that fix.
		ActivityController<NearByActivity> c = Robolectric.buildActivity(NearByActivity.class).setup().pause();
		list = (ListView) c.get().findViewById(R.id.nearby_listview);
		fix(60.0);
		c.resume();
		waitRows(1);
		assertEquals("Later", text(row(0), R.id.nearby_name));
	}

	@Test
	public void clearMyLocationFinishesAndDropsMeFromTheList() throws Exception {
		open("7712me", 20.0, 0);
		activity.findViewById(R.id.clearBtn).performClick();
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return activity.isFinishing();
			}
		});
		assertTrue(activity.isFinishing());
		String others = new HttpUtils().getJsonContent(HttpUtils.SERVER
				+ "/LoginAction?msgType=searchNearbyPersons&userName=7712other&familyName=&longItude=70.0&latItude=20.0&index=0");
		// After clearing, another user's search from the same spot succeeds with result code "0"
		// and no longer lists the cleared user.
		assertTrue(others, others.startsWith("{\"resultCode\":\"0\"") && !others.contains("7712me"));
	}

	@Test
	public void addFriendSendsRequestButRefusesMyselfAndFriends() throws Exception {
		locate("7713a", "Stranger", 30.001, 70.0);
		locate("7713b", "Friend", 30.002, 70.0);
		User friend = new User();
		friend.setUserName("7713b");
		// The friend is saved only to the local UserDao, which is where the add button checks for
		// an existing friend.
		new UserDao(DemoApplication.getInstance()).saveContact(friend);
		open("7713me", 30.0, 2);
		row(1).findViewById(R.id.nearby_btn_add).performClick();
		assertAlert("This user is already your friend");
		row(0).findViewById(R.id.nearby_btn_add).performClick();
		// The contact manager's "requests" field holds one array per request: the target user,
		// then the message.
		final List<String[]> sent = ReflectionHelpers.getField(EMContactManager.getInstance(), "requests");
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return "Request sent".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
			}
		});
		String[] last = sent.get(sent.size() - 1);
		assertEquals("7713a", last[0]);
		assertEquals("Please add me as a friend", last[1]);
		// Signing in as the listed stranger makes the same row refer to the current user.
		DemoApplication.getInstance().setUserName("7713a");
		row(0).findViewById(R.id.nearby_btn_add).performClick();
		assertAlert("You cannot add yourself");
	}

	private void assertAlert(String msg) {
		// The AlertDialog here is an app activity that takes its text from the "msg" extra.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlertDialog.class.getName(), next.getComponent().getClassName());
		assertEquals(msg, next.getStringExtra("msg"));
	}

	@Test
	public void rowPhotoOpensTheStrangersProfile() throws Exception {
		// A stored sex of "1" is shown as "Female", and the name shown comes from the family name
		// given to locate.
		register("7714s", "sex", "1", "occupation", "Teacher");
		locate("7714s", "Aigul", 40.001, 70.0);
		open("7714me", 40.0, 1);
		row(0).findViewById(R.id.nearby_photo).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		StrangerActivity s = Robolectric.buildActivity(StrangerActivity.class, next).setup().get();
		assertEquals("Name: Aigul", text(s.getWindow().getDecorView(), R.id.stranger_family));
		assertEquals("User name: 7714s", text(s.getWindow().getDecorView(), R.id.stranger_username));
		assertEquals("Sex: Female", text(s.getWindow().getDecorView(), R.id.stranger_sex));
		assertTrue(text(s.getWindow().getDecorView(), R.id.stranger_occupation).contains("Teacher"));
	}
}
