/*
 * Hosts four tab fragments in one container. They are all added hidden once, and showTab only
 * changes which one is visible, so each keeps its state across tab switches. The screen also
 * registers the chat SDK's contact, group and message listeners. Invitations and class
 * applications are saved to the invite database and raise inviteCount. Notice messages are cached
 * in ACache and announced by a broadcast named after their kind, other messages send "refresh" for
 * open chat screens, and every message posts a notification. onResume works out address again from
 * the last known location and asks the home tab to refresh.
 */
package com.example.langpeiteacher.activity;

import java.util.List;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.InviteMessage.InviteMesageStatus;
import com.easemob.chatuidemo.domain.User;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.fragment.ContentFragment;
import com.example.langpeiteacher.fragment.DynamicFragment;
import com.example.langpeiteacher.fragment.HomeFragment;
import com.example.langpeiteacher.fragment.MessageFragment;
import com.example.langpeiteacher.protocol.PUSH_INFO;
import com.example.langpeiteacher.utils.ACache;
import com.example.langpeiteacher.utils.ContactUtils;

/** The main screen: the four tabs (home, friend circle, messages, contacts). */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/** 未读的好友邀请数 */
	public static int inviteCount;
	/** 当前位置（省市…） */
	public static String address;

	/**
	 * fragments[i] belongs to tabs[i]; both arrays follow the same order.
	 */
	private Fragment[] fragments;
	private TextView[] tabs;
	/**
	 * -1 means no tab is shown yet, so the first showTab has nothing to hide.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		fragments = new Fragment[] { new HomeFragment(), new DynamicFragment(), new MessageFragment(),
				new ContentFragment() };
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_tab_home),
				(TextView) findViewById(R.id.tv_tab_dynamic), (TextView) findViewById(R.id.tv_tab_message),
				(TextView) findViewById(R.id.tv_tab_contact) };
		// All four are added and hidden in one transaction; showTab then reveals one at a time.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			transaction.add(R.id.fl_main_content, fragment).hide(fragment);
		}
		transaction.commit();
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		showTab(0);
		// the system notices (friend requests, class applications) are the chat partner "10000"
		User notices = new User();
		notices.setUsername("10000");
		notices.setNick("系统通知");
		// Registered under user name "10000", so a lookup of that sender in messagerList finds the
		// nick 系统通知.
		ContactUtils.messagerList.put(notices.getUsername(), notices);
		listenToChat();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The location is looked up again each time the screen comes back.
		locate();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			// Tabs are matched by identity against the clicked view.
			if (tabs[i] == v) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		// Tapping the tab already shown does nothing.
		if (index == currentTab) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			transaction.hide(fragments[currentTab]);
			// The previous tab goes back to #333333; the selected one becomes #1E90FF.
			tabs[currentTab].setTextColor(Color.parseColor("#333333"));
		}
		transaction.show(fragments[index]).commit();
		tabs[index].setTextColor(Color.parseColor("#1E90FF"));
		currentTab = index;
	}

	/** Fills address from the last known location and shows it on the home tab. */
	private void locate() {
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = null;
			// Keeps the last non-null location in the order the enabled providers are listed; age
			// and accuracy are not compared.
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					location = last;
				}
			}
			if (location != null) {
				List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address found = addresses.get(0);
					// Province then city, for example 广东省 and 深圳市 give 广东省深圳市.
					address = found.getAdminArea() + found.getLocality();
				}
			}
		} catch (Exception e) {
			// A failure here, such as a missing permission, keeps the previous address; the home
			// tab is still refreshed below.
			e.printStackTrace();
		}
		// The static homeFragment is null until the home tab has been created, so the refresh is
		// skipped then.
		if (HomeFragment.homeFragment != null) {
			HomeFragment.homeFragment.onRefresh();
		}
	}

	/** Friend invitations, class applications, chat messages and notices from the chat service. */
	private void listenToChat() {
		EMContactManager.getInstance().setContactListener(new EMContactManager.ContactListener() {
			@Override
			public void onContactInvited(String username, String reason) {
				// A null groupId marks a friend invitation rather than a class application.
				saveInvitation(username, null, reason, InviteMesageStatus.BEINVITEED);
			}

			@Override
			public void onContactAgreed(String username) {
				// Sends "refreshFriendList" so screens listening for it can reload the friends.
				sendBroadcast(new Intent("refreshFriendList"));
			}
		});
		EMGroupManager.getInstance().setGroupListener(new EMGroupManager.GroupListener() {
			@Override
			public void onApplicationReceived(String groupId, String applicant, String reason) {
				saveInvitation(applicant, groupId, reason, InviteMesageStatus.BEAPPLYED);
			}
		});
		EMChatManager.getInstance().setMessageListener(new EMChatManager.MessageListener() {
			@Override
			public void onMessage(EMMessage message) {
				// Every incoming message posts a notification first, whether or not it is a
				// notice.
				notifyMessage(message.getText());
				// Messages with a notice kind go to the cache; all others make open chat screens
				// reload.
				if (message.getNoticeKind() != null) {
					savePush(message.getNoticeKind(), message);
				} else {
					sendBroadcast(new Intent("refresh"));
				}
			}
		});
	}

	/** Keeps one invitation per sender and shows the count on the contacts tab. */
	private void saveInvitation(String from, String groupId, String reason, InviteMesageStatus status) {
		InviteMessage message = new InviteMessage();
		message.setFrom(from);
		message.setGroupId(groupId);
		message.setReason(reason);
		message.setTime(System.currentTimeMillis());
		message.setStatus(status);
		InviteMessgeDao dao = new InviteMessgeDao(this);
		dao.deleteMessage(from);
		dao.saveMessage(message);
		// The counter and the contacts tab are changed on the UI thread, whatever thread the
		// listener runs on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The count rises on every invitation, even one that replaced an older entry from
				// the same sender.
				inviteCount++;
				if (ContentFragment.instans != null) {
					ContentFragment.instans.refreshView();
				}
			}
		});
	}

	/** Caches a notice as PUSH_INFO under i+key+hxId, the highest index under key+hxId. */
	private void savePush(String key, EMMessage message) {
		String hxId = LangPeiApp.getInstance().getUserName();
		ACache cache = ACache.get(this);
		String last = cache.getAsString(key + hxId);
		// The first notice of a kind finds no counter and gets index 0; the next gets 1, and so
		// on.
		int index = last == null ? 0 : Integer.parseInt(last) + 1;
		PUSH_INFO push = new PUSH_INFO();
		push.content = message.getText();
		// Milliseconds become a string of whole seconds.
		push.createTime = String.valueOf(message.getMsgTime() / 1000);
		cache.put(index + key + hxId, push);
		// The counter is written after the item, so a reader that follows the counter finds an
		// item there.
		cache.put(key + hxId, String.valueOf(index));
		// The broadcast action is the notice kind itself, so screens for that kind can reload.
		sendBroadcast(new Intent(key));
	}

	/** One notification of a new message, as the settings switch it: sound, vibration, its own text. */
	private void notifyMessage(String text) {
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// Only the stored string "true" shows the message text; anything else, including no
		// setting, hides it.
		boolean detail = "true".equals(getSharedPreferences("user", Context.MODE_PRIVATE).getString("isPlayContent", ""));
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= 26) {
			// a channel keeps the sound and vibration it was made with: one channel for each setting
			String id = "message" + options.getNoticeBySound() + options.getNoticedByVibrate();
			NotificationChannel channel = new NotificationChannel(id, "新消息", NotificationManager.IMPORTANCE_DEFAULT);
			if (!options.getNoticeBySound()) {
				channel.setSound(null, null);
			}
			channel.enableVibration(options.getNoticedByVibrate());
			manager.createNotificationChannel(channel);
			builder.setChannelId(id);
		}
		// On versions before 26 the defaults decide sound and vibration; from 26 on, the channel
		// set above decides.
		builder.setSmallIcon(R.mipmap.pic_xiaoxi_xuexiao).setContentTitle(getString(R.string.app_name))
				.setContentText(detail ? text : "你有一条新消息").setAutoCancel(true)
				.setDefaults((options.getNoticeBySound() ? Notification.DEFAULT_SOUND : 0)
						| (options.getNoticedByVibrate() ? Notification.DEFAULT_VIBRATE : 0))
				.setContentIntent(PendingIntent.getActivity(this, 0,
						getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE));
		// The fixed id 0 makes each new message replace the previous notification rather than add
		// another.
		manager.notify(0, builder.build());
	}
}
