/*
 * Shows the message screen: a swipe list of recent chats (groups and contacts that have messages),
 * newest first, under a header with two fixed rows for school and system notices. onResume reloads
 * the contact maps, asks AddressBookModel for the contact list and redraws both notice rows.
 * OnMessageResponse merges the fetched contacts into those maps, publishes them back and calls
 * refresh, which rebuilds the adapter. Broadcasts with the actions "refresh", "systemPush" and
 * "schoolPush" trigger the same updates; the receiver is registered in init and unregistered in
 * onDestroy. Notice rows read PUSH_INFO objects cached under index + key + hxId, with the highest
 * index cached under key + hxId.
 */
package com.example.langpeiteacher.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.model.BusinessResponse;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.DateUtils;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.activity.ChatActivity;
import com.example.langpeiteacher.activity.PushDetailActivity;
import com.example.langpeiteacher.activity.SystemNoticeActivity;
import com.example.langpeiteacher.adpter.MessageAdapter;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.protocol.PUSH_INFO;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.ACache;
import com.example.langpeiteacher.utils.ContactUtils;
import com.example.langpeiteacher.view.CircularImage;
import com.example.langpeiteacher.view.CustomSwipeListView;
import com.androidquery.callback.AjaxStatus;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面
 */
public class MessageFragment extends Fragment implements BusinessResponse {

	/**
	 * 会话列表
	 */
	private CustomSwipeListView messageListView;
	private MessageAdapter adapter;
	private View headerView;
	private CircularImage avatar,avatarSystem;
	private Context context;
	private TextView name, message, time,nameSystem,messageSystem,timeSystem,
	unreadMsgNumber,unreadMsgNumberSystem;
	private RelativeLayout rlSchool,rlSystem;
	private InviteMessgeDao dao;
	private Intent intent;
	private Map<String, User> eMContactList = new HashMap<String, User>();
	private AddressBookModel model;
	private List<EMConversation> emList;
	private Map<String, User> contactList;
	/**
	 * After init and onResume this points at the same map as ContactUtils.messagerList and
	 * contactList, so writes through any of them are seen by all.
	 */
	private Map<String, User> messageList = new HashMap<String, User>();
	private List<InviteMessage> msgs;
	private boolean hidden;
	/**
	 * Set in OnMessageResponse from the conversation list; with a non-empty list it ends equal to
	 * the list size.
	 */
	private int currentCount = 0;
	private ACache mCache;
	private String systemPush = "systemPush";
	private String schoolPush = "schoolPush";
	/**
	 * Read once when the fragment object is built and appended to every cache key, so each
	 * logged-in user has separate notice entries.
	 */
	private String hxId = LangPeiApp.getInstance().getUserName();
	/**
	 * Shared by both notice keys; it holds the entries of whichever key setMsg processed last,
	 * newest first.
	 */
	private List<PUSH_INFO> systemPushlist = new ArrayList<PUSH_INFO>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_messagefragment, null);
		init(view);
		OnClickListener();
		return view;
	}

	private void init(View view) {
		mCache = ACache.get(getActivity());
		messageListView = (CustomSwipeListView) view
				.findViewById(R.id.list_message);
		context = getActivity();
		model = new AddressBookModel(context);
		// Registers this fragment so the contact-list result from getContactsPerson comes back
		// through OnMessageResponse.
		model.addResponseListener(this);
		eMContactList = LangPeiApp.getInstance().getContactList();
		messageList = ContactUtils.messagerList;
		contactList = messageList;
		dao = new InviteMessgeDao(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh");
		intentFilter.addAction("systemPush");
		intentFilter.addAction("schoolPush");
		// Registered on the activity context; onDestroy must unregister it with the same context.
		context.registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.headerview_message_list, null);
		// The header takes list position 0, which is why the item click handler subtracts one from
		// the position.
		messageListView.addHeaderView(headerView, null, false);
		assignViews(headerView);
	}

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("refresh")) {
				refresh();
			}
			if (action.equals(systemPush)) {
				setMsg(systemPush);
			}
			if (action.equals(schoolPush)) {
				setMsg(schoolPush);
			}
		}
	};

	private void assignViews(View view) {
		// 学校通知
		rlSchool = (RelativeLayout) view.findViewById(R.id.rl_school);
		avatar = (CircularImage) view.findViewById(R.id.avatar);
		name = (TextView) view.findViewById(R.id.name);
		message = (TextView) view.findViewById(R.id.message);
		time = (TextView) view.findViewById(R.id.time);
		unreadMsgNumber = (TextView) view.findViewById(R.id.unread_msg_number);

		// 系统通知
		rlSystem = (RelativeLayout) view.findViewById(R.id.rl_system);
		avatarSystem = (CircularImage) view.findViewById(R.id.avatar_system);
		nameSystem = (TextView) view.findViewById(R.id.name_system);
		messageSystem = (TextView) view.findViewById(R.id.message_system);
		timeSystem = (TextView) view.findViewById(R.id.time_system);
		unreadMsgNumberSystem = (TextView) view
				.findViewById(R.id.unread_msg_number_system);

		// Only the avatars and titles of the two notice rows are fixed here; their text, time and
		// badge are filled by setMsg.
		Picasso.with(getActivity()).load(R.mipmap.pic_xiaoxi_xuexiao)
				.into(avatar);
		Picasso.with(getActivity()).load(R.mipmap.pic_xiaoxi_banji)
				.into(avatarSystem);
		name.setText(R.string.schoolPush);
		nameSystem.setText(R.string.systemPush);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, so the exception is caught
		// and printed rather than failing teardown.
		try {
			context.unregisterReceiver(mRefreshBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the school or system notice row from the cache and returns its unread count; any key
	 * other than schoolPush or systemPush changes no view but still counts.
	 */
	public int setMsg(String key) {
		int noRead = 0; // 未读信息
		// The value under key + hxId is the highest index N, so entries 0 to N are read; a missing
		// value means no notices, and a value that is not an int makes parseInt throw.
		if (mCache.getAsString(key + hxId) != null) {
			int nunber = Integer.parseInt(mCache.getAsString(key + hxId));
			if (mCache.getAsString(key + hxId) != null) {
				// Counts cached entries whose getHasRed is false; for example a stored "2" checks
				// indices 0, 1 and 2, and skips any that the cache no longer returns.
				for (int i = 0; i < nunber + 1; i++) {
					PUSH_INFO pushInfo = (PUSH_INFO) mCache
							.getAsObject(i + key + hxId);
					if (pushInfo != null && !pushInfo.getHasRed()) {
						noRead++;
					}
				}
				systemPushlist.clear();
				// Walks from index N down to 0 so the newest notice lands at position 0 and drives
				// the row's text and time.
				for (int i = (nunber + 1); i > 0; i--) {
					PUSH_INFO pushInfo = (PUSH_INFO) mCache
							.getAsObject(i - 1 + key + hxId);
					// an entry the cache no longer holds is left out
					if (pushInfo != null) {
						systemPushlist.add(pushInfo);
					}
				}
				// With unread entries the badge shows the count; with none the badge is hidden but
				// the newest notice is still shown; if every entry is gone the row is left
				// unchanged.
				if (noRead > 0) {
					if (key.equals(schoolPush)) {
						message.setText(systemPushlist.get(0).getContent());
						// createTime is in seconds, so it is multiplied by 1000 to get the
						// milliseconds a Date expects.
						long time1 = Long.valueOf(systemPushlist.get(0)
								.getCreateTime()) * 1000L;
						time.setText(DateUtils.getTimestampString(new Date(
								time1)));
						unreadMsgNumber.setText("" + noRead);
						unreadMsgNumber.setVisibility(View.VISIBLE);
					} else if (key.equals(systemPush)) {
						long time1 = Long.valueOf(systemPushlist.get(0)
								.getCreateTime()) * 1000L;
						timeSystem.setText(DateUtils.getTimestampString(new Date(
								time1)));
						unreadMsgNumberSystem.setText("" + noRead);
						unreadMsgNumberSystem.setVisibility(View.VISIBLE);
						messageSystem.setText(systemPushlist.get(0).getContent());
					}
				} else if (!systemPushlist.isEmpty()) {
					if (key.equals(schoolPush)) {
						unreadMsgNumber.setVisibility(View.GONE);
						message.setText(systemPushlist.get(0).getContent());
						long time1 = Long.valueOf(systemPushlist.get(0)
								.getCreateTime()) * 1000L;
						time.setText(DateUtils.getTimestampString(new Date(
								time1)));
					} else if (key.equals(systemPush)) {
						unreadMsgNumberSystem.setVisibility(View.GONE);
						long time1 = Long.valueOf(systemPushlist.get(0)
								.getCreateTime()) * 1000L;
						timeSystem.setText(DateUtils.getTimestampString(new Date(
								time1)));
						messageSystem.setText(systemPushlist.get(0).getContent());
					}
				}
			}
		} else {
			// No count in the cache: the badge is hidden and the placeholder text replaces the
			// last message.
			if (key.equals(schoolPush)) {
				unreadMsgNumber.setVisibility(View.GONE);
				message.setText("暂无通知");
			} else if (key.equals(systemPush)) {
				unreadMsgNumberSystem.setVisibility(View.GONE);
				messageSystem.setText("暂无通知");
			}
		}
		return noRead;
	}

	private void OnClickListener() {
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Subtracts one to skip the header row, so adapter item 0 is list position 1.
				EMContact emContact = adapter.getItem(position - 1);
				if (adapter.getItem(position - 1).getUsername()
						.equals(LangPeiApp.getInstance().getUserName())) {
					// 提示 不能和自己聊天
					Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT)
							.show();
				} else if (emContact.getUsername().equals("10000")) {
					// The username "10000" is the pseudo contact for system notices and opens the
					// notice screen instead of a chat.
					Intent intent = new Intent(getActivity(),
							SystemNoticeActivity.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent(getActivity(),
							ChatActivity.class);
					// Groups open the chat by group ID; single users pass their ID and the
					// nickname from contactList, so the username must be a key there or getNick
					// fails on null.
					if (emContact instanceof EMGroup) {
						intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
						intent.putExtra("groupId",
								((EMGroup) emContact).getGroupId());
					} else {
						intent.putExtra("userId", emContact.getUsername());
						intent.putExtra("nickname", contactList.get(
								emContact.getUsername()).getNick());
					}
					startActivity(intent);
				}
			}
		});
		// 学校通知
		rlSchool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PushDetailActivity gets the same key setMsg uses, so both read the same cached
				// entries.
				intent = new Intent(getActivity(), PushDetailActivity.class);
				intent.putExtra("valueKey", schoolPush);
				startActivity(intent);
			}
		});
		// 系统通知
		rlSystem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(), PushDetailActivity.class);
				intent.putExtra("valueKey", systemPush);
				startActivity(intent);
			}
		});
	}

	/**
	 * Rebuilds the chat list from scratch: contactList is reread from ContactUtils.messagerList
	 * and a new adapter replaces the old one after the old one is cleared.
	 */
	public void refresh() {
		dao = new InviteMessgeDao(getActivity());
		contactList = ContactUtils.messagerList;
		if (adapter != null) {
			adapter.clear();
		}
		adapter = new MessageAdapter(context, R.layout.item_message,
				loadUsersWithRecentChat());
		messageListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取所有会话，包括组
	 */
	private List<EMContact> loadUsersWithRecentChat() {
		// Groups are loaded from local storage first so getAllGroups returns them.
		EMGroupManager.getInstance().loadAllGroups();
		List<EMContact> resultList = new ArrayList<EMContact>();
		for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
			// 如果群组没有聊天记录，则不显示
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(group.getGroupId());
			// Groups with no messages are not listed.
			if (conversation.getMsgCount() > 0) {
				resultList.add(group);
			}
			// Removing group IDs from contactList also removes them from the shared
			// ContactUtils.messagerList, so a group is not listed a second time as a user.
			if (contactList.containsKey(group.getGroupId())) {
				contactList.remove(group.getGroupId());
			}
		}
		// Single contacts are listed only when their conversation has at least one message.
		for (User user : contactList.values()) {
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(user.getUsername());
			if (conversation.getMsgCount() > 0) {
				resultList.add(user);
			}
		}
		if (dao.getMessagesList() != null && dao.getMessagesList().size() > 0) {
			User user = new User();
			user.setUsername("10000");
			user.setAvatar("10000");
			user.setNick("系统通知");
		}
		// 排序
		sortUserByLastChatTime(resultList);
		return resultList;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param contactList
	 */
	private void sortUserByLastChatTime(List<EMContact> contactList) {
		// Sorts newest first by last message time; a conversation without a last message throws on
		// getMsgTime, which is caught and leaves its time at 0.
		Collections.sort(contactList, new Comparator<EMContact>() {
			@Override
			public int compare(final EMContact user1, final EMContact user2) {
				EMConversation conversation1 = EMChatManager.getInstance()
						.getConversation(user1.getUsername());
				EMConversation conversation2 = EMChatManager.getInstance()
						.getConversation(user2.getUsername());
				EMMessage user2LastMessage = conversation2.getLastMessage();
				EMMessage lastMessage = conversation1.getLastMessage();
				long time1 = 0;
				try {
					time1 = lastMessage.getMsgTime();
				} catch (Exception e) {
				}
				long time2 = 0;
				try {
					time2 = user2LastMessage.getMsgTime();
				} catch (Exception e) {
				}
				// A time of 0 falls back to the time of the last invite message in the dao; for
				// example time1 = 0, time2 = 5000 and a last invite at 3000 gives time1 = 3000 and
				// a result of 1, so user2 comes first.
				msgs = dao.getMessagesList();
				if (msgs.size() > 0) {
					if (time1 == 0) {
						time1 = msgs.get(msgs.size() - 1).getTime();
					}
					if (time2 == 0) {
						time2 = msgs.get(msgs.size() - 1).getTime();
					}
				}
				return time2 == time1 ? 0 : (time2 > time1 ? 1 : -1);
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// The list is rebuilt each time the fragment is shown again, since chats may have changed
		// while it was hidden.
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		eMContactList = LangPeiApp.getInstance().getContactList();
		messageList = ContactUtils.messagerList;
		// Asynchronous; the result arrives later in OnMessageResponse, which refreshes again with
		// the merged contacts.
		model.getContactsPerson("getFriend");
		contactList = ContactUtils.messagerList;
		// Shows the cached contacts right away when there are any, before the network result comes
		// back.
		if (contactList != null && contactList.size() > 0) {
			refresh();
		}
		setMsg(schoolPush);
		setMsg(systemPush);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	
	 @Override
	 public void OnMessageResponse(String url, JSONObject jo,AjaxStatus status)
	 throws JSONException { 
		 // Only the contact-list reply with at least one contact is handled; other URLs and empty
		 // lists change nothing.
		 if (url.endsWith(ProtocolConst.GET_CONTACT_LIST)) {
			 if (model.contactsPersonList.size() > 0) {
				 User user = null;
				 for (int i = 0; i < model.contactsPersonList.size(); i++) {
					 // A contact missing from either map gets a new User built from the server
					 // fields; it goes into eMContactList only when absent there, but is always
					 // written into messageList, replacing any earlier entry.
					 if (!eMContactList.containsKey(model.contactsPersonList.get(i).hxNum) || !messageList
							 .containsKey(model.contactsPersonList.get(i).hxNum)) {
						 user = new User();
						 user.setUsername(model.contactsPersonList.get(i).hxNum);
						 user.setAvatar(model.contactsPersonList.get(i).pic);
						 user.setNick(model.contactsPersonList.get(i).nickName);
						 if (!eMContactList.containsKey(model.contactsPersonList.get(i).hxNum)) {
							 eMContactList.put(user.getUsername(), user);
						 }
						 messageList.put(user.getUsername(), user);
					 }
				 }
				 // Adds the system notice pseudo contact "10000": into eMContactList if it lacks
				 // it, otherwise into messageList.
				 if (!eMContactList.containsKey("10000") ||
						 !messageList.containsKey("10000")) {
					 user = new User();
					 user.setUsername("10000");
					 user.setAvatar("10000");
					 user.setNick("系统通知");
					 if (!eMContactList.containsKey("10000")) {
						 eMContactList.put("10000", user);
					 } else {
						 messageList.put(user.getUsername(), user);
					 }
				 }
				 // Publishes the merged contact map to the application so other screens read the
				 // same contacts.
				 LangPeiApp.getInstance().setContactList(eMContactList);
				 emList = loadConversationsWithRecentChat();
				 // The last iteration always sets currentCount, so with three conversations it
				 // ends as 3 whatever the membership checks find.
				 for (int i = 0; i < emList.size(); i++) {
					 String userName = emList.get(i).getUserName();
					 if (!messageList.containsKey(userName) || emList.size() == i + 1) {
						 currentCount = i + 1;
					 }
				 }
				 // Stores the merged map as the shared list that refresh reads into contactList.
				 ContactUtils.messagerList = messageList;
				 contactList = ContactUtils.messagerList;
				 refresh();
			 }
		 }
	 } 
	 
	/**
	 * 获取所有会话
	 * 
	 * @return 有消息记录的会话
	 */
	@TargetApi(5)
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		// Hashtable methods lock the table itself, so holding that lock while iterating keeps
		// other threads from changing it mid-loop.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				// Only conversations with at least one message are kept, each paired with the time
				// of its last message.
				if (conversation.getAllMessages().size() != 0) {
					sortList.add(new Pair<Long, EMConversation>(conversation
							.getLastMessage().getMsgTime(), conversation));
				}
			}
		}
		// Only the conversations are returned, in the order they were collected from the table;
		// the paired times are dropped.
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}


}
