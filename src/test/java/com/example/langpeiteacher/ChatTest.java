/*
 * Drives the teacher app's main screen, chat screen and notice screen under Robolectric against
 * the test server and the chat service, checking what the user sees at each step. The first test
 * sends a text from a friend's session, then checks how it is listed, read and deleted. The second
 * delivers two school notices as system notices and follows them into the header, the detail list
 * and the read state. The third sends one message to a friend and one to a class, checks the
 * server's record of both, then checks the friend's conversation list.
 */
package com.example.langpeiteacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.example.langpeiteacher.activity.ChatActivity;
import com.example.langpeiteacher.activity.MainActivity;
import com.example.langpeiteacher.activity.PushDetailActivity;
import com.example.langpeiteacher.utils.ParseMD5;

import langpei.server.Store;

/** F1 the conversation list, F2 school and system notices, F3 chat with a friend or a class. */
public class ChatTest extends AppTestBase {

	/** Signs phone in to the chat service alone, as another device would. */
	private static void signIn(String phone) throws Exception {
		chatAccount(phone);
		// A one-element array is used so the anonymous callback can set the flag, since it may
		// only capture effectively final locals.
		boolean[] in = new boolean[1];
		// The password is the 32-character MD5 of the phone itself, so the phone alone decides
		// both login fields.
		EMChatManager.getInstance().login(phone, ParseMD5.parseStrToMd5U32(phone), new EMCallBack() {
			public void onSuccess() { in[0] = true; }
			public void onError(int code, String message) {}
			public void onProgress(int progress, String status) {}
		});
		// onError leaves the flag false, so a failed login never satisfies this condition.
		waitFor(() -> in[0]);
	}

	/** The list position of the row whose view id shows text, or -1. */
	private static int positionOf(ListView list, int id, String text) {
		// The scan starts after the header rows, but the returned value is still an adapter
		// position with headers counted, so callers can hand it to performItemClick. A null
		// adapter ends the loop at once and gives -1.
		for (int p = list.getHeaderViewsCount(); list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
			// Passing null as the convert view inflates a fresh row on each call; rows without
			// this id give null and are skipped.
			View view = list.getAdapter().getView(p, null, list).findViewById(id);
			if (view != null && text.equals(((TextView) view).getText().toString())) {
				return p;
			}
		}
		return -1;
	}

	/** Opens the chat the intent names, sends text and leaves. */
	private static void send(Intent open, String text) throws Exception {
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ChatActivity chat = controller.get();
		type(chat.getWindow().getDecorView(), R.id.et_chat_content, text);
		click(chat.getWindow().getDecorView(), R.id.tv_chat_send);
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		// The message just sent is expected as the last adapter row.
		assertEquals(text, row(messages, messages.getAdapter().getCount() - 1, R.id.tv_chatcontent).getText().toString());
		// The chat screen is torn down so each send opens a fresh one.
		controller.pause().stop().destroy();
	}

	private static TextView row(ListView list, int position, int id) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	@Test
	public void messageFromAFriendIsListedOpenedAndRead() throws Exception {
		String me = "11000000001", friend = "11000000002";
		befriend(1000, 1001);
		// The friend's session sends the text below to me, so the message lands in my conversation
		// with the friend.
		signIn(friend);
		chatAccount(me);
		EMChatManager.getInstance().sendMessage(EMMessage.createTextMessage(me, "明天开会", false));

		ActivityController<MainActivity> controller = logInToMain(me);
		MainActivity main = controller.get();
		View window = main.getWindow().getDecorView();
		click(window, R.id.tv_tab_message);
		ListView list = (ListView) window.findViewById(R.id.list_message);
		// Position 0 is not a conversation, so the friend's row is expected at position 1 once the
		// count passes one.
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("周老师", row(list, 1, R.id.name).getText().toString());
		assertEquals("明天开会", row(list, 1, R.id.message).getText().toString());
		// One unread message shows as a count of 1 on the row.
		assertEquals("1", row(list, 1, R.id.unread_msg_number).getText().toString());

		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(friend, open.getStringExtra("userId"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("周老师", ((TextView) chat.findViewById(R.id.tv_titletext)).getText().toString());
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		assertEquals("明天开会", row(messages, 0, R.id.tv_chatcontent).getText().toString());
		// A freshly inflated row shows the state after the chat was opened, and the badge is now
		// hidden.
		assertEquals(View.INVISIBLE, row(list, 1, R.id.unread_msg_number).getVisibility());

		// the delete button a swipe shows on the row
		list.getAdapter().getView(1, null, list).findViewById(R.id.holder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure_btn).performClick();
		// Once the delete is confirmed, only the first row remains and the conversation's messages
		// are cleared.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(0, EMChatManager.getInstance().getConversation(friend).getMsgCount());
	}

	@Test
	public void schoolNoticeIsShownInTheHeaderAndItsDetailThenRead() throws Exception {
		ActivityController<MainActivity> controller = logInToMain("11000000003");
		MainActivity main = controller.get();
		View window = main.getWindow().getDecorView();
		click(window, R.id.tv_tab_message);
		TextView unread = (TextView) window.findViewById(R.id.unread_msg_number);
		// With no notices yet, the header row shows its placeholder text.
		assertEquals("暂无通知", ((TextView) window.findViewById(R.id.message)).getText().toString());
		EMChatManager.getInstance().deliverSystemNotice("schoolPush", "周五下午放假");
		EMChatManager.getInstance().deliverSystemNotice("schoolPush", "周一升旗");
		// The notices' UI updates are posted to the main looper and only show once it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// The header shows the newest notice, and the badge counts both notices.
		assertEquals("周一升旗", ((TextView) window.findViewById(R.id.message)).getText().toString());
		assertEquals("2", unread.getText().toString());
		assertEquals(View.VISIBLE, unread.getVisibility());
		// School notices leave the system notice row's placeholder untouched.
		assertEquals("暂无通知", ((TextView) window.findViewById(R.id.message_system)).getText().toString());

		click(window, R.id.rl_school);
		Intent open = shadowOf(main).getNextStartedActivity();
		PushDetailActivity detail = Robolectric.buildActivity(PushDetailActivity.class, open).setup().get();
		assertEquals("学校通知", ((TextView) detail.findViewById(R.id.tv_titletext)).getText().toString());
		ListView notices = (ListView) detail.findViewById(R.id.lv_course);
		assertEquals(2, notices.getAdapter().getCount());
		// The detail list shows the notices oldest first.
		assertEquals("周五下午放假", row(notices, 0, R.id.tv_chatcontent).getText().toString());
		assertEquals("周一升旗", row(notices, 1, R.id.tv_chatcontent).getText().toString());
		// Pausing and resuming the main screen after the detail screen was opened clears the
		// badge.
		controller.pause().resume();
		assertEquals(View.GONE, unread.getVisibility());
		assertEquals("周一升旗", ((TextView) window.findViewById(R.id.message)).getText().toString());
		// the system trims the newest notice's cache file: the older one is shown and listed
		new File(new File(main.getCacheDir(), "ACache"), "1schoolPush11000000003").delete();
		controller.pause().resume();
		// With the newer notice's cached entry gone, the header falls back to the older notice on
		// the next resume.
		assertEquals("周五下午放假", ((TextView) window.findViewById(R.id.message)).getText().toString());
		click(window, R.id.rl_school);
		detail = Robolectric.buildActivity(PushDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ListView) detail.findViewById(R.id.lv_course)).getAdapter().getCount());
	}

	@Test
	public void teacherWritesToAFriendAndToAClassAndTheFriendReadsBoth() throws Exception {
		String me = "11000000004", friend = "11000000005";
		befriend(1003, 1004);
		chatAccount(friend);
		signIn(me);
		EMGroup group = EMGroupManager.getInstance().createPublicGroup("五年级一班", "", new String[] { friend }, true, 200);
		// The seeded class 1010 is pointed at the new chat group, so the app's class maps onto it.
		server.store().groups.get(1010).hxGroupName = group.getGroupId();

		MainActivity main = logInToMain(me).get();
		View window = main.getWindow().getDecorView();
		click(window, R.id.tv_tab_contact);
		ListView contacts = (ListView) window.findViewById(R.id.list_contact);
		// A position above zero means the contact has appeared below the list's header.
		waitFor(() -> positionOf(contacts, R.id.tv_name, "孙老师") > 0);
		contacts.performItemClick(null, positionOf(contacts, R.id.tv_name, "孙老师"), 0);
		send(shadowOf(main).getNextStartedActivity(), "请交作业");

		click(window, R.id.tv_tab_home);
		ListView classes = (ListView) window.findViewById(R.id.lv_my_class);
		waitFor(() -> positionOf(classes, R.id.tv_name, "五年级一班") > 0);
		// The class list tab is opened before its row is clicked.
		click(window, R.id.rl_my_classes);
		classes.performItemClick(null, positionOf(classes, R.id.tv_name, "五年级一班"), 0);
		send(shadowOf(main).getNextStartedActivity(), "明天春游");
		// The server's store receives both messages in the order they were sent.
		waitFor(() -> server.store().messages.size() == 2);
		Store.ChatMessage toFriend = server.store().messages.get(0), toClass = server.store().messages.get(1);
		// The asserted chat type is 1 for the friend and 2 for the class.
		assertEquals(friend + " 1 请交作业", toFriend.receiver + " " + toFriend.chatType + " " + toFriend.content);
		assertEquals(group.getGroupId() + " 2 明天春游", toClass.receiver + " " + toClass.chatType + " " + toClass.content);

		// A second main screen is logged in as the friend to read what arrived.
		MainActivity other = logInToMain(friend).get();
		View otherWindow = other.getWindow().getDecorView();
		click(otherWindow, R.id.tv_tab_message);
		ListView list = (ListView) otherWindow.findViewById(R.id.list_message);
		waitFor(() -> positionOf(list, R.id.name, "郑老师") > 0);
		assertEquals("请交作业", row(list, positionOf(list, R.id.name, "郑老师"), R.id.message).getText().toString());
		int classRow = positionOf(list, R.id.name, "五年级一班");
		assertEquals("明天春游", row(list, classRow, R.id.message).getText().toString());
		// The class message counts as one unread message on the friend's side.
		assertEquals("1", row(list, classRow, R.id.unread_msg_number).getText().toString());
	}
}
