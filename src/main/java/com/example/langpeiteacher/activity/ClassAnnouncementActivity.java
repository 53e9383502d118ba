/*
 * Shows a group's announcements in a paged XListView fed by GetClassImageModel, with
 * pull-to-refresh, load-more and an empty-page view. onRefresh always requests page 1 and resets
 * the counter i. onLoadMore requests page i + 2, and every load-more reply increments i.
 * OnMessageResponse rebuilds the adapter from the model's list and turns load-more off at the end
 * of the data. A broadcast receiver registered in onCreate reloads the cached circle messages into
 * the shared static messagesList.
 */
package com.example.langpeiteacher.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.ClassAnnouncementAdapter;
import com.example.langpeiteacher.model.GetClassImageModel;
import com.example.langpeiteacher.model.SendCommentModel;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.FRIEND_CIRCLE_MESSAGE;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.STATUS;
import com.example.langpeiteacher.utils.ACache;
import com.example.langpeiteacher.utils.Utility;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 班级公告列表 */
public class ClassAnnouncementActivity extends Activity implements
		BusinessResponse, XListView.IXListViewListener, View.OnClickListener {

	private LinearLayout backBtn;
	private TextView titleText, addAnnouncemnt;
	private XListView classImageList, friendCircleListView;
	/**
	 * Static, so it is shared by every instance and outlives this activity. getMsg clears it and
	 * refills it.
	 */
	public static ArrayList<FRIEND_CIRCLE_MESSAGE> messagesList = new ArrayList<FRIEND_CIRCLE_MESSAGE>();
	private GetClassImageModel model;
	private ClassAnnouncementAdapter adapter;
	private LinearLayout nullPage;
	private String groupId, type;
	private UserModel loginModel;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Counts the load-more pages received. It is reset to 0 on every refresh, and onLoadMore
	 * requests page i + 2.
	 */
	private int i = 0;
	private String message;
	/**
	 * True while the pending request came from a refresh, false while it came from onLoadMore.
	 * OnMessageResponse uses it to decide whether to advance i.
	 */
	private boolean isPullToRefresh = true;
	/**
	 * Page requested by the last onLoadMore. An empty reply shows the empty page only while this
	 * is 1.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_announcement_image);
		initView();
		setListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshFriend");
		this.registerReceiver(mRefreshBroadcastReceiver, intentFilter);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = this.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			int statusBarHeight = Utility.getStatusBarHeight(this);
			RelativeLayout rl_title = (RelativeLayout)findViewById(R.id.rl_title);
			rl_title.setPadding(0, statusBarHeight, 0, 0);
		}

	}

	/**
	 * The "action.refreshFriend" broadcast makes the screen reload the cached messages.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("action.refreshFriend")) {
				getMsg();
			}
		}
	};

	/**
	 * Reads a number n from the cache key "msg" + the chat user name and treats keys "0msg…" to
	 * "nmsg…" as n + 1 stored messages. If that key is absent, nothing changes.
	 */
	public void getMsg() {
		String hxId = LangPeiApp.getInstance().getUserName();
		ACache mCache = ACache.get(this);
		if (mCache.getAsString("msg" + hxId) != null) {
			int nunber = Integer.parseInt(mCache.getAsString("msg" + hxId)); // 取出条数
			int noRead = 0;
			if (mCache.getAsString("msg" + hxId) != null) {
				for (int i = 0; i < nunber + 1; i++) {
					FRIEND_CIRCLE_MESSAGE friend_circle_message = (FRIEND_CIRCLE_MESSAGE) mCache
							.getAsObject(i + "msg" + hxId);
					if (friend_circle_message != null
							&& !friend_circle_message.getHasRed()) {
						noRead++;
					}
				}
				messagesList.clear();
				// Fills the list newest first. For n = 2 it reads keys 2, 1 and 0 in that order. A
				// missing entry is added as null.
				for (int i = nunber + 1; i > 0; i--) {
					FRIEND_CIRCLE_MESSAGE friend_circle_message = (FRIEND_CIRCLE_MESSAGE) mCache
							.getAsObject(i - 1 + "msg" + hxId);
					messagesList.add(friend_circle_message);
				}
			}
		}
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText("公告");
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		addAnnouncemnt = (TextView) findViewById(R.id.tv_my);
		addAnnouncemnt.setText("新建");

		nullPage = (LinearLayout) findViewById(R.id.ll_core_null);

		addAnnouncemnt.setVisibility(View.VISIBLE);
		classImageList = (XListView) findViewById(R.id.lv_class_image_list);
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.mipmap.pic_main_bg);
		iv.setMinimumHeight(500);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setMinimumWidth(-1);
		groupId = getIntent().getStringExtra("groupId");
		type = getIntent().getStringExtra("type");
		sp = getSharedPreferences("session", MODE_PRIVATE);

		// Both pull directions are enabled. Their callbacks are onRefresh and onLoadMore, which
		// receive the id 0 given here.
		classImageList.setPullRefreshEnable(true);
		classImageList.setPullLoadEnable(true);
		classImageList.setXListViewListener(this, 0);
		classImageList.setRefreshTime();

		model = new GetClassImageModel(this);
		// Initial request for page 1 of the group's announcements.
		model.getClassImageAndAnnouncement("1", "2", groupId);
		model.addResponseListener(this);

		classImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Intent announcemtnDetailIntent = new Intent(
						ClassAnnouncementActivity.this,
						ClassAnnouncementDetailActivity.class);
				announcemtnDetailIntent.putExtra("classContentId",
						model.classImageAndAnnouncementsList.get(position - 1).classContentId);
				announcemtnDetailIntent.putExtra("groupId", groupId);
				startActivity(announcemtnDetailIntent);
			}
		});

	}

	private void setListener() {
		addAnnouncemnt.setOnClickListener(this);
		backBtn.setOnClickListener(this); // 返回按钮监听

	}

	/**
	 * Runs on each return to the screen, for example after creating an announcement, so page 1 is
	 * reloaded and paging starts over.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isPullToRefresh = true;
		i = 0;
		onRefresh(1);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered. The exception is caught and
		// printed so onDestroy completes.
		try {
		unregisterReceiver(mRefreshBroadcastReceiver);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.send:
			// Only creates the model and registers this activity for its replies; no request is
			// sent here.
			SendCommentModel commentModel = new SendCommentModel(this);
			commentModel.addResponseListener(this);
			break;
		case R.id.iv_camera:
			Intent intent = new Intent(this, AddNewTrendActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_all_trends:
			Intent allTrends = new Intent(this, AddClassImageActivity.class);
			allTrends.putExtra("groupId", groupId);
			allTrends.putExtra("type", type);
			startActivity(allTrends);
			break;
		case R.id.ll_back_btn:
			finish();
			break;
		case R.id.tv_my:
			// Opens the editor in create mode for this group.
			Intent createAnnouncement = new Intent(this,
					CreateNewAnnouncementActivity.class);
			createAnnouncement.putExtra("groupId", groupId);
			createAnnouncement.putExtra("editOrCreate", "create");
			startActivity(createAnnouncement);
			break;

		default:
			break;

		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS.fromJson(jo.optJSONObject("status"));
		if (url.endsWith(ProtocolConst.SEND_COMMENT)) {
			i = 0;
			isPullToRefresh = true;
		}
		if (url.endsWith(ProtocolConst.GET_CLASS_IMAGE_OR_ANNOUNCEMENT)) {
			classImageList.stopRefresh();
			classImageList.setRefreshTime();
			classImageList.stopLoadMore();
			// An empty reply shows the empty-page view only while currentPage is 1.
			if (model.classImageAndAnnouncementsList.size() == 0
					&& currentPage == 1) {
				nullPage.setVisibility(View.VISIBLE);
				classImageList.setVisibility(View.GONE);
			} else {
				classImageList.setVisibility(View.VISIBLE);
				nullPage.setVisibility(View.GONE);

				// A new adapter is built from the model's list on every reply, whether it came
				// from a refresh or a load-more.
				adapter = new ClassAnnouncementAdapter(this,
						model.classImageAndAnnouncementsList, model);
				classImageList.setAdapter(adapter);
				classImageList.setPullLoadEnable(true);
				// Fewer than 5 items, or hasNext equal to 0, means there is no next page, so
				// load-more is turned off and a toast reports that everything is loaded.
				if (model.classImageAndAnnouncementsList.size() < 5
						|| model.pagination.hasNext == 0) {
					classImageList.setPullLoadEnable(false);
					Toast.makeText(this, "已加载全部", Toast.LENGTH_SHORT).show();
				}
				// Every load-more page received advances the counter, and a refresh resets it.
				if (isPullToRefresh == false) {
					i++;
				}
			}

		}
		// After a delete's reply page 1 is loaded again, without the deleted announcement.
		if (url.endsWith(ProtocolConst.DELET_CLASS_IMAGE)) {
			onRefresh(1);
		}
		if (url.endsWith(ProtocolConst.LOGIN)) {
			// After a successful re-login, onResume resets paging and requests page 1 again.
			onResume(); // 重新登陆成功,重新请求数据
		}
	}

	@Override
	public void onRefresh(int id) {
		// Always requests page 1 and resets paging, so the next load-more asks for page 2.
		model.getClassImageAndAnnouncement("1", "2", groupId);
		isPullToRefresh = true;
		i = 0;

	}

	@Override
	public void onLoadMore(int id) {
		// i counts the load-more pages received, so the next page is i + 2. After a refresh (i =
		// 0) it asks for page 2, and once that page arrives (i = 1) it asks for page 3.
		currentPage = i + 2;
		model.getClassImageAndAnnouncement(currentPage + "", "2", groupId);
		isPullToRefresh = false;

	}

}
