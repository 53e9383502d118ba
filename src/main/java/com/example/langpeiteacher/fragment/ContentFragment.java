/*
 * Shows the logged-in user's friends as a list grouped under title rows, with a header row that
 * links to phone contacts and pending invites. onCreateView builds the views, creates the model
 * and starts the first fetch, and onResume and the "refreshFriendList" broadcast fetch again.
 * Every fetch result comes back through OnMessageResponse, which copies and sorts the friends,
 * inserts the title rows, rebinds the adapter and hands a map of friends keyed by their chat id to
 * LangPeiApp.
 */
package com.example.langpeiteacher.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.MyProgressDialog;
import com.easemob.chatuidemo.domain.User;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.activity.AddContactFriend;
import com.example.langpeiteacher.activity.ChatActivity;
import com.example.langpeiteacher.activity.MainActivity;
import com.example.langpeiteacher.activity.SearchGoodFriendActivity;
import com.example.langpeiteacher.activity.SystemNoticeActivity;
import com.example.langpeiteacher.adpter.ContactAdapter;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.protocol.GET_CONTACTS_PERSON;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.view.CustomSwipeListView;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录列表
 */
public class ContentFragment extends Fragment implements View.OnClickListener,BusinessResponse {

	private MyProgressDialog dialog = null;
	private List<GET_CONTACTS_PERSON> mcontactList;
	private CustomSwipeListView contactListView;
	private ContactAdapter contactAdapter;
	private View header;
	private RelativeLayout phoneContactLayout,waitingCheckLayout,rl_searchFriend;
	/**
	 * These statics are set in onCreateView, so they refer to the fragment that was created last
	 * and to its activity.
	 */
	public static Activity activity;
	public static int user_id;
	public static ContentFragment instans;
	private TextView tvUnreadCount,searchFriendTextView;
	private AddressBookModel model;
	private ImageView searchFriend;
	private Context context;
	
	/**
	 * Keyed by each friend's chat id, so a repeated id overwrites the earlier entry.
	 */
	private Map<String, User> contactList = new HashMap<String, User>();  //当前登录人的好友 通过环信id和个人信息一一对应
	
	private String TAG = "CONTENTFRAGMENT";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_contact, null);
		// initView must run first because OnClickListener attaches listeners to the views it finds
		// and then creates the model.
		initView(view);
		OnClickListener();
		activity = getActivity();
		instans  = ContentFragment.this;
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshView();
		// The model was created in onCreateView, which runs before onResume, so refresh has a
		// model to call.
		refresh();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Undoes the registerReceiver call in initView.
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
	};

	private void initView(View view) {
		rl_searchFriend = (RelativeLayout) view.findViewById(R.id.rl_contact_search_friend);
		contactListView = (CustomSwipeListView) view.findViewById(R.id.list_contact);
		header = LayoutInflater.from(getActivity()).inflate(R.layout.item_contact_header, null);
		phoneContactLayout = (RelativeLayout) header.findViewById(R.id.rl_phone_contact);
		waitingCheckLayout = (RelativeLayout) header.findViewById(R.id.rl_waiting_check);
		tvUnreadCount = (TextView) header.findViewById(R.id.tv_UnreadCount);
		searchFriendTextView = (TextView) view.findViewById(R.id.et_search_friend_text);
		searchFriend = (ImageView) view.findViewById(R.id.iv_search_friend);
		// The header takes list position 0, so every item position is one ahead of its index in
		// mcontactList, which is why the click handler uses position-1.
		contactListView.addHeaderView(header, null, false);
		
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// 进入聊天页面
					
					Log.d(TAG, "onItemClick "+position+" "+mcontactList.get(position-1).hasTitle);
					// Title rows open nothing, and a row whose chat id matches the logged-in user
					// shows a toast instead of opening a chat.
					if (!mcontactList.get(position-1).hasTitle) {
						
						if(mcontactList.get(position-1).hxNum.equals(LangPeiApp.getInstance().getUserName())){
							Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT).show();
							return ;
						}
						
						Intent intent = new Intent(getActivity(), ChatActivity.class);
						Bundle bundle = new Bundle();
						// The chat screen receives the server id, the chat id and the nickname of
						// the chosen friend.
						bundle.putInt("user_id", mcontactList.get(position-1).id);
						bundle.putString("userId", mcontactList.get(position-1).hxNum);
						bundle.putString("nickname", mcontactList.get(position-1).nickName);
						intent.putExtras(bundle);
						startActivity(intent);
					}
			}
		});
		
        context               = getActivity();  
        IntentFilter intentFilter   = new IntentFilter();  
        intentFilter.addAction("refreshFriendList");  
        // The receiver is registered on the activity's context and is removed in onDestroy.
        context.registerReceiver(mRefreshBroadcastReceiver, intentFilter);  
		
	}
	
	//刷新好友列表广播接收器  
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {  
            @Override  
            public void onReceive(Context context, Intent intent) {  
                    String action = intent.getAction();  
                    if(action.equals("refreshFriendList")){  
                        refresh();  
                    }  
            }  
    };   
	
	/**
	 * 刷新页面
	 */
	
	public void refresh(){
		// The model answers later and on its own schedule through OnMessageResponse.
		model.getContactsPerson("getFriend");
	}

	public void refreshView(){

		// The invite count is kept in MainActivity, and the badge is left blank when the count is
		// zero or below.
		if(MainActivity.inviteCount > 0){
			tvUnreadCount.setText(MainActivity.inviteCount + "");
		}else{
			tvUnreadCount.setText("");
		}

	}

	private void OnClickListener() {
		phoneContactLayout.setOnClickListener(this);
		waitingCheckLayout.setOnClickListener(this);
		searchFriend.setOnClickListener(this);
		rl_searchFriend.setOnClickListener(this);
		searchFriendTextView.setOnClickListener(this);
		model = new AddressBookModel(getActivity());
		model.addResponseListener(this);
		this.contactAdapter = new ContactAdapter(getActivity(), model);
		// 开始访问网络
		model.getContactsPerson("getFriend");
		
	}

	@Override
	public void onClick(View v) {
		// The search row, its icon and its text all open the same search screen.
		switch (v.getId()){
			case R.id.rl_contact_search_friend:
				Intent searchIntent = new Intent(getActivity(), SearchGoodFriendActivity.class);
				startActivity(searchIntent);
				break;
			case R.id.iv_search_friend:
				Intent searchInten1 = new Intent(getActivity(), SearchGoodFriendActivity.class);
				startActivity(searchInten1);
				break;
			case R.id.et_search_friend_text:
				Intent searchInten2 = new Intent(getActivity(), SearchGoodFriendActivity.class);
				startActivity(searchInten2);
				break;
			case R.id.rl_phone_contact:
				Intent searchFriendIntent = new Intent(getActivity(), AddContactFriend.class);
				startActivity(searchFriendIntent);
				break;
			case R.id.rl_waiting_check:
				Intent intent = new Intent(getActivity(), SystemNoticeActivity.class);
				startActivity(intent);
			break;
		}
	}



	/**
	 * Puts a title row in front of the first entry of each nameTitle group in a list that is
	 * already sorted. Each time a row is inserted, the method calls itself and scans again from
	 * the start. Trace: [A, A, B] becomes [tA, A, A, B], and then [tA, A, A, tB, B]. Entries with
	 * an empty or null title get no title row. The depth of recursion equals the number of groups.
	 */
	public void reconstructContactList(List<GET_CONTACTS_PERSON> list) {

		for(int i = 0; i < list.size(); i++){

			// A row that shares its title with the row before it already has a title row above it.
			if(i != 0 && list.get(i).nameTitle != null && list.get(i).nameTitle.equals(list.get(i - 1).nameTitle)){
			
			} else if(!list.get(i).hasTitle){

				if(!TextUtils.isEmpty(list.get(i).nameTitle)) {
					GET_CONTACTS_PERSON person = new GET_CONTACTS_PERSON();
					person.nameTitle = list.get(i).nameTitle;
					person.hasTitle = true;
					list.add(i, person);
					reconstructContactList(list);
				}
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

		// Responses are matched by the end of the request URL.
		if (url.endsWith(ProtocolConst.GET_CONTACT_LIST)) {
			
				// mcontactList is a copy: the sort and the inserted title rows leave
				// model.contactsPersonList holding the friends only.
				mcontactList = new ArrayList<GET_CONTACTS_PERSON>(model.contactsPersonList);
				// Sorting by nameTitle keeps each group together, so the title rows inserted next
				// land at the head of each group. A null nameTitle makes compareTo throw
				// NullPointerException.
				Collections.sort(mcontactList, new Comparator<GET_CONTACTS_PERSON>() {
					@Override
					public int compare(GET_CONTACTS_PERSON lhs, GET_CONTACTS_PERSON rhs) {
						return lhs.nameTitle.compareTo(rhs.nameTitle);
					}
				});
				reconstructContactList(mcontactList);
				contactAdapter.bindData(mcontactList);
				// The list view gets the same list object as the adapter, title rows included.
				contactListView.setContactList(mcontactList);  //在设置适配器之前将数据放入
				contactListView.setAdapter(contactAdapter);

				if(model.contactsPersonList.size()>0) {  //如果好友的List长度不为0
					// This loop reads the model's own list rather than mcontactList, so title rows
					// never become User entries.
					for(int i=0;i<model.contactsPersonList.size();i++) {
						User friend = new User();
						friend.setUsername(model.contactsPersonList.get(i).hxNum);
						friend.setAvatar(model.contactsPersonList.get(i).pic);
						friend.setNick(model.contactsPersonList.get(i).nickName);
						contactList.put(friend.getUsername(), friend);
					}
					
					LangPeiApp.getInstance().setContactList(contactList);  //将当前登录用户的好友信息存入到LangPeiApp中
				}
				// Does the same work as refreshView, so the badge is up to date after each fetch.
				if(MainActivity.inviteCount > 0){
					tvUnreadCount.setText(MainActivity.inviteCount + "");
				}else{
					tvUnreadCount.setText("");
				}
				
			} else if (url.endsWith(ProtocolConst.DEL_FRIEND)) {
				// After a friend is deleted, the list is fetched again so the removed friend
				// disappears.
				Toast.makeText(getActivity(), "已经将好友从你的列表中移除", Toast.LENGTH_SHORT).show();
				refresh();
			}

		}
}
