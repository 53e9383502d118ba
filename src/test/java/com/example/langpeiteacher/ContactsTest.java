/*
 * Drives the contact screens under Robolectric against a server whose store the tests seed and
 * then read back. Each test logs an account in, taps through the contacts tab, search, a profile,
 * the notice list or the phone book, and then checks both the screens and the store. The store is
 * read only while holding its monitor, the lock that friends and requested also take. Steps within
 * a test depend on their order, since later steps read views and server state left by earlier
 * ones.
 */
package com.example.langpeiteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.example.langpeiteacher.activity.AddContactFriend;
import com.example.langpeiteacher.activity.ChatActivity;
import com.example.langpeiteacher.activity.FriendDetailActivity;
import com.example.langpeiteacher.activity.FriendHomeActivity;
import com.example.langpeiteacher.activity.MainActivity;
import com.example.langpeiteacher.activity.SearchGoodFriendActivity;
import com.example.langpeiteacher.activity.SystemNoticeActivity;
import com.example.langpeiteacher.activity.SystemSetActivity;

/** D1 the contact list, D2 search and add, D3 a user's profile, D4 friend requests, D5 the phone book. */
public class ContactsTest extends AppTestBase {

	/** The phone book as the contacts provider gives it: one number per row. */
	public static class PhoneBook extends PhoneProvider {
		/**
		 * A test sets this before registering the provider, and query reads it on each call. It is
		 * static, so the array left by one test stays in place for the next.
		 */
		static String[] numbers = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns are whatever projection the caller asks for, and each row holds one
			// value. A MatrixCursor rejects a row whose length differs from its column count, so
			// only a one-column query works. The default empty array gives a cursor with no rows.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String number : numbers) {
				cursor.addRow(new Object[] { number });
			}
			return cursor;
		}
	}

	/** The main screen of the signed-in teacher, on its contacts tab. */
	private static MainActivity contactsTab() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the tab is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main.getWindow().getDecorView(), R.id.tv_tab_contact);
		return main;
	}

	/** The row of the list whose view textId shows text, or null. */
	private static View row(ListView list, int textId, String text) {
		// Only the rows laid out as children are searched, so a row scrolled out of view yields
		// null even when the adapter holds it. contentEquals is used because getText returns a
		// CharSequence, which need not be a String.
		for (int i = 0; i < list.getChildCount(); i++) {
			View label = list.getChildAt(i).findViewById(textId);
			if (label instanceof TextView && text.contentEquals(((TextView) label).getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static void tapRow(ListView list, View row) {
		// The position is taken from the view itself, so the number of header rows need not be
		// known. Idling the main looper runs whatever the click posted, such as a toast or an
		// activity start.
		list.performItemClick(row, list.getPositionForView(row), 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Slides a row open from right to left, as a finger does, showing its delete area. */
	private static void swipe(ListView list, View row) {
		// The gesture runs along the row's vertical middle, from 10 px inside the list's right
		// edge to 10 px from its left edge. All three events carry the same timestamp.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static void confirm() {
		// This acts only on the most recently shown dialog, so it must directly follow the click
		// that opened the confirmation.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_sure_btn);
	}

	private static boolean friends(int a, int b) {
		// A friendship counts only when each user lists the other, so a one-sided entry returns
		// false.
		synchronized (server.store()) {
			return server.store().users.get(a).friends.contains(b) && server.store().users.get(b).friends.contains(a);
		}
	}

	private static boolean requested(int from, int to) {
		synchronized (server.store()) {
			// Only the sender's requests list is checked, so this tells whether the first id has
			// asked the second.
			return server.store().users.get(from).requests.contains(to);
		}
	}

	/** The search screen, opened from the contacts tab, after a search for keyword. */
	private static SearchGoodFriendActivity search(MainActivity main, String keyword) {
		// This starts from the main screen's search entry, so the contacts tab must already be
		// showing. On return the search has been submitted, but its results may still be loading.
		click(main.getWindow().getDecorView(), R.id.rl_contact_search_friend);
		SearchGoodFriendActivity search = next(main, SearchGoodFriendActivity.class);
		type(search.getWindow().getDecorView(), R.id.tv_search_friend, keyword);
		click(search.getWindow().getDecorView(), R.id.iv_search_friend);
		return search;
	}

	@Test
	public void contactListOpensChatsAndDeletesFriends() throws Exception {
		befriend(801, 802);
		befriend(801, 803);
		// Two other friends are added, and the self-friendship puts the teacher's own row in the
		// list, so the taps below can check that chat and delete are both refused there.
		befriend(801, 801); // the server lists the teacher among her own contacts
		logIn("18000000001");
		MainActivity main = contactsTab();
		ListView list = main.findViewById(R.id.list_contact);
		// Waiting for one friend's row makes sure the list has loaded before its children are
		// read.
		waitFor(() -> row(list, R.id.tv_name, "赵雪") != null);
		StringBuilder shown = new StringBuilder();
		// The loop starts at index 1 and skips the first child. A row shows either a section
		// letter in activity_name or a name in tv_name, and the expected text interleaves the
		// letters and the names in sorted order.
		for (int i = 1; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.activity_name);
			shown.append(title != null ? title.getText() : ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText()).append(' ');
		}
		assertEquals("C 陈明 Z 赵雪 周老师 ", shown.toString());
		View own = row(list, R.id.tv_name, "周老师"), zhao = row(list, R.id.tv_name, "赵雪");
		tapRow(list, own);
		assertEquals("不能和自己聊天", lastToast());
		tapRow(list, zhao);
		// The chat's userId extra is the friend's phone number, not the numeric id 803.
		Intent chat = started(main, ChatActivity.class);
		assertEquals("18000000003", chat.getStringExtra("userId"));
		assertEquals("赵雪", chat.getStringExtra("nickname"));
		click(zhao, R.id.iv_call_contact_icon);
		// The call icon starts an intent whose data is a tel: URI holding the same number.
		assertEquals("tel:18000000003", shadowOf(main).getNextStartedActivity().getDataString());
		// Swiping opens the row's delete area, and then holder is clicked inside that row.
		swipe(list, own);
		click(own, R.id.holder);
		assertEquals("不能删除自己", lastToast());
		View chen = row(list, R.id.tv_name, "陈明");
		swipe(list, chen);
		click(chen, R.id.holder);
		// The delete goes ahead only after confirmation. The row's removal is awaited before the
		// store is checked.
		confirm();
		waitFor(() -> row(list, R.id.tv_name, "陈明") == null);
		assertEquals("已经将好友从你的列表中移除", lastToast());
		assertFalse(friends(801, 802));
	}

	@Test
	public void searchFindsUsersAndSendsAFriendRequest() throws Exception {
		// The chat account is made before the search. The second keyword, padded with spaces, must
		// still match the user.
		chatAccount("18000000004");
		logIn("18000000011");
		MainActivity main = contactsTab();
		SearchGoodFriendActivity search = search(main, "无此人");
		waitFor(() -> "对不起没有找到匹配信息".equals(lastToast()));
		type(search.getWindow().getDecorView(), R.id.tv_search_friend, " 钱昊 ");
		click(search.getWindow().getDecorView(), R.id.iv_search_friend);
		ListView list = search.findViewById(R.id.lv_search_user);
		waitFor(() -> row(list, R.id.tv_search_user, "18000000004") != null);
		assertEquals("查询成功", lastToast());
		click(row(list, R.id.tv_search_user, "18000000004"), R.id.iv_add_btn);
		// Both conditions are awaited: the stored request from 811 to 804 and the success toast.
		// This keeps the toast left by the earlier search from satisfying the wait.
		waitFor(() -> requested(811, 804) && search.getString(R.string.send_successful).equals(lastToast()));
	}

	@Test
	public void profileAddsAndDeletesFriends() throws Exception {
		chatAccount("18000000013");
		befriend(811, 812);
		logIn("18000000011");
		MainActivity main = contactsTab();
		SearchGoodFriendActivity search = search(main, "吴刚");
		ListView found = search.findViewById(R.id.lv_search_user);
		waitFor(() -> row(found, R.id.tv_search_user, "18000000013") != null);
		tapRow(found, row(found, R.id.tv_search_user, "18000000013"));
		FriendDetailActivity profile = next(search, FriendDetailActivity.class);
		TextView phone = profile.findViewById(R.id.tv_phone);
		waitFor(() -> "18000000013".contentEquals(phone.getText()));
		assertEquals("吴刚", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
		// The profile of a user who is not a friend keeps its delete button hidden.
		assertEquals(View.GONE, profile.findViewById(R.id.tv_deleteFriend).getVisibility());
		click(profile.getWindow().getDecorView(), R.id.rv_ta_home);
		started(profile, FriendHomeActivity.class);
		click(profile.getWindow().getDecorView(), R.id.tv_addFriend);
		waitFor(() -> requested(811, 813) && profile.getString(R.string.send_successful).equals(lastToast()));

		// User 812 is a friend, so this profile should reveal the delete button once the
		// friendship has loaded.
		search = search(main, "李娜");
		ListView found2 = search.findViewById(R.id.lv_search_user);
		waitFor(() -> row(found2, R.id.tv_search_user, "18000000012") != null);
		tapRow(found2, row(found2, R.id.tv_search_user, "18000000012"));
		FriendDetailActivity friend = next(search, FriendDetailActivity.class);
		waitFor(() -> friend.findViewById(R.id.tv_deleteFriend).getVisibility() == View.VISIBLE);
		click(friend.getWindow().getDecorView(), R.id.tv_deleteFriend);
		confirm();
		// A delete from the profile finishes the screen.
		waitFor(friend::isFinishing);
		assertEquals("已经将好友从你的列表中移除", lastToast());
		assertFalse(friends(811, 812));

		// one still in the local contact list is refused with a message, not asked again
		Bundle extras = new Bundle();
		extras.putString("hx_num", "18000000012");
		// This screen is built straight from an intent whose only extra is hx_num, so it does not
		// pass through search.
		FriendDetailActivity again = Robolectric.buildActivity(FriendDetailActivity.class,
				new Intent().putExtras(extras)).setup().get();
		waitFor(() -> again.findViewById(R.id.tv_addFriend).getVisibility() == View.VISIBLE);
		click(again.getWindow().getDecorView(), R.id.tv_addFriend);
		assertEquals(again.getString(R.string.This_user_is_already_your_friend),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(requested(811, 812));
	}

	@Test
	public void requestFromAnotherAccountIsAccepted() throws Exception {
		logIn("18000000021");
		MainActivity main = contactsTab();
		// inviteCount is a static field, so it keeps its value across logins. The badge is later
		// expected to show this snapshot plus one.
		int before = MainActivity.inviteCount;
		// the other teacher signs in and asks to be friends
		logIn("18000000022");
		// The second account's search screen is built on its own, which leaves the first account's
		// main screen alive for the checks that follow.
		SearchGoodFriendActivity search = Robolectric.buildActivity(SearchGoodFriendActivity.class).setup().get();
		type(search.getWindow().getDecorView(), R.id.tv_search_friend, "18000000021");
		click(search.getWindow().getDecorView(), R.id.iv_search_friend);
		ListView found = search.findViewById(R.id.lv_search_user);
		waitFor(() -> row(found, R.id.tv_search_user, "18000000021") != null);
		click(row(found, R.id.tv_search_user, "18000000021"), R.id.iv_add_btn);
		waitFor(() -> requested(822, 821));

		// Logging back in as 821 lets the pending request arrive, and the badge must then rise by
		// exactly one.
		logIn("18000000021");
		TextView badge = main.findViewById(R.id.tv_UnreadCount);
		waitFor(() -> String.valueOf(before + 1).contentEquals(badge.getText()));
		click(main.getWindow().getDecorView(), R.id.rl_waiting_check);
		SystemNoticeActivity notices = next(main, SystemNoticeActivity.class);
		ListView list = notices.findViewById(R.id.lv_notice);
		waitFor(() -> row(list, R.id.tv_name, "冯老师") != null);
		click(row(list, R.id.tv_name, "冯老师"), R.id.tv_agree);
		// Agreeing must make the friendship mutual on the server and add the requester to the
		// contact list.
		waitFor(() -> friends(821, 822));
		ListView contacts = main.findViewById(R.id.list_contact);
		waitFor(() -> row(contacts, R.id.tv_name, "冯老师") != null);
		// seen: the badge shows nothing
		assertEquals("", badge.getText().toString());
		// a request not yet seen at logging out is not counted for the next account
		logIn("18000000023");
		// Account 823 sends a request through the chat SDK directly. Account 821 then sees it
		// counted and logs out from the settings screen without opening the notice.
		EMContactManager.getInstance().addContact("18000000021", "");
		logIn("18000000021");
		waitFor(() -> "1".contentEquals(badge.getText()));
		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		click(set.getWindow().getDecorView(), R.id.tv_exit_account);
		// The exit button inside the confirmation dialog has the same id as the settings entry, so
		// this second click lands on the dialog's view.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_exit_account);
		logIn("18000000022");
		// After logout, the count that was never seen must not carry over to the next account's
		// badge.
		assertEquals("", ((TextView) contactsTab().findViewById(R.id.tv_UnreadCount)).getText().toString());
	}

	@Test
	public void classApplicationAcceptedAddsTheApplicant() throws Exception {
		chatAccount("18000000023");
		logIn("18000000021");
		// The public group is created as 821 with no starting members and a limit of 200. Its id
		// is written into server group 820 under the store lock, so an application to the group
		// reaches this teacher.
		String hxGroup = EMGroupManager.getInstance().createPublicGroup("四年级一班", "", new String[0], false, 200).getGroupId();
		synchronized (server.store()) {
			server.store().groups.get(820).hxGroupName = hxGroup;
		}
		MainActivity main = contactsTab();
		// a student applies from the student app
		logIn("18000000023");
		EMGroupManager.getInstance().applyJoinToGroup(hxGroup, "");
		logIn("18000000022");
		// A friend request from 822 is added, so the notice list holds two kinds of row. The final
		// check uses this row.
		EMContactManager.getInstance().addContact("18000000021", "");
		logIn("18000000021");
		waitFor(() -> main.findViewById(R.id.rl_waiting_check) != null);
		click(main.getWindow().getDecorView(), R.id.rl_waiting_check);
		SystemNoticeActivity notices = next(main, SystemNoticeActivity.class);
		ListView list = notices.findViewById(R.id.lv_notice);
		waitFor(() -> row(list, R.id.tv_name, "郑小雨") != null);
		click(row(list, R.id.tv_name, "郑小雨"), R.id.tv_agree);
		waitFor(() -> "已将好友加入该群".equals(lastToast()));
		synchronized (server.store()) {
			// Accepting adds only the applicant, so the member list is exactly [823].
			assertEquals(java.util.List.of(823), server.store().groups.get(820).members);
		}
		// the waiting friend request drawn in the agreed row, as a recycled row, shows no outcome label
		View reused = list.getAdapter().getView(list.getPositionForView(row(list, R.id.tv_name, "冯老师")),
				row(list, R.id.tv_name, "郑小雨"), list);
		assertEquals(View.GONE, reused.findViewById(R.id.tv_have_agree).getVisibility());
	}

	@Test
	public void phoneBookListsRegisteredNumbersToAdd() throws Exception {
		chatAccount("18000000032");
		befriend(831, 833);
		// The numbers are written with spaces and dashes. Two of them belong to users 832 and 833,
		// and the third belongs to no one.
		PhoneBook.numbers = new String[] { "180 0000 0032", "180-0000-0033", "13912345678" };
		// The provider is registered under the contacts authority, so the app's phone-book query
		// reaches PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		logIn("18000000031");
		MainActivity main = contactsTab();
		click(main.getWindow().getDecorView(), R.id.rl_phone_contact);
		AddContactFriend book = next(main, AddContactFriend.class);
		ListView list = book.findViewById(R.id.lv_contact_friend);
		waitFor(() -> list.getChildCount() > 0);
		// Only two rows appear: the number without a user is dropped, and the separators must not
		// stop the other two from matching.
		assertEquals(2, list.getCount());
		assertNull(row(list, R.id.tv_add_friend_name, "(13912345678)"));
		View added = row(list, R.id.tv_add_friend_name, "蒋欣(18000000033)");
		// User 833 is already a friend, so its row shows the added status instead of an add
		// action.
		assertEquals("已添加", ((TextView) added.findViewById(R.id.iv_add_status)).getText().toString());
		click(row(list, R.id.tv_add_friend_name, "韩梅(18000000032)"), R.id.iv_add_btn);
		waitFor(() -> requested(831, 832) && book.getString(R.string.send_successful).equals(lastToast()));
	}
}
