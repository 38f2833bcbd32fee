/*
 * Robolectric tests of the friend-circle feed: the all-posts screen, one user's screen, writing a
 * post, likes, comments with emoticons, deleting, shared music and the picture viewer. Posts are
 * seeded straight on the server through post, and setUp makes ME the current user with a display
 * name in the preferences. open builds a screen with a username extra and waits for its first
 * adapter; a reload is detected as a new adapter instance, which resume forces by pausing and
 * resuming the same controller. rows and row hide the adapter's extra first and last rows, so
 * row(0) is always the newest post.
 */
package com.zalvelio.superkz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvelio.superkz.activity.CircleFriendActivity;
import com.zalvelio.superkz.activity.CircleWriteActivity;
import com.zalvelio.superkz.activity.HisCircleActivity;
import com.zalvelio.superkz.activity.ImageViewPager;
import com.zalvelio.superkz.activity.MusicPlayActivity;
import com.zalvelio.superkz.service.MusicPlayService;
import com.zalvelio.superkz.utils.ActivityManager;
import com.zalvelio.superkz.utils.CHexConver;
import com.zalvelio.superkz.utils.HttpUtils;
import com.zalvelio.superkz.utils.MusicSharePreference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CircleTest {
	/**
	 * Both are 11 digits; post builds a family name from the digits after index 9, e.g. "01" for
	 * ME.
	 */
	private static final String ME = "75550000001", HIM = "75550000002";
	/**
	 * Kept so resume can pause and resume the screen opened last, and nextActivity can read what
	 * it started.
	 */
	private ActivityController<? extends Activity> controller;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		DemoApplication.getInstance().setUserName(ME);
		new MusicSharePreference(DemoApplication.getInstance()).setFamilyName("Aset Me");
	}

	private static void post(String user, String mode, String content, File pic) {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		// Without a picture the file path is empty and mode 1 is used; with one, mode 2 sends the
		// file under the field "publishPic". Every seed must get a reply containing the quoted 0,
		// or the test fails while seeding.
		p.add(new BasicNameValuePair("FileData", pic == null ? "" : pic.getPath()));
		p.add(new BasicNameValuePair("msgType", "publishMessage"));
		p.add(new BasicNameValuePair("userName", user));
		p.add(new BasicNameValuePair("familyName", "Bolat " + user.substring(9)));
		// Post text is sent hex-encoded, as the screens decode it for display.
		p.add(new BasicNameValuePair("publishContent", CHexConver.str2HexStr(content)));
		// Mode "1" carries plain text, and playSharedSong uses "2" for a shared song.
		p.add(new BasicNameValuePair("messageMode", mode));
		assertTrue(new HttpUtils().doPostPicOrText(HttpUtils.SERVER + "/LoginAction", p, pic == null ? 1 : 2, "publishPic").contains("\"0\""));
	}

	private static File png() throws Exception {
		File f = File.createTempFile("pic", ".png");
		f.deleteOnExit();
		// ImageIO writes the file on the JVM side; the 40-pixel width is what pictureViewer checks
		// in the viewer.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private void open(Class<? extends Activity> screen, String user) throws Exception {
		controller = Robolectric.buildActivity(screen, new Intent().putExtra("username", user)).setup();
		// The two screens name their list differently.
		list = (ListView) controller.get().findViewById(screen == HisCircleActivity.class ? R.id.hisCircle_listview : R.id.circle_listview);
		reload(null);
	}

	/**
	 * Waits for a non-null adapter that is not the given one; with null, any adapter counts.
	 */
	private void reload(final ListAdapter old) throws Exception {
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter() != old;
			}
		});
		assertTrue(list.getAdapter() != null && list.getAdapter() != old);
	}

	/**
	 * The adapter is taken before pausing, so only a reload that sets a new adapter ends the wait.
	 */
	private void resume() throws Exception {
		ListAdapter old = list.getAdapter();
		controller.pause().resume();
		reload(old);
	}

	/**
	 * Sending a comment hides the bottom bar, which the wait uses as the sign that the send has
	 * finished.
	 */
	private void send(Activity a) throws Exception {
		a.findViewById(R.id.tv_send).performClick();
		final View bar = a.findViewById(R.id.message_bottom_bar);
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return bar.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, bar.getVisibility());
	}

	/**
	 * Checks the row exists before reading it, since the list may still be shorter before a page
	 * arrives.
	 */
	private void waitText(final int row, final int id, final String text) throws Exception {
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return row < rows() && text.equals(text(row(row), id));
			}
		});
		assertEquals(text, text(row(row), id));
	}

	private int rows() {
		// Two rows are not posts, e.g. 10 posts give a count of 12.
		return list.getAdapter().getCount() - 2;
	}

	private View row(int i) {
		// Position 0 is the extra first row, hence the shift by one; a null convertView builds a
		// fresh view each call.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private Intent nextActivity() {
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	@Test
	public void writePostWithPicture() throws Exception {
		// A null username builds the all-posts screen with the extra present but null.
		open(CircleFriendActivity.class, null);
		controller.get().findViewById(R.id.circle_send_button).performClick();
		CircleWriteActivity write = Robolectric.buildActivity(CircleWriteActivity.class, nextActivity()).setup().get();
		write.findViewById(R.id.circle_write_send).performClick();
		// Sending with no text must only give the empty-content toast.
		assertEquals(write.getString(R.string.circle_write_empty), ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.circle_write_content)).setText(" Salem! ");
		write.findViewById(R.id.circle_write_pick).performClick();
		// Picking a picture must start an ACTION_PICK for a result, answered below with a
		// generated PNG.
		Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
		final ImageView preview = (ImageView) write.findViewById(R.id.circle_write_pic);
		// The preview is set asynchronously, so the test waits for it before sending.
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return preview.getDrawable() != null;
			}
		});
		assertNotNull(preview.getDrawable());
		write.findViewById(R.id.circle_write_send).performClick();
		final Activity w = write;
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return w.isFinishing();
			}
		});
		assertTrue(write.isFinishing());
		resume();
		// The text is trimmed from " Salem! ", the name is the one set in setUp, and an own post
		// with a picture shows both the picture and the delete control.
		assertEquals("Salem!", text(row(0), R.id.tv_context));
		assertEquals("Aset Me", text(row(0), R.id.tv_name));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_image).getVisibility());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_delete).getVisibility());
	}

	@Test
	public void nextPage() throws Exception {
		// Eleven posts make a first page of ten, newest first, so row 0 holds "page 11"; tapping
		// the last adapter row loads the next page, making "page 1" the row at index 10.
		for (int i = 1; i <= 11; i++) {
			post(HIM, "1", "page " + i, null);
		}
		open(CircleFriendActivity.class, null);
		assertEquals(10, rows());
		assertEquals("page 11", text(row(0), R.id.tv_context));
		list.getAdapter().getView(rows() + 1, null, list).performClick();
		waitText(10, R.id.tv_context, "page 1");
	}

	@Test
	public void praise() throws Exception {
		// The post by 10000000000, row 1, must show no like control.
		post("10000000000", "1", "system", null);
		post(HIM, "1", "like me", null);
		open(CircleFriendActivity.class, null);
		assertEquals(View.GONE, row(1).findViewById(R.id.ll_zan).getVisibility());
		assertEquals("Like", text(row(0), R.id.tv_zan));
		// Tapping like must change the label at once, and after a reload the liker's names line
		// must read "<name> · 1 likes" and the control must have no click listener left.
		row(0).findViewById(R.id.ll_zan).performClick();
		waitText(0, R.id.tv_zan, "Liked");
		resume();
		assertEquals("Liked", text(row(0), R.id.tv_zan));
		assertEquals("Aset Me · 1 likes", text(row(0), R.id.tv_zan_names));
		assertFalse(row(0).findViewById(R.id.ll_zan).hasOnClickListeners());
	}

	@Test
	public void commentWithEmoticon() throws Exception {
		post(HIM, "1", "say something", null);
		open(CircleFriendActivity.class, null);
		Activity a = controller.get();
		// Tapping comment opens the bottom input bar, and the emoticon button opens the face
		// panel.
		row(0).findViewById(R.id.ll_review).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.message_bottom_bar).getVisibility());
		a.findViewById(R.id.iv_emoticons_normal).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.face_container).getVisibility());
		ViewPager pager = (ViewPager) a.findViewById(R.id.vPager);
		// Page 0 of the emoticon pager is instantiated directly to reach its grid.
		GridView grid = (GridView) ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 20, 20);
		EditText edit = (EditText) a.findViewById(R.id.comment_edit);
		// Of the three taps, the field ends with only "[em1]", drawn as one ImageSpan over its 5
		// characters.
		assertEquals("[em1]", edit.getText().toString());
		assertEquals(1, edit.getText().getSpans(0, 5, ImageSpan.class).length);
		edit.append("hi");
		send(a);
		resume();
		assertEquals("Comment(1)", text(row(0), R.id.tv_review_num));
		ListView reviews = (ListView) row(0).findViewById(R.id.lv_review);
		TextView review = (TextView) reviews.getAdapter().getView(0, null, reviews);
		// A comment reads "name:text"; span range 0 to 13 covers the "[em1]" at characters 8 to 13
		// of the 15-character line, which must still be an image.
		assertEquals("Aset Me:[em1]hi", review.getText().toString());
		// The comment list inside the row must be given an explicit positive height.
		assertTrue(reviews.getLayoutParams().height > 0);
		assertEquals(1, ((Spanned) review.getText()).getSpans(0, 13, ImageSpan.class).length);
		// Tapping a comment turns the next send into a reply, shown by the hint and by a line
		// "<replier> replied to <author>:text".
		reviews.performItemClick(null, 0, 0);
		assertEquals(" replied to Aset Me:", edit.getHint().toString());
		edit.setText("ok");
		send(a);
		reviews = (ListView) row(0).findViewById(R.id.lv_review);
		assertEquals("Aset Me replied to Aset Me:ok", ((TextView) reviews.getAdapter().getView(1, null, reviews)).getText().toString());
	}

	@Test
	public void tapCommentOnHisPosts() throws Exception {
		// Comments on another user's post, then opens that user's screen to check that tapping the
		// comment there leaves it the only one.
		post("75550000005", "1", "his", null);
		open(CircleFriendActivity.class, null);
		row(0).findViewById(R.id.ll_review).performClick();
		((EditText) controller.get().findViewById(R.id.comment_edit)).setText("hi");
		send(controller.get());
		open(HisCircleActivity.class, "75550000005");
		ListView reviews = (ListView) row(0).findViewById(R.id.lv_review);
		reviews.performItemClick(null, 0, 0);
		assertEquals(1, reviews.getCount());
	}

	@Test
	public void recycledRowPraisedByOthers() throws Exception {
		// Both posts are HIM's, so row 0 is "mine" and row 1 "theirs"; another user likes row 1
		// first.
		post(HIM, "1", "theirs", null);
		post(HIM, "1", "mine", null);
		DemoApplication.getInstance().setUserName("75550000006");
		open(CircleFriendActivity.class, null);
		row(1).findViewById(R.id.ll_zan).performClick();
		waitText(1, R.id.tv_zan, "Liked");
		DemoApplication.getInstance().setUserName(ME);
		open(CircleFriendActivity.class, null);
		row(0).findViewById(R.id.ll_zan).performClick();
		waitText(0, R.id.tv_zan, "Liked");
		// Reuses row 0's view, now liked by ME, to show adapter position 2, the post liked only by
		// the other user; its label must read "Like", so no like state may carry over in a
		// recycled view.
		assertEquals("Like", text(list.getAdapter().getView(2, row(0), list), R.id.tv_zan));
	}

	@Test
	public void deleteOwnPost() throws Exception {
		post(HIM, "1", "not mine", null);
		post(ME, "1", "mine", null);
		open(CircleFriendActivity.class, null);
		// Only the own post shows delete; deleting it makes the other post row 0.
		assertEquals(View.GONE, row(1).findViewById(R.id.tv_delete).getVisibility());
		row(0).findViewById(R.id.tv_delete).performClick();
		waitText(0, R.id.tv_context, "not mine");
	}

	@Test
	public void playSharedSong() throws Exception {
		String url = HttpUtils.SERVER + "/music/1/Singer%20-%20Title.mp3";
		// The text holds artist, title and URL joined by "#imkaz#", which the feed must show as
		// "Shared music:Singer-Title".
		post(HIM, "2", "Singer#imkaz#Title#imkaz#" + url, null);
		open(CircleFriendActivity.class, null);
		assertEquals("Shared music:Singer-Title", text(row(0), R.id.tv_context));
		// Set beforehand so the test can see the share tap turn it off.
		new MusicSharePreference(DemoApplication.getInstance()).setIsLocal(true);
		row(0).findViewById(R.id.iv_share).performClick();
		Intent service = shadowOf(DemoApplication.getInstance()).getNextStartedService();
		// The started intent is resolved through the package manager to find which service it
		// reaches.
		assertEquals(MusicPlayService.class.getName(), DemoApplication.getInstance().getPackageManager().resolveService(service, 0).serviceInfo.name);
		assertArrayEquals(new String[] { url }, service.getStringArrayExtra("_ids"));
		assertEquals(1, service.getIntExtra("op", 0));
		assertFalse(new MusicSharePreference(DemoApplication.getInstance()).getIsLocal());
		Intent player = nextActivity();
		assertEquals(MusicPlayActivity.class.getName(), player.getComponent().getClassName());
		assertArrayEquals(new String[] { "Title" }, player.getStringArrayExtra("_titles"));
		assertArrayEquals(new String[] { "Singer" }, player.getStringArrayExtra("_artists"));
	}

	@Test
	public void pictureViewer() throws Exception {
		post(HIM, "1", "look", png());
		open(CircleFriendActivity.class, null);
		row(0).findViewById(R.id.iv_image).performClick();
		Intent view = nextActivity();
		// The viewer must open at picture 0, show one page and load the 40-pixel-wide image.
		assertEquals(0, view.getIntExtra("select", -1));
		ViewPager pager = (ViewPager) Robolectric.buildActivity(ImageViewPager.class, view).setup().get().findViewById(R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		final ImageView image = (ImageView) pager.getAdapter().instantiateItem(pager, 0);
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return image.getDrawable() != null;
			}
		});
		assertEquals(40, image.getDrawable().getIntrinsicWidth());
		assertNotNull(ActivityManager.GetActivity("ImageViewPager"));
		ListAdapter shown = list.getAdapter();
		controller.pause().resume();
		// Resuming the feed while the viewer is registered must remove it and keep the same
		// adapter instance, so no reload happens.
		assertNull(ActivityManager.GetActivity("ImageViewPager"));
		assertTrue(shown == list.getAdapter());
	}

	@Test
	public void hisPostsAndDeleteThere() throws Exception {
		post("75550000003", "1", "his only", null);
		post(ME, "1", "my last", null);
		// Another user's screen lists only his posts and hides both like and delete.
		open(HisCircleActivity.class, "75550000003");
		assertEquals(1, rows());
		assertEquals("his only", text(row(0), R.id.tv_context));
		assertEquals(View.GONE, row(0).findViewById(R.id.ll_zan).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.tv_delete).getVisibility());
		// On ME's own screen delete works, and the count must drop by exactly one.
		open(HisCircleActivity.class, ME);
		int mine = rows();
		assertEquals("my last", text(row(0), R.id.tv_context));
		row(0).findViewById(R.id.tv_delete).performClick();
		TestServer.waitFor(new TestServer.Condition() {
			public boolean holds() {
				return rows() == mine - 1;
			}
		});
		assertEquals(mine - 1, rows());
	}
}
