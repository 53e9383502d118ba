/*
 * Exercises the friend circle under Robolectric against a server: the feed, posting with a
 * picture, comments and replies, history, mentions, home pages and large pictures. Other users act
 * straight on the server over HTTP in their own sessions through call, while the teacher acts
 * through the app's screens. The tests then check both the screens and the store. Class setup
 * makes the two accounts mutual contacts and gives the friend six posts, so the feed is longer
 * than one page. Counts that other tests may change are read from the store rather than assumed.
 */
package com.example.langpeiteacher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.photo.activity.AlbumActivity;
import com.ZalteZa.photo.util.Bimp;
import com.example.langpeiteacher.activity.AddNewTrendActivity;
import com.example.langpeiteacher.activity.AllTrendsActivity;
import com.example.langpeiteacher.activity.BigPictureActivity;
import com.example.langpeiteacher.activity.FriendHomeActivity;
import com.example.langpeiteacher.activity.LoginActivity;
import com.example.langpeiteacher.activity.MainActivity;
import com.example.langpeiteacher.activity.MentionedMeAcitivity;
import com.example.langpeiteacher.activity.MoodDetailActivity;
import com.example.langpeiteacher.activity.MyselfDynamic;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.SESSION;
import com.example.langpeiteacher.view.MyDialog;

import langpei.server.Store;

/**
 * The friend circle from the friend-circle tab (E1-E6, D7, H2) and the home tab's side menu (E7,
 * E8). The teacher's friend and the posts of others are made through the server, in their own
 * sessions, as their apps would. A tall screen lays out every row of a list.
 */
@Config(qualifiers = "h3000dp")
public class FriendCircleTest extends AppTestBase {
	private static final String ME = "19000000001", FRIEND = "19000000002";
	private static final int MY_ID = 900, FRIEND_ID = 901;
	/**
	 * These are the session ids for the friend and the teacher, set once in friendsAndPosts. post
	 * tells them apart by reference.
	 */
	private static String friend, mine;

	/** A form post to the server as the app makes it, in the session sid; the reply. */
	private static JSONObject call(String sid, String endpoint, String... fields) throws Exception {
		// The fields are posted as a url-encoded form, with the session in a PHPSESSID cookie.
		// Login sends an empty sid. Fields come in name, value pairs, so an odd count throws at
		// fields[i + 1]. Only the values are encoded, and the body ends with a trailing '&'.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "PHPSESSID=" + sid);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
		}
		c.getOutputStream().write(body.toString().getBytes(UTF_8));
		// setDoOutput makes the request a POST. The whole reply is parsed as one JSON object, so
		// an HTTP error status or a body that is not JSON throws.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
	}

	private static String session(String phone) throws Exception {
		// Every account logs in with the same password, and the session id is read from
		// data.PHPSESSID.
		return call("", ProtocolConst.LOGIN, "phone", phone, "password", "123456").getJSONObject("data").getString("PHPSESSID");
	}

	/** Posts a mood in the session sid; its id. */
	private static int post(String sid, String content, String... pics) throws Exception {
		// The pictures are sent as a JSON array string in picList, which is empty when none are
		// given. The new id is found by looking up the user's newest mood in the store. Only the
		// exact friend string selects FRIEND_ID; any other sid counts as the teacher's.
		call(sid, ProtocolConst.SEND_MY_MOOD, "content", content, "picList", new JSONArray(pics).toString());
		return newest(sid == friend ? FRIEND_ID : MY_ID).id;
	}

	private static void comment(String sid, int msgId, String content) throws Exception {
		// receiverId is sent as 0 here, whereas the reply in
		// commentsAndRepliesShowInTheFeedThenLoadsMore passes a user id.
		call(sid, ProtocolConst.SEND_COMMENT, "msgId", "" + msgId, "receiverId", "0", "content", content);
	}

	/** The moods the teacher's feed holds, newest first. */
	private static List<Store.Mood> feedOnServer() {
		// Getting newest first relies on the moods map iterating from oldest to newest. Reversing
		// a copy taken under the lock leaves a list the caller can read without holding the lock.
		synchronized (server.store()) {
			List<Store.Mood> all = new ArrayList<>(server.store().moods.values());
			Collections.reverse(all);
			return all;
		}
	}

	private static Store.Mood newest(int userId) {
		// This returns the first match in the newest-first list, or null when the user has no
		// mood.
		return feedOnServer().stream().filter(m -> m.userId == userId).findFirst().orElse(null);
	}

	@BeforeClass
	public static void friendsAndPosts() throws Exception {
		// Both sessions are opened first, then each account adds the other, and then the friend
		// posts six moods, one more than the five rows the feed shows at first.
		friend = session(FRIEND);
		mine = session(ME);
		call(friend, ProtocolConst.ADD_CONTACT, "phone", ME);
		call(mine, ProtocolConst.ADD_CONTACT, "phone", FRIEND);
		for (int i = 1; i <= 6; i++) {
			post(friend, "吴老师的动态" + i);
		}
	}

	/** Logs the teacher in through the login screen; the main screen it opens. */
	private static MainActivity logIn() throws Exception {
		return logInToMain(ME).get();
	}

	/** The friend-circle tab's list once it shows the post with this text. */
	private static ListView feed(MainActivity main, String shown) throws Exception {
		// This switches to the friend-circle tab and waits for the given post, so the list has
		// loaded before the caller reads it.
		click(main.getWindow().getDecorView(), R.id.tv_tab_dynamic);
		ListView list = main.findViewById(R.id.list_friend_circle);
		waitFor(() -> row(list, shown) != null);
		return list;
	}

	/** The row of the list that shows this text, or null. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only laid-out children are searched. The tall screen set on the class lets every
			// loaded row be a child.
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static int rows(ListView list) {
		// Header and footer views are left out of the count, so the load-more footer is not
		// counted.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void tap(View root, String text) {
		// find returns null when no view shows the text, so a missing text fails here with a
		// NullPointerException.
		find(root, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of a list inside a row (a comment). */
	private static void tapItem(View row, int listId, int position) {
		AdapterView<?> list = row.findViewById(listId);
		// The position is passed as the item id as well. Idling the looper puts the tap's effects,
		// such as a reply hint or a dialog, in place before the caller goes on.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void send(Activity screen, String text) {
		type(screen.getWindow().getDecorView(), R.id.sendmessage, text);
		click(screen.getWindow().getDecorView(), R.id.send);
	}

	private static int comments(int msgId) {
		synchronized (server.store()) {
			Store.Mood m = server.store().moods.get(msgId);
			return m == null ? -1 : m.comments.size();
		}
	}

	@Test
	public void feedShowsFriendsPostsAndLoadsMore() throws Exception {
		// The feed shows 5 rows at first, and one tap on load-more brings it to 10, or to all
		// moods if there are fewer. For example, with 7 moods on the server the list ends with 7
		// rows.
		post(friend, "吴老师的新动态");
		List<Store.Mood> all = feedOnServer();
		ListView list = feed(logIn(), "吴老师的新动态");
		assertNotNull(find(row(list, "吴老师的新动态"), "吴老师"));
		assertEquals(5, rows(list));
		tap(list, "查看更多");
		waitFor(() -> rows(list) == Math.min(10, all.size()));
		// Index 5 of the newest-first list is the first mood of the second page.
		waitFor(() -> row(list, all.get(5).content) != null);
	}

	@Test
	public void endedSessionIsRenewedSilentlyOnPullToRefresh() throws Exception {
		post(friend, "会话结束前");
		MainActivity main = logIn();
		ListView list = feed(main, "会话结束前");
		synchronized (server.store()) {
			// Removing the session on the server ends it while the app still holds the old sid.
			// The pull must still fetch the new post, and no activity may start.
			server.store().sessions.remove(SESSION.getInstance().sid);
		}
		post(friend, "重新登录后的动态");
		pull(list);
		waitFor(() -> row(list, "重新登录后的动态") != null);
		assertNull(shadowOf(main).getNextStartedActivity());

		// the password changed elsewhere: the refused silent login is tried once, not over and over
		Store.User me = server.store().users.get(MY_ID);
		String password = me.password;
		synchronized (server.store()) {
			server.store().sessions.remove(SESSION.getInstance().sid);
			me.password = "changed";
		}
		int toasts = ShadowToast.shownToastCount();
		try {
			pull(list);
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			// After the first toast, the looper runs for about 600 ms more (30 × 20 ms), so a
			// repeated login would show a second toast. Exactly one more toast must have appeared.
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
		} finally {
			me.password = password;
		}
	}

	/** Pull to refresh: the list takes the touch over from the row after the first move. */
	private static void pull(ListView list) {
		// The touches all use x = 10 and a time of zero. The y value runs 10, 100, 200, 600, which
		// drags 590 px down from the first touch.
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 10, touch[1], 0));
		}
	}

	@Test
	public void postsAMoodWithAPictureFromTheAlbum() throws Exception {
		// A 40 × 30 PNG in the DCIM folder is offered as the phone's only picture. The static
		// selection in Bimp is cleared so pictures chosen in earlier tests do not carry over.
		File png = new File(Environment.getExternalStorageDirectory(), "DCIM/class.png");
		png.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		phonePictures(png.getPath());
		Bimp.tempSelectBitmap.clear();

		MainActivity main = logIn();
		click(main.getWindow().getDecorView(), R.id.tv_tab_dynamic);
		click(main.getWindow().getDecorView(), R.id.iv_camera);
		ActivityController<AddNewTrendActivity> trend = Robolectric.buildActivity(AddNewTrendActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		View screen = trend.get().getWindow().getDecorView();
		click(screen, R.id.tv_register_btn);
		// Publishing with empty content is refused before anything is sent.
		assertEquals("发布内容不能为空", lastToast());

		type(screen, R.id.et_trend_content, "春游照片");
		AdapterView<?> grid = screen.findViewById(R.id.gv_pic);
		// The first grid cell opens the picture-source dialog, and its local-album entry is
		// tapped.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地相册");
		// The trend screen is paused and stopped by hand while the album is in front, then
		// restarted and resumed, so its restart code runs with the album's selection already made.
		trend.pause().stop();
		AlbumActivity album = next(trend.get(), AlbumActivity.class);
		AdapterView<?> photos = album.findViewById(R.id.gv_album);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		click(album.getWindow().getDecorView(), R.id.tv_album_ok);
		assertTrue(album.isFinishing());
		trend.restart().resume();

		// the first publish fails (the session gone for a moment); tapped again, the picture goes once
		refusedUpload(trend.get());
		click(screen, R.id.tv_register_btn);
		waitFor(trend.get()::isFinishing);
		Store.Mood mood = newest(MY_ID);
		assertEquals("春游照片", mood.content);
		assertEquals(1, mood.pics.size());
		assertTrue(mood.pics.get(0).startsWith("web/upload/"));
	}

	@Test
	public void commentsAndRepliesShowInTheFeedThenLoadsMore() throws Exception {
		// The first post gets a reply addressed to the teacher and then a plain comment. The
		// second gets one comment from its author, and a third post is added after them.
		int answered = post(friend, "回复在前");
		call(friend, ProtocolConst.SEND_COMMENT, "msgId", "" + answered, "receiverId", "" + MY_ID, "content", "回你");
		comment(friend, answered, "再顶");
		int asked = post(friend, "求点评");
		comment(friend, asked, "先自己顶一下");
		post(friend, "新的一条");
		MainActivity main = logIn();
		ListView list = feed(main, "求点评");
		// The first comment on the first post is the reply to the teacher, so it shows the
		// teacher's name and a recent time.
		View toMe = ((ViewGroup) row(list, "回复在前").findViewById(R.id.list_comment)).getChildAt(0);
		assertEquals(View.VISIBLE, find(toMe, "周老师").getVisibility());
		assertEquals("刚刚", ((TextView) toMe.findViewById(R.id.tv_time)).getText().toString());
		tap(row(list, "求点评"), "评论");
		send(main, "写得好");
		waitFor(() -> row(list, "写得好") != null);

		// Tapping the friend's comment turns the input into a reply to its author, as the hint
		// shows. The stored reply is at index 2, after the friend's comment and the teacher's
		// first comment.
		tapItem(row(list, "求点评"), R.id.list_comment, 0);
		assertEquals("回复 吴老师", ((EditText) main.findViewById(R.id.sendmessage)).getHint().toString());
		send(main, "谢谢分享");
		waitFor(() -> row(list, "谢谢分享") != null);
		Store.Comment reply = server.store().moods.get(asked).comments.get(2);
		assertEquals(MY_ID, reply.senderId);
		assertEquals(FRIEND_ID, reply.receiverId);

		// after a comment on the second row, load-more still asks for page 2
		List<Store.Mood> all = feedOnServer();
		// all is read after every post above, so index 5 is the first mood of the second page of
		// five.
		tap(list, "查看更多");
		waitFor(() -> row(list, all.get(5).content) != null);
	}

	@Test
	public void deletesOwnCommentThenOwnMood() throws Exception {
		int mood = post(mine, "要删除的动态");
		comment(mine, mood, "我的评论");
		ListView list = feed(logIn(), "要删除的动态");
		tapItem(row(list, "要删除的动态"), R.id.list_comment, 0);
		((MyDialog) ShadowDialog.getLatestDialog()).exitAccount.performClick();
		waitFor(() -> comments(mood) == 0 && row(list, "我的评论") == null);

		row(list, "要删除的动态").findViewById(R.id.delete_mood).performClick();
		// The positive button confirms deleting the mood. Afterwards comments(mood) returns -1
		// because the mood is gone from the store.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> comments(mood) == -1 && row(list, "要删除的动态") == null);
	}

	@Test
	public void moodDetailShowsAllCommentsTakesOneAndDeletes() throws Exception {
		// Seven comments make the row offer a see-all link that carries the count, and the detail
		// screen must show the seventh comment.
		int mood = post(mine, "七条评论");
		for (int i = 1; i <= 7; i++) {
			comment(friend, mood, "评论" + i);
		}
		MainActivity main = logIn();
		ListView list = feed(main, "七条评论");
		tap(row(list, "七条评论"), "查看全部7条评论");
		MoodDetailActivity detail = next(main, MoodDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		waitFor(() -> find(screen, "评论7") != null);

		click(screen, R.id.iv_comment);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_reply).getVisibility());
		// Sending with an empty input is refused with a toast.
		click(screen, R.id.send);
		assertEquals("评论内容不可为空", lastToast());
		send(detail, "收到");
		waitFor(() -> find(screen.findViewById(R.id.list_comment), "收到") != null);
		assertEquals(8, comments(mood));

		// Deleting from the detail screen finishes it and removes the mood from the store.
		click(screen, R.id.delete_mood);
		waitFor(detail::isFinishing);
		assertEquals(-1, comments(mood));

		// the detail of a mood deleted meanwhile: a comment from it is refused by the server
		int toasts = ShadowToast.shownToastCount();
		MoodDetailActivity gone = Robolectric.buildActivity(MoodDetailActivity.class, detail.getIntent()).setup().get();
		// The first wait is for the toast from loading the deleted mood, so the later count
		// isolates the toast of the refused comment.
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		click(gone.getWindow().getDecorView(), R.id.iv_comment);
		send(gone, "还在吗");
		waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
		assertEquals("该动态已被删除", lastToast());
	}

	@Test
	public void myHistoryListsMyPostsPageByPage() throws Exception {
		// Posts until the teacher has at least six moods, whatever earlier tests left. The history
		// then shows five rows at first, and load-more reports that all have been loaded.
		while (feedOnServer().stream().filter(m -> m.userId == MY_ID).count() < 6) {
			post(mine, "我的历史");
		}
		int mood = newest(MY_ID).id;
		comment(friend, mood, "赞一个");
		MainActivity main = logIn();
		click(main.getWindow().getDecorView(), R.id.tv_tab_dynamic);
		click(main.getWindow().getDecorView(), R.id.iv_all_trends);
		MyselfDynamic history = next(main, MyselfDynamic.class);
		ListView list = history.findViewById(R.id.list_friend_circle);
		waitFor(() -> rows(list) == 5);
		assertNotNull(row(list, newest(MY_ID).content));
		tap(list, "查看更多");
		waitFor(() -> rows(list) == 6);
		assertEquals("已加载全部", lastToast());
		// the friend's comment answered from the history
		tapItem(row(list, newest(MY_ID).content), R.id.list_comment, 0);
		send(history, "谢谢");
		waitFor(() -> comments(mood) == 2);
		// The reply sent from the history is stored second, addressed to the friend.
		assertEquals(FRIEND_ID, server.store().moods.get(mood).comments.get(1).receiverId);
	}

	/** Opens the home tab's side menu and one of its entries. */
	private static <T extends Activity> T sideMenu(MainActivity main, int entry, Class<T> screen) {
		// The side menu is a dialog, so the entry is looked up in the latest dialog.
		click(main.getWindow().getDecorView(), R.id.iv_lateral_pread);
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		return next(main, screen);
	}

	@Test
	public void mentionedMeListsACommentOnMyPostAndReplies() throws Exception {
		int mood = post(mine, "周末去哪");
		comment(friend, mood, "去公园");
		MentionedMeAcitivity mentioned = sideMenu(logIn(), R.id.tv_lateral_mentioned_me, MentionedMeAcitivity.class);
		ListView list = mentioned.findViewById(R.id.list_friend_circle);
		waitFor(() -> row(list, "去公园") != null);
		assertNotNull(find(row(list, "去公园"), "周末去哪"));

		// The click on delete_mood is followed by a reply, which the server stores second and
		// addresses to the friend.
		click(row(list, "去公园"), R.id.delete_mood);
		send(mentioned, "一起去");
		waitFor(() -> row(list, "一起去") != null);
		assertEquals(FRIEND_ID, server.store().moods.get(mood).comments.get(1).receiverId);
	}

	@Test
	public void allMyPostsCountedAndOneOpened() throws Exception {
		int mood = post(mine, "全部动态里的一条");
		MainActivity main = logIn();
		AllTrendsActivity all = sideMenu(main, R.id.tv_lateral_all_trends, AllTrendsActivity.class);
		ListView list = all.findViewById(R.id.list_all_trends);
		// Counts the teacher's moods on the server, and the list must show that number. This local
		// variable hides the field of the same name.
		long mine = feedOnServer().stream().filter(m -> m.userId == MY_ID).count();
		waitFor(() -> find(list, mine + "条动态") != null);
		assertNotNull(find(list, "周老师"));
		row(list, "全部动态里的一条").performClick();
		assertEquals(mood, shadowOf(all).getNextStartedActivity().getIntExtra("msg_id", 0));
		// opened without a user: the login screen instead
		started(Robolectric.buildActivity(AllTrendsActivity.class).setup().get(), LoginActivity.class);
	}

	/** On a short screen the rows scrolled out are reused for those below: a mood's picture shows. */
	@Test
	@Config(qualifiers = "h200dp")
	public void reusedRowsShowTheirPictures() throws Exception {
		String pic = server.baseUrl() + "web/upload/default.png";
		List<Integer> moods = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			// Two moods carry a picture and three do not. Each one gets a comment, so all five
			// also appear among the mentions.
			moods.add(i < 2 ? post(mine, "有图" + i, pic) : post(mine, "无图" + i));
		}
		for (int mood : moods) {
			comment(friend, mood, "看过");
		}
		MainActivity main = logIn();
		ListView all = sideMenu(main, R.id.tv_lateral_all_trends, AllTrendsActivity.class).findViewById(R.id.list_all_trends);
		waitFor(() -> row(all, "无图4") != null);
		picturesShown(all, R.id.iv_img);
		ListView mentioned = sideMenu(main, R.id.tv_lateral_mentioned_me, MentionedMeAcitivity.class).findViewById(R.id.list_friend_circle);
		waitFor(() -> row(mentioned, "无图4") != null);
		picturesShown(mentioned, R.id.gv_photo);
	}

	/** Scrolls the list to its end: each row shown for a mood with a picture shows its picture view. */
	private static void picturesShown(ListView list, int picture) {
		int seen = 0;
		// Scrolls 50 px at a time until the end, checking every laid-out row at each step. seen
		// counts checks rather than distinct rows, and it must be above zero so the loop cannot
		// pass without looking at a row with a picture.
		while (list.canScrollList(1)) {
			list.scrollListBy(50);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (find(row, "有图0") != null || find(row, "有图1") != null) {
					assertEquals(View.VISIBLE, row.findViewById(picture).getVisibility());
					seen++;
				}
			}
		}
		assertTrue(seen > 0);
	}

	@Test
	public void followsAndCommentsFromAUsersHomePage() throws Exception {
		int mood = post(friend, "我的主页");
		MainActivity main = logIn();
		ListView list = feed(main, "我的主页");
		// Tapping the post's iv_img opens the author's home page.
		row(list, "我的主页").findViewById(R.id.iv_img).performClick();
		FriendHomeActivity home = next(main, FriendHomeActivity.class);
		ListView posts = home.findViewById(R.id.list_friend_circle);
		TextView follow = home.findViewById(R.id.textViewCancle), fans = home.findViewById(R.id.attentionHimNuber);
		// The page starts unfollowed with 0 fans. Following flips the label and raises the fan
		// count to 1, and the store records the follow.
		waitFor(() -> row(posts, "我的主页") != null && "关注".equals(follow.getText().toString()));
		assertEquals("0", fans.getText().toString());

		tap(row(posts, "我的主页"), "评论");
		send(home, "主页上的评论");
		waitFor(() -> row(posts, "主页上的评论") != null);
		assertEquals(1, comments(mood));

		follow.performClick();
		waitFor(() -> "取消关注".equals(follow.getText().toString()));
		assertEquals("1", fans.getText().toString());
		assertTrue(server.store().users.get(MY_ID).follows.contains(FRIEND_ID));
	}

	@Test
	public void pictureOpensLargeAndIsSaved() throws Exception {
		String pic = server.baseUrl() + "web/upload/default.png";
		// Two copies of the same URL are posted, and tapping the second one shows position 2 of 2
		// in the title.
		post(friend, "两张图", pic, pic);
		MainActivity main = logIn();
		ListView list = feed(main, "两张图");
		ViewGroup photos = row(list, "两张图").findViewById(R.id.gv_photo);
		photos.getChildAt(1).performClick();
		BigPictureActivity big = next(main, BigPictureActivity.class);
		assertEquals("2/2", ((TextView) big.findViewById(R.id.tv_title)).getText().toString());

		// The save lands in the public pictures folder. list() returns null until that folder
		// exists, so the wait checks for null first.
		File saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		click(big.getWindow().getDecorView(), R.id.tv_save_image);
		assertEquals("保存成功", lastToast());
		waitFor(() -> saved.list() != null && saved.list().length > 0);
	}
}
