/*
 * Drives the teacher app's side menu on Robolectric. Each test logs in as ME through fromMenu,
 * opens one menu screen, acts on its views and then checks the result in shared preferences, the
 * chat options, the server's store, the clipboard or the last toast. notify links the settings
 * test to the chat service: it delivers a system notice, then reads the posted notification and
 * its channel. The settings test builds a second SystemSetActivity only after its clicks, so that
 * screen's switch images show what the first visit stored.
 */
package com.example.langpeiteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.example.langpeiteacher.activity.AboutUsActivity;
import com.example.langpeiteacher.activity.FeedBackActivity;
import com.example.langpeiteacher.activity.LoginActivity;
import com.example.langpeiteacher.activity.MainActivity;
import com.example.langpeiteacher.activity.SystemSetActivity;
import com.example.langpeiteacher.activity.UserAgreement;
import com.example.langpeiteacher.protocol.SESSION;

import langpei.server.Store;

/** The home tab's side menu: G2 settings switches, G3 feedback, G4 about us, G5 user agreement, A5 log out. */
public class SideMenuTest extends AppTestBase {
	/**
	 * The phone number every test logs in with; the feedback test expects the server to record
	 * this account as user id 1100.
	 */
	private static final String ME = "11100000001";

	/** Logs in as ME and opens a side menu item from the home tab. */
	private static <T extends Activity> T fromMenu(int item, Class<T> screen) throws Exception {
		MainActivity main = logInToMain(ME).get();
		// The side menu button opens a dialog, so the item is clicked in the latest dialog, and
		// next then gets the screen that main started.
		click(main.getWindow().getDecorView(), R.id.iv_lateral_pread);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
		return next(main, screen);
	}

	private static int shown(View root, int id) {
		// Reads which drawable resource the ImageView was built from, so a switch's state can be
		// compared with the switch_open and switch_close mipmap ids.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A notice arrives; the notification it raises: its text, then whether it sounds and vibrates. */
	private static String notify(Context context, String text) {
		EMChatManager.getInstance().deliverSystemNotice("systemPush", text);
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		// Only the first posted notification is read.
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		NotificationChannel channel = manager.getNotificationChannel(shown.getChannelId());
		// Sound and vibration are read from the notification's channel. For example, with both on,
		// the generic text yields "你有一条新消息 sound vibrate"; with both off, only the bare text is
		// returned.
		return shown.extras.getString(Notification.EXTRA_TEXT) + (channel.getSound() != null ? " sound" : "")
				+ (channel.shouldVibrate() ? " vibrate" : "");
	}

	@Test
	public void settingsSwitchesShapeTheMessageNotification() throws Exception {
		SystemSetActivity set = fromMenu(R.id.tv_lateral_system_set, SystemSetActivity.class);
		View screen = set.getWindow().getDecorView();
		SharedPreferences user = set.getSharedPreferences("user", Context.MODE_PRIVATE);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// Each click flips one switch from its starting state: notice detail turns on, sound turns
		// off and vibrate turns off.
		click(screen, R.id.switch_notice_detail);
		click(screen, R.id.switch_volume);
		click(screen, R.id.switch_shake);
		assertEquals("true", user.getString("isPlayContent", ""));
		assertFalse(options.getNoticeBySound());
		assertFalse(options.getNoticedByVibrate());
		// With detail on, the notice's own text is shown, and with sound and vibrate off no suffix
		// is added.
		assertEquals("明天放假", notify(set, "明天放假"));
		// the next visit shows what was saved, and each switch turns back
		screen = Robolectric.buildActivity(SystemSetActivity.class).setup().get().getWindow().getDecorView();
		assertEquals(R.mipmap.switch_open, shown(screen, R.id.switch_notice_detail));
		assertEquals(R.mipmap.switch_close, shown(screen, R.id.switch_volume));
		assertEquals(R.mipmap.switch_close, shown(screen, R.id.switch_shake));
		// Clicking again turns detail off, so the notification falls back to a generic text, and
		// sound and vibrate come back on.
		click(screen, R.id.switch_notice_detail);
		click(screen, R.id.switch_volume);
		click(screen, R.id.switch_shake);
		assertEquals("false", user.getString("isPlayContent", ""));
		assertTrue(options.getNoticeBySound());
		assertTrue(options.getNoticedByVibrate());
		assertEquals("你有一条新消息 sound vibrate", notify(set, "周一升旗"));
	}

	@Test
	public void feedbackIsSentAndMayNotBeEmpty() throws Exception {
		FeedBackActivity feedback = fromMenu(R.id.tv_lateral_feed_back, FeedBackActivity.class);
		View screen = feedback.getWindow().getDecorView();
		// Sending with the field empty is refused with a toast, and the screen stays open.
		click(screen, R.id.tv_register_btn);
		assertEquals("请输入反馈信息", lastToast());
		type(screen, R.id.feedback_recommendation, "希望增加作业提醒");
		click(screen, R.id.tv_register_btn);
		// Sending finishes the screen only after the request completes, so the store is read after
		// this wait.
		waitFor(feedback::isFinishing);
		// The newest feedback is the last entry in the store's list.
		Store.Feedback sent = server.store().feedback.get(server.store().feedback.size() - 1);
		assertEquals(1100, sent.userId);
		assertEquals("意见反馈", sent.key);
		assertEquals("希望增加作业提醒", sent.value);
		assertEquals("感谢您的反馈", lastToast());
	}

	@Test
	public void aboutUsCopiesTheAccount() throws Exception {
		SystemSetActivity set = fromMenu(R.id.tv_lateral_system_set, SystemSetActivity.class);
		click(set.getWindow().getDecorView(), R.id.rl_about_us_btn);
		AboutUsActivity about = next(set, AboutUsActivity.class);
		click(about.getWindow().getDecorView(), R.id.tv_copy_weixin_account);
		ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(((TextView) about.findViewById(R.id.tv_weixin_account)).getText().toString().trim(),
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已经复制", lastToast());
	}

	@Test
	public void userAgreementIsShown() throws Exception {
		UserAgreement agreement = fromMenu(R.id.tv_lateral_user_agreement, UserAgreement.class);
		assertEquals(agreement.getString(R.string.user_agree),
				((TextView) agreement.findViewById(R.id.tv_titletext)).getText().toString());
		assertTrue(((TextView) agreement.findViewById(R.id.tv_user_agree)).getText().toString().startsWith("使用本应用"));
	}

	@Test
	public void logOutEndsTheSessionAndForgetsTheLogin() throws Exception {
		SystemSetActivity set = fromMenu(R.id.tv_lateral_system_set, SystemSetActivity.class);
		String sid = SESSION.getInstance().sid;
		SharedPreferences saved = set.getSharedPreferences("login", Context.MODE_PRIVATE);
		// Both the server session and the saved phone must exist first, so the later checks show
		// that log out removed them.
		assertTrue(server.store().sessions.containsKey(sid) && saved.contains("phone"));
		click(set.getWindow().getDecorView(), R.id.tv_exit_account);
		// The confirm button in the dialog has the same id as the settings row that opened it.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_exit_account);
		waitFor(() -> "已退出登录".equals(lastToast()));
		assertFalse(server.store().sessions.containsKey(sid));
		assertTrue(set.isFinishing());
		next(set, LoginActivity.class);
		assertTrue(saved.getAll().isEmpty());
	}
}
