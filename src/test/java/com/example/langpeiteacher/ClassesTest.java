/*
 * Drives the class screens of the teacher app under Robolectric: the home tab's class list,
 * creating a class with a picture and invited friends, and the class detail screen reached through
 * the class chat. Each test starts from logIn, which stages a phone picture, gives user 700 five
 * friends, logs in and ties the seeded classes 710 to 714 to chat groups that are kept across
 * tests in a static map. The helpers find list rows by their shown text, press the screens'
 * buttons, post class content straight through the model, and check chat group membership. The
 * results are asserted on the screens, the server's store, the toasts and the chat groups.
 */
package com.example.langpeiteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.photo.activity.AlbumActivity;
import com.ZalteZa.photo.util.Bimp;
import com.ZalteZa.photo.util.ImageItem;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.example.langpeiteacher.activity.AddClassImageActivity;
import com.example.langpeiteacher.activity.ChatActivity;
import com.example.langpeiteacher.activity.CheckGroupMemberActivity;
import com.example.langpeiteacher.activity.ClassAnnouncementActivity;
import com.example.langpeiteacher.activity.ClassAnnouncementDetailActivity;
import com.example.langpeiteacher.activity.ClassImageActivity;
import com.example.langpeiteacher.activity.CreateClassActivity;
import com.example.langpeiteacher.activity.CreateNewAnnouncementActivity;
import com.example.langpeiteacher.activity.EditClassDescActivity;
import com.example.langpeiteacher.activity.InviteFriendActivity;
import com.example.langpeiteacher.activity.LordGroupDetailActivity;
import com.example.langpeiteacher.activity.MainActivity;
import com.example.langpeiteacher.model.GetClassImageModel;

import langpei.server.Store;

/** C1-C12: the class list, create a class, and the class detail screen reached from the class chat. */
public class ClassesTest extends AppTestBase {
	/**
	 * The phone of the teacher who logs in before each test.
	 */
	private static final String ME = "17000000001";
	/** seeded class id to its chat group, opened once by the school's side (the chat service outlives the server) */
	private static final Map<Integer, String> chatGroups = new HashMap<>();

	@Before
	public void logIn() throws Exception {
		// The picture selection is a static list, so picks from an earlier test would otherwise
		// carry over.
		Bimp.tempSelectBitmap.clear();
		// An 8 by 8 RGB PNG in a temp file is the one picture the phone offers.
		File png = File.createTempFile("class", ".png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		phonePictures(png.getPath());
		server.store().users.get(700).friends.addAll(List.of(701, 702, 703, 704, 705));
		Activity login = logIn(ME);
		// getNextStartedActivity removes each intent it returns, so the loop empties the queue of
		// intents the login started and leaves only those a test starts.
		while (shadowOf(login).getNextStartedActivity() != null) {
			// only what the tests start is looked at
		}
		for (int id = 710; id <= 714; id++) {
			Store.Group g = server.store().groups.get(id);
			// Each chat group is created only the first time a seeded class is seen, with two
			// members added, and its id is kept for later tests.
			if (g != null && !chatGroups.containsKey(id)) {
				chatGroups.put(id, EMGroupManager.getInstance().createPublicGroup(g.groupName, "",
						new String[] { "17000000002", "17000000003" }, true, 150).getGroupId());
			}
			// The link is written into the store's group on every run, not only when the chat
			// group is created.
			if (g != null) {
				g.hxGroupName = chatGroups.get(id);
			}
		}
	}

	/** the position (header rows counted) of the list row that shows the text, or -1 */
	static int position(AdapterView<?> list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v != null && find(v, text) != null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The returned view is a freshly inflated copy of the row, not the view on screen.
	 */
	static View row(AdapterView<?> list, String text) {
		int i = position(list, text);
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
	}

	static void clickItem(ListView list, String text) throws Exception {
		// The row's appearance is awaited, and its position is found again for the click.
		waitFor(() -> position(list, text) >= 0);
		list.performItemClick(row(list, text), position(list, text), 0);
	}

	/**
	 * Only data rows are counted: for example, 6 adapter items with no header and one footer give
	 * 5.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** the sure button of the dialog shown last */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure_btn).performClick();
	}

	static ListView classList(MainActivity main) {
		// The class list tab is opened first so the list holds the classes.
		click(main.getWindow().getDecorView(), R.id.rl_my_classes);
		return (ListView) main.findViewById(R.id.lv_my_class);
	}

	/** home tab → class row → class chat → "班级详情" */
	static LordGroupDetailActivity openDetail(String name) throws Exception {
		// A new main screen is built for the current login, and the class row opens its chat.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickItem(classList(main), name);
		ChatActivity chat = next(main, ChatActivity.class);
		click(chat.getWindow().getDecorView(), R.id.tv_my);
		// The detail screen is started from the chat's button, and its start is awaited before it
		// is taken.
		waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
		return next(chat, LordGroupDetailActivity.class);
	}

	/** pictures (type "1") or announcements ("2") put into a class, as its members would post them */
	static void post(Activity a, String type, int group, String... titles) throws Exception {
		for (String title : titles) {
			int before = server.store().classContents.size();
			new GetClassImageModel(a).uploadImage("关于" + title, type, title, "" + group, "web/upload/default.png");
			// Each upload must land in the store before the next is sent, which keeps the posts in
			// the given order.
			waitFor(() -> server.store().classContents.size() > before);
		}
	}

	static long contents(int group, String type) {
		// Counts the store's class contents of one group and one type, such as "1" for pictures.
		return server.store().classContents.values().stream().filter(c -> c.groupId == group && type.equals(c.type)).count();
	}

	/** the picture picked in the album the screen opened */
	static void pickPhoto(Activity from) {
		// The latest dialog's button opens the album, the first picture is ticked, and OK must
		// finish the album.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_account).performClick();
		AlbumActivity album = next(from, AlbumActivity.class);
		AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.gv_album);
		grid.performItemClick(null, 0, 0);
		click(album.getWindow().getDecorView(), R.id.tv_album_ok);
		assertTrue(album.isFinishing());
	}

	/** the screen's "next" or "done" refused with the toast */
	static void refused(View screen, String toast) {
		// Toasts are reset so lastToast can only be the one this click raised.
		ShadowToast.reset();
		click(screen, R.id.tv_my);
		assertEquals(toast, lastToast());
	}

	/** fills a field of the new class through the bottom input bar */
	static void fill(View screen, int field, String text) {
		// The field is tapped to target it, and the text goes in through the shared input bar and
		// its send button.
		click(screen, field);
		type(screen, R.id.sendmessage, text);
		click(screen, R.id.send);
	}

	/** whether the user is in the class's chat group (taken out of it to tell) */
	static boolean inChatGroup(String chatGroup, String phone) {
		// Removing the user changes the group, so each call can confirm membership only once; a
		// user who is not a member makes the call throw and gives false.
		try {
			EMGroupManager.getInstance().removeUserFromGroup(chatGroup, phone);
			return true;
		} catch (EaseMobException e) {
			return false;
		}
	}

	@Test
	public void c1ClassesListedOnTheHomeTabOpenTheirChat() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = classList(main);
		// The first class is clicked, the second is present, and a class the teacher does not hold
		// is not listed.
		clickItem(list, "七年级一班");
		assertNotNull(row(list, "七年级二班"));
		assertEquals(null, row(list, "三年级二班"));
		Intent chat = shadowOf(main).getNextStartedActivity();
		// The chat is opened as chat type 2 with the class's chat group id and its server id
		// "710".
		assertEquals(2, chat.getIntExtra("chatType", 0));
		assertEquals(chatGroups.get(710), chat.getStringExtra("groupId"));
		assertEquals("710", chat.getStringExtra("id"));
	}

	@Test
	public void c2ClassCreatedWithPictureAndFriends() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main.getWindow().getDecorView(), R.id.tv_create_class);
		CreateClassActivity create = next(main, CreateClassActivity.class);
		View s = create.getWindow().getDecorView();
		// The checks run in a fixed order: name, picture, location, class description, school
		// description. Each refusal is met before the next field is filled.
		refused(s, "班级名字不能为空");
		fill(s, R.id.et_input_class_name, "八年级一班");
		// the back key asks before the filled form is dropped
		create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A filled form is not dropped by the back key; the cancel button of the dialog it shows
		// keeps the screen open.
		assertFalse(create.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_btn).performClick();
		refused(s, "班级图片不能为空");
		click(s, R.id.ci_class_image);
		pickPhoto(create);
		refused(s, "班级地址不能为空");
		fill(s, R.id.et_input_class_location, "科技楼");
		refused(s, "班级描述不能为空");
		fill(s, R.id.rl_class_desc, "好学");
		refused(s, "学校描述不能为空");
		fill(s, R.id.rl_school_desc, "新学校");
		// Once every field is valid, the done button goes on to the invite screen.
		click(s, R.id.tv_my);
		InviteFriendActivity invite = next(create, InviteFriendActivity.class);
		ListView friends = (ListView) invite.findViewById(R.id.list_contact);
		waitFor(() -> row(friends, "孙三") != null);
		// Only friends of the teacher are offered, so this name is absent.
		assertEquals(null, row(friends, "吴老师"));
		row(friends, "孙三").performClick();
		click(invite.getWindow().getDecorView(), R.id.tv_my);
		waitFor(invite::isFinishing);
		assertEquals("加入群成员成功", lastToast());
		Store.Group g = server.store().groups.values().stream().filter(x -> "八年级一班".equals(x.groupName)).findFirst().get();
		// Only the ticked friend, 703, becomes a member; the phone checked below is that member's
		// chat account.
		assertEquals(List.of(703), g.members);
		assertEquals("科技楼 好学 新学校", g.location + " " + g.comment + " " + g.aboutSchool);
		// The staged picture is uploaded, and its server path is stored as the class picture.
		assertTrue(g.pic.startsWith("web/upload/"));
		assertTrue(inChatGroup(g.hxGroupName, "17000000004"));
		ListView classes = classList(next(invite, MainActivity.class));
		waitFor(() -> row(classes, "八年级一班") != null);
	}

	@Test
	public void aSecondClassOfTheSameNameIsRefused() throws Exception {
		// The picture is put straight into the static selection, since the invite screen reads the
		// new class's picture from there.
		ImageItem picture = new ImageItem();
		picture.setImagePath(PhonePictures.paths.get(0));
		Bimp.tempSelectBitmap.add(picture);
		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class, new Intent()
				.putExtra("type", "new").putExtra("className", "七年级一班").putExtra("classLocation", "一楼")
				.putExtra("classDesc", "新班").putExtra("schoolDesc", "新校")).setup().get();
		waitFor(() -> row((ListView) invite.findViewById(R.id.list_contact), "孙三") != null);
		click(invite.getWindow().getDecorView(), R.id.tv_my);
		waitFor(() -> "不能创建同名班级，请更换班级名称".equals(lastToast()));
		// About two seconds of idle waiting give a create that should not happen time to reach the
		// store before the count is checked.
		for (int i = 0; i < 100; i++) { // time for a create that should not happen
			waitFor(() -> true);
			Thread.sleep(20);
		}
		assertEquals(1, server.store().groups.values().stream().filter(g -> "七年级一班".equals(g.groupName)).count());
	}

	@Test
	public void doneTappedBeforeTheFriendsAreListed() throws Exception {
		// The members are copied before the tap, so a later change would show in the comparison.
		List<Integer> members = List.copyOf(server.store().groups.get(711).members);
		InviteFriendActivity invite;
		// Holding the store's lock keeps the friend list reply from coming back, so done is tapped
		// while the list is still empty.
		synchronized (server.store()) { // the friends' reply waits until after the tap
			invite = Robolectric.buildActivity(InviteFriendActivity.class, new Intent().putExtra("type", "sure")
					.putExtra("groupId", "711").putExtra("hxGroupId", chatGroups.get(711))).setup().get();
			click(invite.getWindow().getDecorView(), R.id.tv_my);
		}
		waitFor(invite::isFinishing);
		// A done tapped on an empty list finishes the screen and leaves the members unchanged.
		assertEquals(members, server.store().groups.get(711).members);
	}

	@Test
	public void deleteModeRemovesTheTickedMembers() throws Exception {
		InviteFriendActivity delet = Robolectric.buildActivity(InviteFriendActivity.class, new Intent().putExtra("type", "delet")
				.putExtra("groupId", "713").putExtra("hxGroupId", chatGroups.get(713))).setup().get();
		ListView list = (ListView) delet.findViewById(R.id.list_contact);
		waitFor(() -> row(list, "陈一") != null);
		// The ticked member is picked after the list is filtered by a search.
		type(delet.getWindow().getDecorView(), R.id.tv_search_friend, "陈");
		row(list, "陈一").performClick();
		click(delet.getWindow().getDecorView(), R.id.tv_my);
		waitFor(() -> "删除群成员成功".equals(lastToast()));
		// Removing the only member leaves the class empty and takes the member out of its chat
		// group.
		assertEquals(List.of(), server.store().groups.get(713).members);
		assertFalse(inChatGroup(chatGroups.get(713), "17000000002"));
	}

	@Test
	public void c3ClassDetailFromTheClassChat() throws Exception {
		LordGroupDetailActivity detail = openDetail("七年级一班");
		assertEquals("七年级一班", text(detail, R.id.tv_text_group_name));
		// The member count is shown with the limit as " ( 3/150 )".
		assertEquals(" ( 3/150 )", text(detail, R.id.tv_member_number));
		assertEquals("实验楼二层", text(detail, R.id.et_input_class_location));
		assertEquals("百年老校", text(detail, R.id.tv_input_school_desc));
		assertEquals("爱读书", text(detail, R.id.tv_input_class_desc));
		assertEquals("赵老师", text(detail, R.id.tv_class_adviser_name));
	}

	@Test
	public void c4ClassDescriptionEdited() throws Exception {
		LordGroupDetailActivity detail = openDetail("七年级二班");
		click(detail.getWindow().getDecorView(), R.id.tv_input_class_desc);
		EditClassDescActivity edit = next(detail, EditClassDescActivity.class);
		// Text of spaces only counts as empty and is refused.
		type(edit.getWindow().getDecorView(), R.id.et_edit, "  ");
		refused(edit.getWindow().getDecorView(), "修改信息不能为空");
		type(edit.getWindow().getDecorView(), R.id.et_edit, "团结友爱");
		click(edit.getWindow().getDecorView(), R.id.tv_my);
		waitFor(edit::isFinishing);
		assertEquals("修改成功", lastToast());
		assertEquals("团结友爱", server.store().groups.get(711).comment);
		// The edit screen's result is handed to the detail screen by hand, since the two screens
		// were built separately.
		shadowOf(detail).receiveResult(new Intent(detail, EditClassDescActivity.class), shadowOf(edit).getResultCode(),
				shadowOf(edit).getResultIntent());
		assertEquals("团结友爱", text(detail, R.id.tv_input_class_desc));
	}

	@Test
	public void c5FriendFoundBySearchInvitedIntoTheClass() throws Exception {
		LordGroupDetailActivity detail = openDetail("七年级二班");
		// the members looked at first
		click(detail.getWindow().getDecorView(), R.id.rl_group_member);
		CheckGroupMemberActivity members = next(detail, CheckGroupMemberActivity.class);
		waitFor(() -> row((ListView) members.findViewById(R.id.lv_check_group_member), "陈一") != null);
		click(members.getWindow().getDecorView(), R.id.iv_return_myself);
		click(detail.getWindow().getDecorView(), R.id.iv_all_trends);
		InviteFriendActivity invite = next(detail, InviteFriendActivity.class);
		View s = invite.getWindow().getDecorView();
		waitFor(() -> row((ListView) invite.findViewById(R.id.list_contact), "孙三") != null);
		// Members already in the class are not offered for invitation.
		assertEquals(null, row((ListView) invite.findViewById(R.id.list_contact), "陈一"));
		click(s, R.id.tv_search_friend);
		type(s, R.id.tv_search_friend, "周");
		// The search results have their own list, and the row is ticked there.
		row((ListView) invite.findViewById(R.id.iv_search_list), "周四").performClick();
		click(s, R.id.tv_my);
		waitFor(invite::isFinishing);
		assertEquals("加入群成员成功", lastToast());
		assertTrue(server.store().groups.get(711).members.contains(704));
		// Only the friend picked by the search is added.
		assertFalse(server.store().groups.get(711).members.contains(703));
		assertTrue(inChatGroup(chatGroups.get(711), "17000000005"));
	}

	@Test
	public void c6MemberRemovedFromTheClass() throws Exception {
		LordGroupDetailActivity detail = openDetail("七年级二班");
		click(detail.getWindow().getDecorView(), R.id.rl_group_member);
		CheckGroupMemberActivity members = next(detail, CheckGroupMemberActivity.class);
		ListView list = (ListView) members.findViewById(R.id.lv_check_group_member);
		waitFor(() -> row(list, "李二") != null);
		// The member list shows the adviser on its own, above the rows.
		assertEquals("赵老师", text(members, R.id.tv_group_member_name));
		// The row's holder view is the delete button, and it asks for confirmation.
		row(list, "李二").findViewById(R.id.holder).performClick();
		confirm();
		// The list reloads without the removed member but keeps the rest.
		waitFor(() -> row(list, "李二") == null && row(list, "陈一") != null);
		assertFalse(server.store().groups.get(711).members.contains(702));
		assertFalse(inChatGroup(chatGroups.get(711), "17000000003"));
	}

	@Test
	public void c7ClassDissolved() throws Exception {
		LordGroupDetailActivity detail = openDetail("七年级三班");
		click(detail.getWindow().getDecorView(), R.id.tv_dissolve_group_btn);
		confirm();
		waitFor(detail::isFinishing);
		assertEquals("群解散成功", lastToast());
		// A dissolved class is removed from the store, and the class list shown afterwards no
		// longer holds it.
		assertEquals(null, server.store().groups.get(712));
		ListView classes = classList(next(detail, MainActivity.class));
		waitFor(() -> row(classes, "七年级一班") != null);
		assertEquals(null, row(classes, "七年级三班"));
	}

	@Test
	public void c8ClassPicturesBrowsedByPageAndDeleted() throws Exception {
		LordGroupDetailActivity detail = openDetail("七年级四班");
		// Six pictures are posted to class 713, with the last one, p6, the newest.
		post(detail, "1", 713, "p1", "p2", "p3", "p4", "p5", "p6");
		click(detail.getWindow().getDecorView(), R.id.iv_class_image);
		ClassImageActivity images = next(detail, ClassImageActivity.class);
		ListView list = (ListView) images.findViewById(R.id.lv_class_image_list);
		// The first page holds five pictures, newest first.
		waitFor(() -> rows(list) == 5);
		// one date header for pictures of the same day
		assertEquals(View.VISIBLE, row(list, "p6").findViewById(R.id.tv_class_image_time).getVisibility());
		assertEquals(View.GONE, row(list, "p5").findViewById(R.id.tv_class_image_time).getVisibility());
		find(row(list, "查看更多"), "查看更多").performClick();
		// Loading more adds the sixth picture.
		waitFor(() -> rows(list) == 6);
		row(list, "p4").findViewById(R.id.tv_delete_class_image).performClick();
		assertEquals("删除图片", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_change_title)).getText().toString());
		confirm();
		// page 1 again after the delete's reply, without the deleted picture
		waitFor(() -> rows(list) == 5 && row(list, "p4") == null);
		assertEquals(5, contents(713, "1"));
	}

	@Test
	public void c9ClassPictureUploadedFromTheAlbum() throws Exception {
		// opened for another class and left first: the post still goes to the class it is opened for
		AddClassImageActivity left = Robolectric.buildActivity(AddClassImageActivity.class,
				new Intent().putExtra("groupId", "711").putExtra("type", "1")).setup().get();
		click(left.getWindow().getDecorView(), R.id.ll_back_btn);
		LordGroupDetailActivity detail = openDetail("七年级一班");
		click(detail.getWindow().getDecorView(), R.id.iv_class_image);
		ClassImageActivity images = next(detail, ClassImageActivity.class);
		click(images.getWindow().getDecorView(), R.id.iv_all_trends);
		AddClassImageActivity add = next(images, AddClassImageActivity.class);
		((AdapterView<?>) add.findViewById(R.id.gv_pic)).performItemClick(null, 0, 0);
		pickPhoto(add);
		type(add.getWindow().getDecorView(), R.id.et_trend_content, "春游合影");
		click(add.getWindow().getDecorView(), R.id.tv_register_btn);
		waitFor(add::isFinishing);
		Store.ClassContent c = server.store().classContents.values().stream().filter(x -> "春游合影".equals(x.title)).findFirst().get();
		assertEquals(710, c.groupId);
		assertEquals("1", c.type);
		assertTrue(c.pic.startsWith("web/upload/"));
		ClassImageActivity again = next(add, ClassImageActivity.class);
		waitFor(() -> row((ListView) again.findViewById(R.id.lv_class_image_list), "春游合影") != null);
		// a description alone is posted too
		click(again.getWindow().getDecorView(), R.id.iv_all_trends);
		AddClassImageActivity text = next(again, AddClassImageActivity.class);
		type(text.getWindow().getDecorView(), R.id.et_trend_content, "只有文字");
		click(text.getWindow().getDecorView(), R.id.tv_register_btn);
		waitFor(text::isFinishing);
		assertTrue(server.store().classContents.values().stream().anyMatch(x -> "只有文字".equals(x.title) && x.groupId == 710));
	}

	@Test
	public void c10AnnouncementsListedByPageAndDeleted() throws Exception {
		LordGroupDetailActivity detail = openDetail("七年级五班");
		// Six announcements and one picture are posted to class 714; only the announcements may be
		// listed.
		post(detail, "2", 714, "a1", "a2", "a3", "a4", "a5", "a6");
		post(detail, "1", 714, "picture");
		click(detail.getWindow().getDecorView(), R.id.iv_gonggao);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		ActivityController<ClassAnnouncementActivity> controller = Robolectric.buildActivity(ClassAnnouncementActivity.class, intent).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.lv_class_image_list);
		waitFor(() -> rows(list) == 5);
		find(row(list, "查看更多"), "查看更多").performClick();
		waitFor(() -> rows(list) == 6);
		assertNotNull(row(list, "关于a1"));
		assertEquals(null, row(list, "关于picture"));
		// Loading more after every item has been shown raises this toast.
		assertEquals("已加载全部", lastToast());
		row(list, "关于a3").findViewById(R.id.iv_delete_announcement).performClick();
		confirm();
		// the delete is answered while the screen is busy, and another announcement goes meanwhile:
		// page 1 loaded after the delete's reply shows neither (one sent with the delete shows a5)
		Thread.sleep(500);
		synchronized (server.store()) {
			server.store().classContents.values().removeIf(c -> "a5".equals(c.title));
		}
		waitFor(() -> rows(list) == 4 && row(list, "关于a3") == null);
		// The announcement screen has a receiver registered for this action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.getIntentFilter().hasAction("action.refreshFriend")));
	}

	@Test
	public void announcementsLoadedPageAfterPage() throws Exception {
		ActivityController<ClassAnnouncementActivity> screen = Robolectric.buildActivity(ClassAnnouncementActivity.class,
				new Intent().putExtra("groupId", "711").putExtra("type", "2")).setup();
		// Eleven announcements are posted, and the screen is paused and resumed to reload them.
		post(screen.get(), "2", 711, "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9", "b10", "b11");
		screen.pause().resume();
		ListView list = (ListView) screen.get().findViewById(R.id.lv_class_image_list);
		waitFor(() -> rows(list) == 5);
		// Each "more" adds a page of up to five: 5, then 10, then the last one for 11.
		for (int shown : new int[] { 10, 11 }) {
			find(row(list, "查看更多"), "查看更多").performClick();
			waitFor(() -> rows(list) == shown);
		}
		// The oldest announcement appears only after the last page is loaded.
		assertNotNull(row(list, "关于b1"));
	}

	@Test
	public void c11AnnouncementOpenedAndEdited() throws Exception {
		LordGroupDetailActivity detail = openDetail("七年级一班");
		post(detail, "2", 710, "运动会");
		click(detail.getWindow().getDecorView(), R.id.iv_gonggao);
		ClassAnnouncementActivity list = next(detail, ClassAnnouncementActivity.class);
		clickItem((ListView) list.findViewById(R.id.lv_class_image_list), "关于运动会");
		ClassAnnouncementDetailActivity shown = next(list, ClassAnnouncementDetailActivity.class);
		// The detail screen's title and content come from a load that is awaited.
		waitFor(() -> "运动会".equals(text(shown, R.id.tv_announcement_title)));
		assertEquals("关于运动会", text(shown, R.id.tv_announcement_content));
		assertEquals("赵老师", text(shown, R.id.tv_teacher));
		click(shown.getWindow().getDecorView(), R.id.tv_my);
		// The edit button finishes the detail screen and opens the editor filled with the title.
		assertTrue(shown.isFinishing());
		CreateNewAnnouncementActivity edit = next(shown, CreateNewAnnouncementActivity.class);
		assertEquals("运动会", text(edit, R.id.et_input_announcement_theme));
		type(edit.getWindow().getDecorView(), R.id.et_input_announcement_content, "运动会改到周六 ");
		click(edit.getWindow().getDecorView(), R.id.tv_my);
		waitFor(edit::isFinishing);
		// Trailing spaces in the content are trimmed before it is saved.
		assertTrue(server.store().classContents.values().stream().anyMatch(c -> "运动会改到周六".equals(c.content)));
	}

	@Test
	public void c12AnnouncementCreatedOnlyWithThemeAndContent() throws Exception {
		LordGroupDetailActivity detail = openDetail("七年级一班");
		click(detail.getWindow().getDecorView(), R.id.iv_gonggao);
		ClassAnnouncementActivity list = next(detail, ClassAnnouncementActivity.class);
		click(list.getWindow().getDecorView(), R.id.tv_my);
		CreateNewAnnouncementActivity create = next(list, CreateNewAnnouncementActivity.class);
		View s = create.getWindow().getDecorView();
		// A missing title, missing content, or both are each refused with the same toast.
		String[][] tries = { { "", "" }, { "家长会", "" }, { "", "周六上午" } };
		for (String[] t : tries) {
			type(s, R.id.et_input_announcement_theme, t[0]);
			type(s, R.id.et_input_announcement_content, t[1]);
			refused(s, "请输入完整信息");
		}
		// Spaces around the title are trimmed before it is saved.
		type(s, R.id.et_input_announcement_theme, " 家长会 ");
		type(s, R.id.et_input_announcement_content, "周六上午");
		click(s, R.id.tv_my);
		waitFor(create::isFinishing);
		Store.ClassContent c = server.store().classContents.values().stream().filter(x -> "家长会".equals(x.title)).findFirst().get();
		// The saved announcement has type 2, the class 710 and the given content.
		assertEquals("2 710 周六上午", c.type + " " + c.groupId + " " + c.content);
	}
}
