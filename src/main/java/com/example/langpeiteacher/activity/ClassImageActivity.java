/*
 * Shows a paged, pull-to-refresh list of one group's class pictures, fetched through
 * GetClassImageModel. initView, onRefresh and each delete reply request page 1, while onLoadMore
 * requests the page after those already loaded. Every list reply builds a new ClassImageAdapter
 * over model.classImageAndAnnouncementsList. The fields i and isPullToRefresh together track
 * paging across requests and replies. Separately, getMsg refills the static messagesList from
 * ACache on every resume and on each "action.refreshFriend" broadcast. The receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.example.langpeiteacher.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.ClassImageAdapter;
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
import com.external.maxwin.view.XListView.IXListViewListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassImageActivity extends Activity implements BusinessResponse,
		IXListViewListener, OnClickListener {

	private LinearLayout backBtn;

	private ImageView addImageBtn;

	private XListView classImageList;

	private ClassImageAdapter adapter;

	private XListView friendCircleListView;

	private SharedPreferences sp;

	private Editor editor;

	private String groupId;

	/**
	 * Number of pages received beyond page 1. It is reset to 0 by onResume, onRefresh and a
	 * comment reply, and it grows only when a list reply arrives after a load-more request.
	 */
	private int i = 0;

	private UserModel loginModel;

	private String message;

	private TextView titleText;

	private String type;

	private GetClassImageModel model;

	/**
	 * Static, so the same list is shared by every instance of this activity and by any class that
	 * reads it; getMsg clears and refills it.
	 */
	public static ArrayList<FRIEND_CIRCLE_MESSAGE> messagesList = new ArrayList<FRIEND_CIRCLE_MESSAGE>();
	/**
	 * True after a page-1 request and false after onLoadMore; a list reply uses it to decide
	 * whether to advance i.
	 */
	private boolean isPullToRefresh = true;

	/**
	 * Page last asked for by onLoadMore; an empty reply shows the empty view only while this is 1.
	 */
	private int currentPage = 1;

	private LinearLayout nullPage;

	/**
	 * Lets another screen trigger a reload of the cached messages while this activity is alive, by
	 * sending the "action.refreshFriend" broadcast.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.refreshFriend")) {
				getMsg();

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_class_image);
		initView();
		setListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshFriend");
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
			Window window = this.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			RelativeLayout rl_title = (RelativeLayout) this.findViewById(R.id.rl_title);
			rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	// Reloads the cached circle messages into messagesList, newest first
	public void getMsg() {
		String hxId = LangPeiApp.getInstance().getUserName();
		ACache mCache = ACache.get(this);
		int i;
		int noRead = 0;
		int nunber = 0;

		// The value under "msg" + hxId is read as the last message index. Messages are stored
		// under keys "0msg" + hxId up to nunber + "msg" + hxId, so a value of "2" means three
		// keys: 0, 1 and 2. A non-numeric value makes parseInt throw NumberFormatException.
		if (mCache.getAsString("msg" + hxId) != null) {
			nunber = Integer.parseInt(mCache.getAsString("msg" + hxId));
		}

		if (mCache.getAsString("msg" + hxId) == null) {

		} else {
			// Counts the cached messages whose getHasRed() is false, skipping indexes with no
			// object.
			for (i = 0; i < nunber + 1; i++) {
				FRIEND_CIRCLE_MESSAGE mMessage = (FRIEND_CIRCLE_MESSAGE) mCache
						.getAsObject(i + "msg" + hxId);
				if (mMessage != null) {
					if (!mMessage.getHasRed()) {
						noRead++;
					}
				}

			}
			messagesList.clear();
			// Walks from nunber + 1 down to 1 and reads index i - 1, so the highest index comes
			// first. With nunber 2, it reads 2, 1, 0. Unlike the count loop, missing entries are
			// added as null.
			for (i = nunber + 1; i > 0; i--) {

				FRIEND_CIRCLE_MESSAGE mMessage = (FRIEND_CIRCLE_MESSAGE) mCache
						.getAsObject((i - 1) + "msg" + hxId);
				messagesList.add(mMessage);
			}
		}
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText("图片");
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		nullPage = (LinearLayout) findViewById(R.id.ll_core_null);
		addImageBtn = (ImageView) findViewById(R.id.iv_all_trends);
		addImageBtn.setVisibility(View.VISIBLE);
		classImageList = (XListView) findViewById(R.id.lv_class_image_list);
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.mipmap.pic_main_bg);
		imageView.setMinimumHeight(500);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setMinimumWidth(ListView.LayoutParams.FILL_PARENT);

		groupId = getIntent().getStringExtra("groupId");
		type = getIntent().getStringExtra("type");
		sp = getSharedPreferences("session", MODE_PRIVATE);
		classImageList.setPullRefreshEnable(true);
		classImageList.setPullLoadEnable(true);
		// Pull-down calls onRefresh and reaching the bottom calls onLoadMore, both with id 0.
		classImageList.setXListViewListener(this, 0);
		classImageList.setRefreshTime();
		model = new GetClassImageModel(this);
		// Page numbers are sent as strings. This first request fills the list before any pull
		// gesture.
		model.getClassImageAndAnnouncement("1", type, groupId);
		model.addResponseListener(this);

	}

	private void setListener() {
		addImageBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here makes the next list reply count as page 1, even if a load-more was
		// pending when the screen was left.
		isPullToRefresh = true;
		i = 0;
		getMsg();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; catching it keeps onDestroy from crashing.
		try {
			unregisterReceiver(mRefreshBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			SendCommentModel commentModel = new SendCommentModel(this);
			commentModel.addResponseListener(this);
			break;
		case R.id.iv_camera:
			Intent intent = new Intent(this, AddNewTrendActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_all_trends:
			Intent intent2 = new Intent(this, AddClassImageActivity.class);
			// groupId and type are forwarded so the add screen works on the same group and content
			// type as this list.
			intent2.putExtra("groupId", groupId);
			intent2.putExtra("type", type);
			startActivity(intent2);
			break;
		case R.id.ll_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS.fromJson(jo.optJSONObject("status"));
		// After a comment reply, paging is reset so the next list reply is treated as page 1.
		if(url.endsWith(ProtocolConst.SEND_COMMENT)){
			i = 0;
			isPullToRefresh = true;
		}
		if(url.endsWith(ProtocolConst.GET_CLASS_IMAGE_OR_ANNOUNCEMENT)){
			// Both spinners are stopped, because the reply may answer either a pull-down or a
			// load-more.
			classImageList.stopRefresh();
			classImageList.setRefreshTime();
			classImageList.stopLoadMore();
			// An empty first page swaps the list for nullPage; an empty later page leaves the list
			// visible.
			if (model.classImageAndAnnouncementsList.size() == 0 || model.classImageAndAnnouncementsList == null) {
				if (currentPage == 1) {
					nullPage.setVisibility(View.VISIBLE);
					classImageList.setVisibility(View.GONE);
				}
			}
			adapter = new ClassImageAdapter(this, model.classImageAndAnnouncementsList, model);
			classImageList.setAdapter(adapter);
			classImageList.setPullLoadEnable(true);
			// Only load-more replies advance i. Starting from 0, the first onLoadMore asks for
			// page 2 and its reply sets i to 1, so the next asks for page 3.
			if (!isPullToRefresh) {
				i += 1;
			}
		}
		// After a delete's reply page 1 is loaded again, without the deleted picture.
		if (url.endsWith(ProtocolConst.DELET_CLASS_IMAGE)) {
			onRefresh(0);
		}
		// After a login reply, onResume is called directly to reset paging and reload the cached
		// messages.
		if (url.endsWith(ProtocolConst.LOGIN)) {
			onResume();
		}
	}

	@Override
	public void onRefresh(int id) {
		model.getClassImageAndAnnouncement("1", type, groupId);
		isPullToRefresh = true;
		i = 0;
	}

	@Override
	public void onLoadMore(int id) {
		// With i = 2 (two extra pages received), this requests page 4.
		currentPage = i + 2;
		model.getClassImageAndAnnouncement(currentPage + "", type, groupId);
		isPullToRefresh = false;
	}

}
