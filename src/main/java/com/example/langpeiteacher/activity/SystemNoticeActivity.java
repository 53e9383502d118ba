/*
 * Lists pending requests stored locally by InviteMessgeDao, lets the user open a sender's details
 * or delete them all, and reacts to server replies. initView loads the messages, collects each
 * sender into tellNum and asks AddressBookModel for their user info. The GET_CONTACT_FRIENDS reply
 * binds that info to SystemNoticeAdapter, and only then is the adapter set on the list.
 * ADD_CONTACT replies show a toast and send the "refreshFriendList" broadcast. GET_FRIEND_INFO
 * looks up a group id in the cached "myNormalGroup" array and asks GroupModel to add a user to
 * that group, and the ADD_USER reply confirms this with a toast.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.SystemNoticeAdapter;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.model.GroupModel;
import com.example.langpeiteacher.protocol.GET_CONTACTS_PERSON;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.ACache;
import com.example.langpeiteacher.utils.ContactUtils;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.ChangeNameDialog;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemNoticeActivity extends BaseActivity implements View.OnClickListener, BusinessResponse{

	private TextView topTitle, topDelete;
	private ImageView topReturn;
	private AddressBookModel model;
	private ListView listView;
	private List<InviteMessage> msgs;
	private SystemNoticeAdapter systemNoticeAdapter;
	private InviteMessgeDao dao;
	private LinearLayout ll_back;
	private ChangeNameDialog dialog;
	private RelativeLayout rl_title;
	private JSONArray data;
	private GET_CONTACTS_PERSON get_contacts_person;
	private ArrayList<GET_CONTACTS_PERSON> contactsPersonList = new ArrayList<GET_CONTACTS_PERSON>();
	private ArrayList<String> tellNum = new ArrayList<String>();
	/**
	 * Keeps its value between replies, so a reply with no matching group reuses the id found
	 * earlier, or null if none has been found yet.
	 */
	private String groupId;
	private ACache mCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_notice);
	    initView();
	    setListener();
	    mCache = ACache.get(this);
	    // data is loaded after initView has already sent the contacts request; it is read only in
	    // the GET_FRIEND_INFO branch, where a null array would throw at data.length().
	    data=mCache.getAsJSONArray("myNormalGroup");
	}
	
	private void initView(){
		ll_back = (LinearLayout) findViewById(R.id.ll_back_btn);
		ll_back.setVisibility(View.VISIBLE);
		topReturn = (ImageView) findViewById(R.id.iv_return_myself);
		topTitle = (TextView) findViewById(R.id.tv_titletext);
		topDelete = (TextView) findViewById(R.id.tv_register_btn);
		topTitle.setText(getResources().getString(R.string.waiting_check));
		topDelete.setVisibility(View.VISIBLE);
		topDelete.setText(getResources().getString(R.string.delete_all));
		model = new AddressBookModel(this);
		model.addResponseListener(this);
		listView = (ListView) findViewById(R.id.lv_notice);
		dao = new InviteMessgeDao(this);
		// msgs is the list the adapter is built with below, and the senders of its messages become
		// the request parameters.
		msgs = dao.getMessagesList();
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            rl_title = (RelativeLayout)findViewById(R.id.rl_title);
            int statusBarHeight = Utility.getStatusBarHeight(SystemNoticeActivity.this);
            rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
		// The adapter gets this list and the model now, but it is not set on listView until the
		// GET_CONTACT_FRIENDS reply arrives, so the list shows nothing until then.
		systemNoticeAdapter = new SystemNoticeAdapter(SystemNoticeActivity.this,1,msgs,model);
		// Opening this screen zeroes the unread count of the "10000" entry in
		// ContactUtils.messagerList (that entry must already exist, or get returns null here) and
		// the contacts tab's count of requests not yet seen.
		ContactUtils.messagerList.get("10000").setUnreadMsgCount(0);
		MainActivity.inviteCount = 0;
		
		// Each message adds its sender id, duplicates included, so three requests from two senders
		// give three entries.
		for(int i=0;i<msgs.size();i++){
			tellNum.add(msgs.get(i).getFrom());
		}
		model.getContactsFriend(tellNum);
	}
	
	private void setListener(){
		topReturn.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		topDelete.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SystemNoticeActivity.this, FriendDetailActivity.class);
				Bundle bundle = new Bundle();
				// The sender id is passed as the string "hx_num", unlike the search screen, which
				// passes a numeric "user_id".
				bundle.putString("hx_num", systemNoticeAdapter.getItem(position).getFrom());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_btn:
			finish();
			break;
		case R.id.iv_return_myself:
			finish();
			break;
		case R.id.tv_return_text:
			finish();
			break;
		case R.id.tv_register_btn:
			dao = new InviteMessgeDao(this);
			dialog = new ChangeNameDialog(SystemNoticeActivity.this) {
				
				@Override
				public void setSureBtn() {
					super.setSureBtn();
					// Messages are deleted by sender, so every stored message from each listed
					// sender is removed; the screen then closes instead of redrawing.
					for(int i = 0; i < msgs.size(); i++) {
						dao.deleteMessage(msgs.get(i).getFrom());
					}
					systemNoticeAdapter.clear();
					// dialog is the field assigned before show(), so it is already set by the time
					// the confirm button can run this code.
					dialog.dismiss();
					finish();
				}
			};
			dialog.show();
			dialog.setChangeTitle("清空系统通知");
			dialog.hiddenEditText();
			break;
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if(url.endsWith(ProtocolConst.ADD_CONTACT)) {
			Toast.makeText(SystemNoticeActivity.this, "添加好友成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setAction("refreshFriendList");
			// Any receiver registered for the action "refreshFriendList" gets this broadcast.
			sendBroadcast(intent);
		}else if(url.endsWith(ProtocolConst.ADD_USER)) {
			Toast.makeText(SystemNoticeActivity.this, "已将好友加入该群", Toast.LENGTH_SHORT).show();
		}else if(url.endsWith(ProtocolConst.GET_FRIEND_INFO)){
			
			// Every cached group is appended to contactsPersonList. groupId takes the id of the
			// group whose "hxGroupName" equals SystemNoticeAdapter.groupId, and the last match
			// wins; the applicant is then added to that group on the server.
			for(int i = 0; i<data.length();i++) {
				JSONObject jsonObject = data.getJSONObject(i);
				get_contacts_person = GET_CONTACTS_PERSON.fromjson(jsonObject);
				contactsPersonList.add(get_contacts_person);
				String groupName = jsonObject.optString("hxGroupName");
				if(groupName.equals(SystemNoticeAdapter.groupId)){
					groupId = jsonObject.optString("id");
				}
			}
			// Only one id is sent, model.userinfo.id, taken from the model's current user info
			// rather than from the reply's jo.
			ArrayList<String> ids = new ArrayList<String>();
			ids.add(String.valueOf(model.userinfo.id));
			GroupModel groupModel = new GroupModel(this);
			groupModel.addResponseListener(this);
			groupModel.addUser(groupId, ids);
		}
		
		// This is a separate if rather than an else-if, so the check runs for every reply, after
		// the branches above.
		if(url.endsWith(ProtocolConst.GET_CONTACT_FRIENDS)) {
			systemNoticeAdapter.bindData(model.userinfolist);
			listView.setAdapter(systemNoticeAdapter);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads msgs from the dao each time the screen returns to the foreground; on the first
		// onResume this repeats the load done in initView.
		msgs = dao.getMessagesList();
		systemNoticeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reloads the messages and appends their senders to tellNum without clearing it first, so
	 * earlier entries remain; no request is sent from here.
	 */
	public void refresh() {
		msgs = dao.getMessagesList();
		for(int i=0;i<msgs.size();i++){
			tellNum.add(msgs.get(i).getFrom());
		}
		systemNoticeAdapter.notifyDataSetChanged();
	}
}
