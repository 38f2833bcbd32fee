/*
 * Tests friend requests and the contact database. Request rows are written straight into the
 * new_friends_msgs table and read back through NewFriendsMsgActivity, including the server lookup
 * that fills a missing sender name. A full flow logs in two accounts, sends a request from the
 * nearby screen and agrees to it, then checks badges and a repeat request. UserDao tests cover
 * saving, reading, searching, deleting and the list headers. Screen helpers come from AccountTest
 * through a static import and server seeding from NearByTest; setUp sets the current user and
 * stores the "item_new_friends" entry.
 */
package com.zalvelio.superkz;

import static com.zalvelio.superkz.AccountTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvelio.superkz.activity.LoginActivity;
import com.zalvelio.superkz.activity.MainActivity;
import com.zalvelio.superkz.activity.NearByActivity;
import com.zalvelio.superkz.activity.NewFriendsMsgActivity;
import com.zalvelio.superkz.db.DbOpenHelper;
import com.zalvelio.superkz.db.InviteMessgeDao;
import com.zalvelio.superkz.db.UserDao;
import com.zalvelio.superkz.domain.InviteMessage.InviteMesageStatus;
import com.zalvelio.superkz.domain.User;
import com.zalvelio.superkz.utils.CHexConver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private UserDao dao;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		DemoApplication.getInstance().setUserName("7720me");
		dao = new UserDao(DemoApplication.getInstance());
		dao.saveContact(user("item_new_friends", null));
	}

	/**
	 * Family names are stored hex-encoded; null stays null.
	 */
	private static User user(String name, String family) {
		User u = new User();
		u.setUserName(name);
		u.setFamilyName(family == null ? null : CHexConver.str2HexStr(family));
		return u;
	}

	/**
	 * Inserts the row directly, with the status as its enum ordinal, and returns the new row id.
	 */
	private static long invite(String from, String family, InviteMesageStatus status, String reason, long time) {
		ContentValues v = new ContentValues();
		v.put("username", from);
		v.put("familyName", family == null ? null : CHexConver.str2HexStr(family));
		v.put("status", status.ordinal());
		v.put("reason", reason);
		v.put("time", time);
		return DbOpenHelper.getInstance(DemoApplication.getInstance()).getWritableDatabase().insert("new_friends_msgs", null, v);
	}

	/**
	 * Reads one column of the row with that id; a SQL NULL comes back as null.
	 */
	private String column(long id, String col) {
		Cursor c = DbOpenHelper.getInstance(DemoApplication.getInstance()).getReadableDatabase()
				.rawQuery("select " + col + " from new_friends_msgs where id=" + id, null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	private void open() {
		list = (ListView) Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get().findViewById(R.id.list);
	}

	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void requestsListNewestFirstAndFetchUnknownSendersProfile() throws Exception {
		NearByTest.register("7720u", "familyName", CHexConver.str2HexStr("Dana"));
		dao.saveContact(user("7720c", "Chen"));
		invite("7720c", "Old", InviteMesageStatus.BEAGREED, "hi", 1);
		invite("7720d", "Done", InviteMesageStatus.AGREED, "hi", 2);
		final long unknown = invite("7720u", null, InviteMesageStatus.BEINVITEED, null, 3);
		open();
		// Rows come newest first: the time-3 request from the unknown sender is row 0 and the
		// time-1 row is row 2.
		assertEquals(3, list.getAdapter().getCount());
		// A received request shows its text and an enabled Agree button.
		assertEquals("Wants to add you as a friend", text(row(0), R.id.l));
		assertEquals("Agree", text(row(0), R.id.user_state));
		assertEquals("Done", text(row(1), R.id.name));
		// An agreed request shows a disabled "Agreed".
		assertEquals("Agreed", text(row(1), R.id.user_state));
		assertFalse(row(1).findViewById(R.id.user_state).isEnabled());
		// The name comes from the saved contact, not from the request row's own family name.
		assertEquals("Chen", text(row(2), R.id.name));
		assertEquals("Agreed to your friend request", text(row(2), R.id.l));
		// A request the other side agreed to shows no button.
		assertEquals(View.INVISIBLE, row(2).findViewById(R.id.user_state).getVisibility());
		// The sender's name is fetched from the server and written back into the row, then shown.
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return column(unknown, "familyName") != null;
			}
		});
		assertEquals(CHexConver.str2HexStr("Dana"), column(unknown, "familyName"));
		assertEquals("Dana", text(row(0), R.id.name));
	}

	@Test
	public void senderUnknownToTheServerKeepsABlankName() throws Exception {
		// A sender the server does not know: the condition only becomes true after 2 seconds, so
		// this is a fixed wait, after which the name must still be blank and the column NULL.
		long id = invite("7720zz", null, InviteMesageStatus.BEINVITEED, null, 4);
		open();
		final long end = System.currentTimeMillis() + 2000;
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return System.currentTimeMillis() > end;
			}
		});
		assertEquals("", text(row(0), R.id.name));
		assertNull(column(id, "familyName"));
	}

	/**
	 * Logs in through the screen with item 0's prefix and password "pw", and returns the main
	 * screen.
	 */
	private static MainActivity login(String phone) throws Exception {
		LoginActivity a = build(LoginActivity.class, null);
		pick(a.findViewById(R.id.login_country_code), 0);
		type(a, R.id.login_phone, phone);
		type(a, R.id.login_password, "pw");
		click(a, R.id.login_submit);
		return next(a, MainActivity.class);
	}

	/**
	 * Sets the location fix, opens the nearby screen, waits for more than two adapter rows and
	 * taps the add button of adapter position 1.
	 */
	private static ListView nearBy(MainActivity m, double lat) throws Exception {
		NearByTest.fix(lat);
		click(m, R.id.layout3);
		final ListView near = (ListView) next(m, NearByActivity.class).findViewById(R.id.nearby_listview);
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return near.getAdapter() != null && near.getAdapter().getCount() > 2;
			}
		});
		near.getAdapter().getView(1, null, near).findViewById(R.id.nearby_btn_add).performClick();
		return near;
	}

	@Test
	public void requestReachesTheReceiverWhoAgrees() throws Exception {
		NearByTest.register("77720000011", "familyName", CHexConver.str2HexStr("Asel"));
		NearByTest.register("77720000012", "familyName", CHexConver.str2HexStr("Bolat"));
		// Places the second account about 0.001 degrees north of where the first searches from.
		NearByTest.locate("77720000012", "Bolat", 50.001, 70.0);
		nearBy(login("7720000011"), 50.0);
		waitToast("Request sent");
		MainActivity b = login("7720000012");
		// The receiver's main screen must show a badge with one unread request.
		assertEquals(View.VISIBLE, b.findViewById(R.id.main_unread_count).getVisibility());
		assertEquals("1", ((TextView) b.findViewById(R.id.main_unread_count)).getText().toString());
		click(b, R.id.main_new_friends);
		list = (ListView) next(b, NewFriendsMsgActivity.class).findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return "Asel".equals(text(row(0), R.id.name));
			}
		});
		assertEquals("Please add me as a friend", text(row(0), R.id.l));
		// The button is taken from the laid-out child rather than a fresh getView, so the click
		// and the later checks act on the same view.
		final TextView button = (TextView) list.getChildAt(0).findViewById(R.id.user_state);
		button.performClick();
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return !button.isEnabled();
			}
		});
		assertEquals("Agreed", button.getText().toString());
		assertEquals("Asel", text(row(0), R.id.name));
		// Searching again from the agreed friend must start a screen with the already-friends
		// message.
		NearByActivity near = (NearByActivity) nearBy(b, 50.001).getContext();
		assertEquals("This user is already your friend", shadowOf(near).getNextStartedActivity().getStringExtra("msg"));
		// After agreeing, a new login shows no badge and the request is still stored only once.
		assertEquals(View.GONE, login("7720000012").findViewById(R.id.main_unread_count).getVisibility());
		assertEquals(1, new InviteMessgeDao(b).getMessagesList().size());
	}

	@Test
	public void contactListIsSavedAndReadBack() {
		User c = user("7720k", "Kai");
		c.setSex("1");
		c.setLivePlace("Almaty");
		// The second save replaces the first list, so only its two entries remain.
		dao.saveContactList(Arrays.asList(user("7720x", "X")));
		dao.saveContactList(Arrays.asList(c, user("item_groups", null)));
		Map<String, User> saved = dao.getContactList();
		assertEquals(2, saved.size());
		assertEquals("Almaty", saved.get("7720k").getLivePlace());
		// searchContact returns the family name still hex-encoded.
		assertEquals(CHexConver.str2HexStr("Kai"), dao.searchContact("username", "7720k").getFamilyName());
		dao.deleteContact("7720k");
		assertNull(dao.searchContact("username", "7720k"));
	}

	@Test
	public void headerIsFirstLetterOrPinyinOrHash() {
		// The header is the upper-cased first Latin letter, the pinyin initial for Chinese
		// characters, or "#" for a digit, symbol or Cyrillic start; with no family name the user
		// name is used, and "item_new_friends" gets an empty header.
		dao.saveContactList(Arrays.asList(user("7720h1", "9Lives"), user("7720h2", "bolat"), user("7720h3", "张伟"),
				user("7720h4", "@home"), user("7720h5", "Айгуль"), user("Mira", null), user("item_new_friends", null)));
		Map<String, User> saved = dao.getContactList();
		assertEquals("#", saved.get("7720h1").getHeader());
		assertEquals("B", saved.get("7720h2").getHeader());
		assertEquals("Z", saved.get("7720h3").getHeader());
		assertEquals("#", saved.get("7720h4").getHeader());
		assertEquals("#", saved.get("7720h5").getHeader());
		assertEquals("M", saved.get("Mira").getHeader());
		assertEquals("", saved.get("item_new_friends").getHeader());
	}
}
