/*
 * One conversation screen, for a friend or for a class, fed by the chat SDK's local conversation
 * store. refresh reloads every message of the conversation into the list the adapter wraps and
 * marks them read. It runs at start, after each send and on each "refresh" broadcast, which
 * MainActivity sends for every message that is not a notice. A sent text goes both to the chat
 * service and, through ChatModel, to the server. For a class, the detail button asks GroupModel
 * for the group's detail, and that reply opens LordGroupDetailActivity.
 */
package com.example.langpeiteacher.activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.utils.DateUtils;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.model.ChatModel;
import com.example.langpeiteacher.model.GroupModel;
import com.example.langpeiteacher.protocol.GET_CONTACTS_PERSON;
import com.example.langpeiteacher.protocol.ProtocolConst;

/** 聊天页面：和一个好友（userId）或一个班级（chatType 2, groupId）的聊天 */
public class ChatActivity extends BaseActivity implements OnClickListener, BusinessResponse {
	/**
	 * Any other chatType, including the default 1, is treated as a chat with one friend.
	 */
	public static final int CHATTYPE_GROUP = 2;
	private int chatType;
	/** 好友的环信id或班级的环信群id */
	private String toChatUsername;
	private EditText content;
	private ArrayAdapter<EMMessage> adapter;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ChatModel chatModel;
	private GroupModel groupModel;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it reloads the list on each "refresh"
	 * broadcast.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_chat);
		chatType = getIntent().getIntExtra("chatType", 1);
		TextView title = (TextView) findViewById(R.id.tv_titletext);
		// The title takes the nick of the group whose id matches; with no match it keeps the
		// layout's text.
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(toChatUsername)) {
					title.setText(group.getNick());
				}
			}
			TextView detail = (TextView) findViewById(R.id.tv_my);
			detail.setVisibility(View.VISIBLE);
			detail.setOnClickListener(this);
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			title.setText(getIntent().getStringExtra("nickname"));
		}
		findViewById(R.id.ll_back_btn).setOnClickListener(this);
		findViewById(R.id.tv_chat_send).setOnClickListener(this);
		content = (EditText) findViewById(R.id.et_chat_content);
		// Resource 0 is never used because getView inflates its own row; every message, sent or
		// received, uses the received-message layout and shows getFrom as the sender.
		adapter = new ArrayAdapter<EMMessage>(this, 0, messages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// A reused row keeps older text, so all three fields are set on every call.
					convertView = getLayoutInflater().inflate(R.layout.row_received_message, null);
				}
				EMMessage message = getItem(position);
				((TextView) convertView.findViewById(R.id.timestamp))
						.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				((TextView) convertView.findViewById(R.id.tv_userid)).setText(message.getFrom());
				((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getText());
				return convertView;
			}
		};
		((ListView) findViewById(R.id.lv_chat)).setAdapter(adapter);
		// No listener is added to chatModel, so this screen does nothing with the replies to its
		// sends.
		chatModel = new ChatModel(this);
		groupModel = new GroupModel(this);
		groupModel.addResponseListener(this);
		// Registered before the first refresh, so a broadcast that arrives afterwards still
		// reloads the list.
		registerReceiver(refreshReceiver, new IntentFilter("refresh"));
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pair of the registerReceiver in onCreate; without it the receiver would outlive the
		// screen.
		unregisterReceiver(refreshReceiver);
	}

	/** Shows the conversation's messages; they are read now. */
	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening or refreshing the screen counts every message in the conversation as read.
		conversation.resetUnreadMsgCount();
		messages.clear();
		// The whole list is replaced on each call rather than appended to.
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_btn:
			finish();
			break;
		case R.id.tv_chat_send:
			String text = content.getText().toString();
			// The last argument marks a group message when this is a class chat.
			EMChatManager.getInstance().sendMessage(
					EMMessage.createTextMessage(toChatUsername, text, chatType == CHATTYPE_GROUP));
			chatModel.sendMsg(toChatUsername, "txt", chatType, null, text);
			content.setText("");
			// The new message appears because the list is reloaded from the local store after the
			// send.
			refresh();
			break;
		case R.id.tv_my:// 班级详情
			// Starts from the "id" extra; it is replaced by the server id of the class in
			// AddressBookModel.groupList whose hxGroupName equals this chat's id, and stays the
			// extra when no class matches.
			String id = getIntent().getStringExtra("id");
			for (GET_CONTACTS_PERSON group : AddressBookModel.groupList) {
				if (toChatUsername.equals(group.hxGroupName)) {
					id = String.valueOf(group.id);
				}
			}
			groupModel.getGroupDetail(id, toChatUsername);
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The detail and the owner are the values groupModel stored while handling this reply.
		if (url.endsWith(ProtocolConst.GET_GROUP_DETAIL)) {
			Intent intent = new Intent(this, LordGroupDetailActivity.class);
			intent.putExtra("groupdetail", groupModel.groupdetail);
			intent.putExtra("owner", groupModel.groupuser);
			startActivity(intent);
		}
	}
}
