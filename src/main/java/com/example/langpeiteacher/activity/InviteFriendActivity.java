/*
 * Lets the user pick contacts to add to a class chat group, or pick members to remove from it,
 * with the mode taken from the "type" extra: "delet" removes members, "sure" adds to an existing
 * group, and anything else creates a new group. Contacts come from AddressBookModel and members
 * from GroupModel, and both answer through OnMessageResponse, which binds whichever list arrived.
 * In the create path, calls run in a fixed chain: create the chat group, upload the first picked
 * image, then createNormalGroup on the server (GROUP_CREATE), then addUser (ADD_USER), and only
 * then close the screen. Row selections live in the adapters' position-to-checked maps, which are
 * read against the list bound at commit time.
 */
package com.example.langpeiteacher.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.photo.util.Bimp;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.DeletMemberAdapter;
import com.example.langpeiteacher.adpter.InviteFriendAdapter;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.model.GroupModel;
import com.example.langpeiteacher.model.UploadFileModel;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.GET_CONTACTS_PERSON;
import com.example.langpeiteacher.protocol.MEMBER_LIST;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.ChangeNameDialog;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友界面
 */
public class InviteFriendActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	/**
	 * Back area in the title bar; like topReturn, it only finishes the screen.
	 */
	private LinearLayout ll_back;
	/** 返回 */
	private ImageView topReturn;
	/** 提交 */
	private TextView topCommit;
	/** 标题 */
	private TextView topTitle;
	/** 邀请好友搜索框 */
	private EditText tv_searchFriend;
	/** 邀请好友listview */
	private XListView friendListView;
	private InviteFriendAdapter adapter;
	private DeletMemberAdapter deletMemberAdapter;
	/** 联系人数据模型 */
	private AddressBookModel addressBookModel;
	/** 联系人数据存储 */
	private ArrayList<GET_CONTACTS_PERSON> mGetContactsPersonsList = new ArrayList<GET_CONTACTS_PERSON>();
	/**
	 * Chat-service group id, taken from the "hxGroupId" extra or, after a new group is created,
	 * looked up by group name.
	 */
	public String groupId;
	private String type;
	protected List<EMGroup> grouplist;
	private String groupName,classLocation,classDesc,schoolDesc;
	private ProgressDialog progressDialog;
	private UploadFileModel uploadFileModel;
	private ArrayList<String> recIdList;
	private List<String> list;
	private ChangeNameDialog dialog;
	private String desc = "";
	private boolean isCreate = true;
	/**用户ID*/
	private ArrayList<String> userIdList;
	/**
	 * Position-to-checked map from whichever adapter is in use; positions never touched may have
	 * no entry, so every read treats null as unchecked.
	 */
	private Map <Integer, Boolean> choices;
	private GroupModel model;
	private ArrayList<String> useIdsList;
	private TextView searchFriendText;
	private ImageView searchImageView;
	private ListView searchListView;
	/**
	 * Contacts whose nickname starts with the current search text, rebuilt on each edit.
	 */
	private ArrayList<GET_CONTACTS_PERSON> persons = new ArrayList<GET_CONTACTS_PERSON>();
	private String[] idList;
	/**
	 * Server-side group id from the "groupId" extra, used for addUser and delUser, as distinct
	 * from the chat-service groupId.
	 */
	private String mGroupId;
	private boolean searchAdd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_menbers);
		LangPeiApp.getInstance().addActivity(this);
		initView();
		// On API 19 and above, the bars are made translucent, so the title bar is padded by the
		// status bar height to keep it from sitting under the status bar.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 设置透明导航栏
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// 获取状态栏(statusbar)高度
			RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rlTitle.setPadding(0, statusBarHeight, 0, 0);
		}
		setListener();

	}

	private void initView() {
		type = getIntent().getStringExtra("type");
		// Contacts are fetched only when a type is given and it is not delete mode, so
		// addressBookModel stays null in those cases and the search watcher checks for that.
		if (type!=null&&(!type.equals("delet"))) {
			addressBookModel = new AddressBookModel(this);
			addressBookModel.addResponseListener(this);
			addressBookModel.getContactsPerson("getFriend");	
		}
		searchFriendText = (TextView) findViewById(R.id.et_search_friend_text);
		searchImageView = (ImageView) findViewById(R.id.iv_search_friend);
		searchListView = (ListView) findViewById(R.id.iv_search_list);
		uploadFileModel = new UploadFileModel(this);
		uploadFileModel.addResponseListener(this);
		model = new GroupModel(this);
		model.addResponseListener(this);
		ll_back = (LinearLayout)findViewById(R.id.ll_back_btn);
		ll_back.setVisibility(View.VISIBLE);
		topReturn = (ImageView) findViewById(R.id.iv_return_myself);
		topTitle = (TextView) findViewById(R.id.tv_titletext);
		topCommit = (TextView) findViewById(R.id.tv_my);
		topCommit.setVisibility(View.VISIBLE);
		tv_searchFriend = (EditText) findViewById(R.id.tv_search_friend);
		tv_searchFriend.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Matching is a plain prefix test on nickName: with contacts "Lily" and "Tom",
				// input "Li" keeps only Lily, and an empty input keeps everyone because every
				// string starts with "".
				String input = tv_searchFriend.getText().toString().trim();
				// Delete mode lists members, not contacts: there are none to search.
				if (addressBookModel == null) {
					return;
				}
				persons.clear();
				for (GET_CONTACTS_PERSON person : addressBookModel.contactsPersonList) {
					if (person.nickName.startsWith(input)) {
						persons.add(person);
					}
				}
				// With no match the search list keeps whatever adapter it had before.
				if (persons.size() != 0) {
					adapter = new InviteFriendAdapter(InviteFriendActivity.this);
					// The shared adapter and row list are swapped for the search results, so a
					// later commit reads choices and ids from the search list, not the full
					// contact list.
					mGetContactsPersonsList = new ArrayList<GET_CONTACTS_PERSON>(persons);
					adapter.bindData(mGetContactsPersonsList, UserModel.user_info.userName);
					searchListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});
		friendListView = (XListView) findViewById(R.id.list_contact);
		friendListView.setPullLoadEnable(false);
		friendListView.setPullRefreshEnable(false);
		adapter = new InviteFriendAdapter(this);
		//设置标题
		if (type!=null) {
			groupId = getIntent().getStringExtra("hxGroupId");
			mGroupId = getIntent().getStringExtra("groupId");
			if (type.equals("delet")) {//删除成员
				topCommit.setText("删除成员");
				topTitle.setText(getString(R.string.delet_member));
				// parseInt throws if the "groupId" extra is missing or not numeric.
				model.getUserList(Integer.parseInt(getIntent().getStringExtra("groupId")));
			}else if (type.equals("sure")) { //向已有班级群组添加成员
				topCommit.setText("完成");
				topTitle.setText("添加成员");
			}else if (type.equals("new")) { //创建班级添加成员
				topCommit.setText("完成");
				topTitle.setText("添加成员");
			}
		}
		groupName =getIntent().getStringExtra("className");
		classLocation=getIntent().getStringExtra("classLocation");
		classDesc=getIntent().getStringExtra("classDesc");
		schoolDesc=getIntent().getStringExtra("schoolDesc");

	}

	private void setListener() {
		// Delete-mode adapter; it is bound to the list only when the GET_USER_LIST response
		// arrives.
		deletMemberAdapter = new DeletMemberAdapter(this);
		tv_searchFriend.setOnClickListener(this);
		topReturn.setOnClickListener(this);
		topCommit.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		// Row taps do nothing here; checking rows is left to the adapters, whose choice maps the
		// commit code reads.
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the search box swaps the full list for the search results list and hides the
		// hint text and icon.
		case R.id.tv_search_friend:
			searchListView.setVisibility(View.VISIBLE);
			friendListView.setVisibility(View.GONE);
			searchFriendText.setVisibility(View.GONE);
			searchImageView.setVisibility(View.GONE);
			searchAdd = true;
			break;
		case R.id.ll_back_btn :
			finish();
			break;
		case R.id.iv_return_myself:
			finish();
			break;
		case R.id.tv_my://提交所选成员
			// Add-to-existing mode: chat ids (hxNum) of checked rows go to the chat group first,
			// and server ids go to GroupModel.addUser only after that call succeeds.
			if("sure".equals(type)){
				userIdList = new ArrayList<String>();
				choices = adapter.getIsChoice();
				for(int i=0;i<mGetContactsPersonsList.size();i++){
					if(choices.get(i)!=null){
						if(choices.get(i)){
							userIdList.add(mGetContactsPersonsList.get(i).hxNum+"");
						}
					}
				}
				idList = userIdList.toArray(new String[userIdList.size()]);
				// addUsersToGroup blocks, so it runs off the main thread, and the follow-up server
				// call is posted back with runOnUiThread.
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							//添加多个群成员
							EMGroupManager.getInstance().addUsersToGroup(groupId, idList);
							runOnUiThread(new Runnable() {
								public void run() {
									if(userIdList!=null){
										useIdsList = new ArrayList<String>();
										for(int i=0;i<mGetContactsPersonsList.size();i++){
											if(choices.get(i)!=null){
												if(choices.get(i)){
													useIdsList.add(mGetContactsPersonsList.get(i).id+"");
												}
											}
										}
										model.addUser(mGroupId, useIdsList);
									}

								}
							});
						} catch (EaseMobException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {

								}
							});
						}
					}
				}).start();
			} else if ("delet".equals(type)) {
				// Delete mode: indexes into GroupModel.memberLists, the list the delete adapter
				// was bound to, so positions line up with its choice map.
				useIdsList = new ArrayList<String>();
				choices = deletMemberAdapter.getIsChoice();
				for (int i = 0; i < GroupModel.memberLists.size(); i++) {
					if (Boolean.TRUE.equals(choices.get(i))) {
						useIdsList.add(GroupModel.memberLists.get(i).id);
						// Each checked member is removed from the chat group on its own; a failure
						// for one is printed and the loop goes on, and delUser is still sent with
						// every checked id.
						try {
							EMGroupManager.getInstance().removeUserFromGroup(groupId, GroupModel.memberLists.get(i).hxNum);
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				}
				model.delUser(mGroupId, useIdsList);
			} else {
				// Create mode: shows a non-cancelable progress dialog while the chat group is
				// checked and created on a worker thread.
				choices = new HashMap<Integer, Boolean>();
				String creatingGroupText = getResources().getString(R.string.Is_to_create_a_group_chat);
				getResources().getString(R.string.Failed_to_create_groups);
				progressDialog = new ProgressDialog(this);
				//显示状态
				progressDialog.setMessage(creatingGroupText);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								grouplist = EMGroupManager.getInstance().getAllGroups();
								//判断班级名不能重复
								for (int i = 0; i < grouplist.size(); i++) {
									if(String.valueOf(grouplist.get(i)).equals(groupName)){
										runOnUiThread(new Runnable() {
											public void run() {
												progressDialog.dismiss();
												Toast.makeText(InviteFriendActivity.this,"不能创建同名班级，请更换班级名称", Toast.LENGTH_SHORT).show();
											}
										});
										isCreate = false;
										return;
									}
								}
								if (isCreate) {
									try {
										// Collects the chat ids of checked contacts so they join
										// the new public group when it is created.
										userIdList = new ArrayList<String>();
										choices = adapter.getIsChoice();
										for(int i=0;i<mGetContactsPersonsList.size();i++){
											if(choices.get(i)!=null){
												if(choices.get(i)){
													userIdList.add(mGetContactsPersonsList.get(i).hxNum+"");
												}
											}
										}
										idList = userIdList.toArray(new String[userIdList.size()]);
										//创建环信公开群组
										EMGroupManager.getInstance().createPublicGroup(groupName, classDesc,idList, true, 150);
									} catch (EaseMobException e) {
										runOnUiThread(new Runnable() {
											public void run() {
												progressDialog.dismiss();
												Toast.makeText(InviteFriendActivity.this, getResources().getString(R.string.create_class_fail), Toast.LENGTH_SHORT).show();
											}
										});
										return;
									}
								}
								//更新界面
								runOnUiThread(new Runnable() {
									public void run() {
										grouplist = EMGroupManager.getInstance().getAllGroups();
										//获取环信群组groupId
										for (int i = 0; i < grouplist.size(); i++) {
											if(String.valueOf(grouplist.get(i)).equals(groupName)){
												groupId = grouplist.get(i).getGroupId();
											}
										}
										progressDialog.dismiss();
										//用户ID
										userIdList = new ArrayList<String>();
										//将要上传的文件转换集合
										list = new ArrayList<String>();
										//从静态对象中拿到要上传的文件
										list.add(Bimp.tempSelectBitmap.get(0).getImagePath());
										//执行上传
										uploadFileModel.uploadFile(list, "");
									}
								});
							}
						}).start();

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches by URL suffix, so each request's follow-up step is chosen here rather than at the
	 * call site.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		//创建群组之后，添加群成员接口
		if(url.endsWith(ProtocolConst.GROUP_CREATE)) {
			Toast.makeText(this, "创建成功",Toast.LENGTH_SHORT).show();
			//用户ID
			userIdList = new ArrayList<String>();
			choices = adapter.getIsChoice();
			for(int i=0;i<mGetContactsPersonsList.size();i++){
				if(choices.get(i)!=null){
					if(choices.get(i)){
						userIdList.add(mGetContactsPersonsList.get(i).id+"");
					}
				}
			}
			if(userIdList!=null){
				model.addUser(model.groupId, userIdList);
			}
		} else if (url.endsWith(ProtocolConst.GET_CONTACT_LIST)) {//获取联系人接口
			mGetContactsPersonsList = new ArrayList<GET_CONTACTS_PERSON>();
			// Drops contacts whose type is "3"; in add-to-existing mode it also drops anyone whose
			// hxNum matches a current member, so with contacts a, b, c and member a the list shows
			// b and c.
			for(GET_CONTACTS_PERSON getContactsPersonLists:addressBookModel.contactsPersonList){
				//判断是属于什么身份(type:1、2、 3 )
				if(!("3".equals(getContactsPersonLists.type))){
					//如果是从班级群组添加好友发起，过滤已存在群组好友
					if ("sure".equals(type)){
						boolean isMember = false;
						for(MEMBER_LIST member_lists :GroupModel.memberLists){
							if(getContactsPersonLists.hxNum.equals(member_lists.hxNum)){
								isMember = true;
							}
						}
						if(!isMember){
							mGetContactsPersonsList.add(getContactsPersonLists);
						}
					}else{
						mGetContactsPersonsList.add(getContactsPersonLists);
					}
				}

			}
			adapter.bindData(mGetContactsPersonsList,UserModel.user_info.userName);
			friendListView.setAdapter(adapter);

		} else if (url.endsWith(ProtocolConst.ADD_USER)) {//添加群成员
			Toast.makeText(this, "加入群成员成功",Toast.LENGTH_SHORT).show();
			Intent intent1 = new Intent(this, MainActivity.class);
			startActivity(intent1);
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 0;
			finish();
		} else if (url.endsWith(ProtocolConst.GROUP_DELUSER)) {
			// Re-fetches the members so the GET_USER_LIST branch rebinds the list without the
			// removed rows.
			Toast.makeText(this, "删除群成员成功", Toast.LENGTH_SHORT).show();
			model.getUserList(Integer.parseInt(getIntent().getStringExtra("groupId")));
		} else if(url.endsWith(ProtocolConst.GET_USER_LIST)) {
			deletMemberAdapter.bindData(GroupModel.memberLists);
			friendListView.setAdapter(deletMemberAdapter);
		} else if (url.endsWith(ProtocolConst.UPLOAD_FILE)) {//上传服务器的回调
			list = uploadFileModel.urlList;
			// The first uploaded URL becomes the group image, and userIdList is passed as it
			// stands after the reset in the create path.
			model.createNormalGroup(groupName, groupId, classDesc, 1, schoolDesc, classLocation, userIdList, list.get(0));
		}


	}

}
