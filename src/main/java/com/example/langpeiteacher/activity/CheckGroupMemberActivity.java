/*
 * Displays a group's members: the group owner in a fixed header row, then the other members sorted
 * by initial with a title row before each new initial, plus a search list filtered by nickname
 * prefix. OnClickListener creates the GroupModel, registers this activity for its replies and
 * requests the member list. OnMessageResponse then sorts the list, inserts the title rows and
 * attaches a new adapter. Removal requests come back from the adapter through the shared handler,
 * which removes the member from the chat group and then asks the server. The server's delete reply
 * triggers a fresh member-list request.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.CheckGroupMemberAdapter;
import com.example.langpeiteacher.model.GroupModel;
import com.example.langpeiteacher.protocol.GROUPUSER;
import com.example.langpeiteacher.protocol.MEMBER_LIST;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.CircularImage;
import com.example.langpeiteacher.view.CustomSwipeListView;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 查看群成员 */
public class CheckGroupMemberActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	private TextView titleText;
	private ImageView backBtn;
	private CustomSwipeListView checkGroupMember;
	private GROUPUSER groupuser;
	private TextView groupMasterName;
	private CircularImage groupMasterHeadImage;
	private GroupModel model;
	private TextView header;
	private CheckGroupMemberAdapter adapter;
	/**
	 * Member list shown in the main list: model.memberLists after sorting, with title rows
	 * inserted in place.
	 */
	private ArrayList<MEMBER_LIST> mcontactList;
	private DisplayImageOptions option;
	private ImageLoader loader;
	private EditText etSearchMembersText;
	private ImageView searchImageView;
	private TextView searchFriendText;
	private String group_id;
	private RelativeLayout lordItem;
	private View view;
	private View inflate;
	/**
	 * Search results, cleared and rebuilt from GroupModel.memberLists on every text change.
	 */
	public ArrayList<MEMBER_LIST> mLocalMemberLists = new ArrayList<MEMBER_LIST>();
	// 当list中的条目删除时对应的位置
	private int position;
	private RelativeLayout rlMembersSearch;
	private CustomSwipeListView searchListView;
	private LinearLayout backBtnLinearLayout;
	private Intent intent;
	private String hxGroupId;
	private ArrayList<MEMBER_LIST> tempMemberList;
	/**
	 * Passed to every adapter built here. A message carries the server user id in arg1, a list
	 * position in arg2 and the chat id under the key "hxNum".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ArrayList<String> userIds = new ArrayList<String>();
			userIds.add(msg.arg1 + "");
			try {
				// An EaseMobException is only printed, so the server-side delete below is still
				// sent.
				EMGroupManager.getInstance().removeUserFromGroup(hxGroupId, msg.getData().getString("hxNum"));
			} catch (EaseMobException e) {
				e.printStackTrace();
			}// 需异步处理
			// The server's GROUP_DELUSER reply reaches OnMessageResponse, which requests the
			// member list again.
			model.delUser(group_id, userIds);
			position = msg.arg2;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_check_group_member);

		// init must run before OnClickListener, because that method attaches listeners to the
		// views found here.
		init();
		
		// On API levels above 18 the bars are translucent, so the title is padded down by the
		// status bar height to keep it below the status bar.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = this.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rlTitle.setPadding(0, statusBarHeight, 0, 0);
		}
		OnClickListener();

	}

	private void init() {
		// 顶层返回按钮
		backBtnLinearLayout = (LinearLayout)findViewById(R.id.ll_back_btn);
		backBtnLinearLayout.setVisibility(View.VISIBLE);
		rlMembersSearch = (RelativeLayout)findViewById(R.id.rl_members_search);
		searchListView = (CustomSwipeListView) findViewById(R.id.iv_search_list);
		etSearchMembersText = (EditText) findViewById(R.id.et_search_members_text);
		searchImageView = (ImageView) findViewById(R.id.iv_search_friend);
		searchFriendText = (TextView) findViewById(R.id.tv_search_members);
		loader = ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.touxiang)
				.showImageOnFail(R.drawable.touxiang).resetViewBeforeLoading(false)
				.delayBeforeLoading(300).cacheOnDisc(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		backBtn = (ImageView) findViewById(R.id.iv_return_myself);
		backBtn.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText(R.string.group_member);
		checkGroupMember = (CustomSwipeListView) findViewById(R.id.lv_check_group_member);
		// One member row is inflated without a parent and reused as the owner header. It is added
		// as a non-selectable header, so every row position in the main list is one higher than
		// its index in the data list.
		inflate = LayoutInflater.from(this).inflate(
				R.layout.item_check_group_member, null);
		groupMasterName = (TextView) inflate
				.findViewById(R.id.tv_group_member_name);
		groupMasterHeadImage = (CircularImage) inflate
				.findViewById(R.id.group_member_head_image);
		header = (TextView) inflate.findViewById(R.id.tv_header); // 分组头
		checkGroupMember.addHeaderView(inflate, null, false); // 装填头
	}

	private void OnClickListener() {
		// 顶层返回按钮监听
		backBtnLinearLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		rlMembersSearch.setOnClickListener(this);
		searchFriendText.setOnClickListener(this);
		searchImageView.setOnClickListener(this);
		etSearchMembersText.setOnClickListener(this);
		inflate.setOnClickListener(null);

		// The listener is registered and the ids read from the intent before the request. The
		// "group_id" extra must be a decimal integer string, or Integer.parseInt throws.
		model = new GroupModel(this);
		model.addResponseListener(this);
		group_id = getIntent().getStringExtra("group_id");
		hxGroupId = getIntent().getStringExtra("hxgroupid");
		model.getUserList(Integer.parseInt(group_id)); // 成员列表
		checkGroupMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				intent = new Intent(CheckGroupMemberActivity.this,
						FriendDetailActivity.class);
				Bundle bundle = new Bundle();
				// Subtracts one for the owner header: tapping position 1 opens memberLists index
				// 0.
				bundle.putInt("user_id",
						Integer.parseInt(model.memberLists.get(position - 1).id));
				bundle.putString("hx_num", model.memberLists.get(position - 1).hxNum);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
					intent = new Intent(CheckGroupMemberActivity.this,
							FriendDetailActivity.class);
					Bundle bundle = new Bundle();
					// No header is added to searchListView here, so the click position indexes
					// mLocalMemberLists directly.
					bundle.putInt("user_id",
							Integer.parseInt(mLocalMemberLists.get(position).id));
					bundle.putString("hx_num", mLocalMemberLists.get(position).hxNum);
					intent.putExtras(bundle);
					startActivity(intent);
			}
		});
		etSearchMembersText.addTextChangedListener(new TextWatcher() {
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
				// startsWith with an empty input is true for every non-null nickname, so clearing
				// the box lists all members again.
				String inputText = etSearchMembersText.getText().toString()
						.trim();

				mLocalMemberLists.clear();
				for (MEMBER_LIST member : GroupModel.memberLists) {
					// 按照输入内容前面文字来搜索 (startWith:根据首输入文字进行过滤)
					try {
						if (member.nickName.startsWith(inputText)) {
							mLocalMemberLists.add(member);
						}
					} catch (NullPointerException e) {
						System.out.println();
					}

				}
				// With no match the search list is hidden, and no adapter is created.
				if (mLocalMemberLists.size() != 0) {
					searchListView.setVisibility(View.VISIBLE);
					// The results keep the sorted order of memberLists, so title rows can be
					// inserted into them the same way as for the main list.
					reconstructContactList(mLocalMemberLists);
					searchListView.setMemberSearchResultList(mLocalMemberLists);
					adapter = new CheckGroupMemberAdapter(
							CheckGroupMemberActivity.this,
							R.layout.item_check_group_member,
							mLocalMemberLists, handler);
					
					searchListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					searchListView.setVisibility(View.GONE);
				}

			}

		});

	}

	@Override
	public void onClick(View v) {

		// All four search controls open the search mode in the same way: the search list is shown,
		// and the main list and search hints are hidden.
		switch (v.getId()) {
		case R.id.iv_search_friend:
			searchListView.setVisibility(View.VISIBLE);
			checkGroupMember.setVisibility(View.GONE);
			searchFriendText.setVisibility(View.GONE);
			searchImageView.setVisibility(View.GONE);
			break;
		case R.id.rl_members_search:
			searchListView.setVisibility(View.VISIBLE);
			checkGroupMember.setVisibility(View.GONE);
			searchFriendText.setVisibility(View.GONE);
			searchImageView.setVisibility(View.GONE);
			break;
		case R.id.et_search_members_text:
			searchListView.setVisibility(View.VISIBLE);
			checkGroupMember.setVisibility(View.GONE);
			searchFriendText.setVisibility(View.GONE);
			searchImageView.setVisibility(View.GONE);
			break;
		case R.id.tv_search_members:
			searchListView.setVisibility(View.VISIBLE);
			checkGroupMember.setVisibility(View.GONE);
			searchFriendText.setVisibility(View.GONE);
			searchImageView.setVisibility(View.GONE);
			break;
		case R.id.ll_back_btn:
			finish();
			break;
		case R.id.iv_return_myself: // 返回按钮
							// Returns RESULT_CANCELED together with the intent that launched this
							// screen.
							intent = getIntent();
							setResult(RESULT_CANCELED, intent);
							this.finish();
			break;
		case R.id.rl_lord_item:
			intent = new Intent(this, FriendDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("user_id", Integer.parseInt(model.groupuser.id));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	/** 重新构造聊天列表 (成员列表) */
	public void reconstructContactList(List<MEMBER_LIST> mcontactList) {
		for (int i = 0; i < mcontactList.size(); i++) {
			if (i == 0
					|| (mcontactList.get(i).nameTitle != null && !mcontactList
							.get(i).nameTitle
							.equals(mcontactList.get(i - 1).nameTitle))) { // 如果首字母发生变化
				if (!mcontactList.get(i).hasTitle
						&& !TextUtils.isEmpty(mcontactList.get(i).nameTitle)) {
					MEMBER_LIST titleItem = new MEMBER_LIST();
					titleItem.nameTitle = mcontactList.get(i).nameTitle;
					titleItem.hasTitle = true;
					// The new row has hasTitle set, so the check above skips it on later passes
					// and no initial gets a second title.
					mcontactList.add(i, titleItem);
					reconstructContactList(mcontactList);
				}
			}
		}

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Member-list reply: fills the owner header, sorts by initial, inserts title rows and
		// replaces the main list's adapter.
		if (url.endsWith(ProtocolConst.GET_USER_LIST)) {
			groupuser = model.groupuser;
			groupMasterName.setText(groupuser.nickName);
			header.setVisibility(View.VISIBLE);
			header.setText("班主任");
			ImageLoader.getInstance().displayImage(groupuser.pic,
					groupMasterHeadImage, option);
			mcontactList = model.memberLists;
			// Sorting puts equal initials next to each other, which reconstructContactList needs
			// to produce a single title per initial.
			Collections.sort(mcontactList, new Comparator<MEMBER_LIST>() {
				@Override
				public int compare(MEMBER_LIST lhs, MEMBER_LIST rhs) {
					return lhs.nameTitle.compareTo(rhs.nameTitle); // 按照首字母排序
				}
			});
			reconstructContactList(mcontactList);
			checkGroupMember.setMemberList(mcontactList);
			adapter = new CheckGroupMemberAdapter(this,
					R.layout.item_check_group_member, mcontactList, handler);
			checkGroupMember.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		}
		// Delete reply: asks for the list again and rebinds model.memberLists right away. The
		// following GET_USER_LIST reply rebuilds the adapter once more.
		if (url.endsWith(ProtocolConst.GROUP_DELUSER)) {
			model.getUserList(Integer.parseInt(group_id)); // 刷新
			adapter = new CheckGroupMemberAdapter(this,
					R.layout.item_check_group_member, model.memberLists,
					handler);
			checkGroupMember.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	

}
