/*
 * Shows one user's own friend-circle posts as a pull-down refresh, pull-up load-more list and lets
 * the viewer reply to a comment. The user id comes from the launching intent. onResume, pull-down
 * refresh, a sent reply and handler message 1 all reload page 1, while onLoadMore asks for the
 * next page. Each list response arrives in OnMessageResponse, which rebuilds the adapter and
 * updates the empty view and paging state. The adapter talks back through the handler to open or
 * hide the reply panel, and a 302 status triggers a re-login followed by a fresh page-1 request.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.FriendCircleAdapter;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.model.CheckFriendSaySayModel;
import com.example.langpeiteacher.model.GetFriendsDynamicModel;
import com.example.langpeiteacher.model.SendCommentModel;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.FRIEND_CIRCLE_MESSAGE;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.STATUS;
import com.example.langpeiteacher.protocol.USERINFO;
import com.example.langpeiteacher.utils.Utility;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyselfDynamic
 * @Description: 朋友圈个人动态界面
 */
public class MyselfDynamic extends BaseActivity implements BusinessResponse, XListView.IXListViewListener, View.OnClickListener {

	private TextView titleText;
	public static ArrayList<FRIEND_CIRCLE_MESSAGE> messagesList = new ArrayList<FRIEND_CIRCLE_MESSAGE>();

	private FriendCircleAdapter friendCircleAdapter;

	private GetFriendsDynamicModel model;
	private XListView friendCircleListView;
	private int userId;
	private ImageView addTrendImg;
	private ImageView allTrendImg;
	private TextView newMessage;
	private Intent intent;

	private RelativeLayout pinlun_layout;
	private EditText sendMessage;
	private Button send;
	/**
	 * Reply target set by the handler's default case; onClick reads it as text with at least one
	 * "/".
	 */
	private String message;
	private SharedPreferences sp;
	private LinearLayout backBtn;
	private UserModel loginModel;
	private UserModel userModel;
	private SharedPreferences.Editor editor;
	private LinearLayout nullPage;
	private AddressBookModel addressBookModel;
	private CheckFriendSaySayModel checkFriendSaySaymodel;
	private USERINFO userInfo;
	/**
	 * Counts extra pages loaded since the last page-1 request. onLoadMore derives the requested
	 * page from it, and the response handler increments it once that page arrives.
	 */
	private int pageIndex = 0;
	/**
	 * True while the pending list request is for page 1, false for a load-more. The response
	 * handler only advances pageIndex and scrolls when it is false.
	 */
	private boolean isPullToRefresh = true;
	private String type = "";
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_dynamic);

		initView();

		setListener();
		// Above API 18 the status and navigation bars become translucent, so the title bar is
		// padded down by the status bar height to keep it clear of the status bar.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			int statusBarHeight = Utility.getStatusBarHeight(MyselfDynamic.this);
			RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
			rl_title.setPadding(0,statusBarHeight,0,0);
		}

	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {

		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText(R.string.history_dynamic);
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		newMessage = (TextView) findViewById(R.id.tv_new_message);
		allTrendImg = (ImageView) findViewById(R.id.iv_all_trends);
		addTrendImg = (ImageView) findViewById(R.id.iv_camera);
		friendCircleListView = (XListView) findViewById(R.id.list_friend_circle);
		pinlun_layout = (RelativeLayout) findViewById(R.id.pinlun_layout);
		sendMessage = (EditText) findViewById(R.id.sendmessage);
		send = (Button) findViewById(R.id.send);
		sp = getSharedPreferences("session", MODE_PRIVATE);
		nullPage = (LinearLayout) findViewById(R.id.ll_core_null);
		friendCircleListView.setPullRefreshEnable(true);
		friendCircleListView.setPullLoadEnable(true);
		friendCircleListView.setXListViewListener(this, 0);
		friendCircleListView.setRefreshTime();
		model = new GetFriendsDynamicModel(this);
		model.addResponseListener(this);
		addressBookModel = new AddressBookModel(this);
		addressBookModel.addResponseListener(this);
		userModel = new UserModel(this);
		userModel.addResponseListener(this);
		checkFriendSaySaymodel = new CheckFriendSaySayModel(this);
		checkFriendSaySaymodel.addResponseListener(this);
		intent = getIntent();
		// Without a "user_id" extra this is 0, and that 0 is still sent as the user id in every
		// list request.
		userId = intent.getIntExtra("user_id", 0);
	}

	/**
	 * 设置所以控件的监听器
	 * 
	 */
	private void setListener() {

		backBtn.setOnClickListener(this);
		newMessage.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	/**
	 * 获取服务器响应的数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		isPullToRefresh = true;
		// Each time the screen becomes visible, page 1 is fetched again and the paging state is
		// reset.
		checkFriendSaySaymodel.checkFriendSaySay("" + userId, "1");
		pageIndex = 0;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 实现点击发送回复的监听事件
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// 发表评论
		case R.id.send:
			SendCommentModel commentModel = new SendCommentModel(this);
			commentModel.addResponseListener(this);
			// The reply target is split on "/": the text before the first slash and the second
			// field become the two ids, so "12/34/x" yields 12 and 34.
			commentModel.sendComment(sendMessage.getText().toString(), Integer.valueOf(message.substring(0, message.indexOf("/"))), Integer.valueOf(message
					.split("/")[1]));
			break;
		case R.id.ll_back_btn:
			this.finish();
			break;
		default:
			break;
		}
	}

	// 获取服务器响应后的响应事件
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS responseStatus = STATUS.fromJson(jo.optJSONObject("status"));
		// After a reply is sent, the input is cleared, the panel is hidden and page 1 is reloaded
		// so the new comment appears.
		if (url.endsWith(ProtocolConst.SEND_COMMENT)) {

			sendMessage.setText("");
			pinlun_layout.setVisibility(View.GONE);
			checkFriendSaySaymodel.checkFriendSaySay("" + userId, "1");
			pageIndex = 0;
			isPullToRefresh = true;
		}

		if (url.endsWith(ProtocolConst.CHECK_FRIEND_SAY_SAY)) {
			sendMessage.setText("");
			friendCircleListView.stopRefresh();
			friendCircleListView.setRefreshTime();
			friendCircleListView.stopLoadMore();
			if (checkFriendSaySaymodel.list.size() > 0) {
				nullPage.setVisibility(View.GONE);
			}
			friendCircleAdapter = new FriendCircleAdapter(this, type, checkFriendSaySaymodel.list, handler, true);
			friendCircleListView.setAdapter(friendCircleAdapter);
			friendCircleListView.setPullLoadEnable(true);
			// Fewer than 5 items or a hasNext of 0 means nothing more can be fetched, so pull-up
			// loading is switched off and a toast reports that everything is loaded.
			if (checkFriendSaySaymodel.list.size() < 5 || checkFriendSaySaymodel.pagination.hasNext == 0) {
				friendCircleListView.setPullLoadEnable(false);
				Toast.makeText(MyselfDynamic.this, "已加载全部", Toast.LENGTH_SHORT).show();
			}
			// Only after a load-more: the first extra page moves pageIndex from 0 to 1 and scrolls
			// to position 5, the next one to position 10.
			if (!isPullToRefresh) {// 上拉
				pageIndex++;
				friendCircleListView.setSelection(pageIndex * 5);
			}

		}
		// On a 302 for the list request, credentials are read from the "login" preferences. If
		// either is missing the login screen opens; otherwise a fresh UserModel logs in silently.
		if (url.endsWith(ProtocolConst.CHECK_FRIEND_SAY_SAY) && responseStatus.code.equals("302")) {
			sp = getSharedPreferences("login", MODE_PRIVATE);
			editor = sp.edit();
			if (sp.getString("phone", "").equals("") || sp.getString("password", "").equals("")) {
				Intent intent = new Intent(MyselfDynamic.this, LoginActivity.class);
				startActivity(intent);
			} else {
				loginModel = new UserModel(MyselfDynamic.this);
				loginModel.addResponseListener(MyselfDynamic.this);
				loginModel.login(sp.getString("phone", ""), sp.getString("password", ""));
			}
		}
		// A successful login re-runs onResume, which requests page 1 again.
		if (url.endsWith(ProtocolConst.LOGIN) && responseStatus.code.equals("200")) {
			onResume();
		}
	}

	/**
	 * Adapter callbacks: what 1 reloads page 1, what 3 hides the reply panel, and any other value
	 * carries the reply target in obj and opens the panel.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				isPullToRefresh = true;
				checkFriendSaySaymodel.checkFriendSaySay("" + userId, "1");
				pageIndex = 0;
				break;
			case 3:
				pinlun_layout.setVisibility(View.GONE);
				break;
			default:
				// A tapped comment hands on "senderId/msgId/...", which the send button replies to.
				message = (String) msg.obj;
				pinlun_layout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public void onRefresh(int id) {
		checkFriendSaySaymodel.checkFriendSaySay("" + userId, "1");
		isPullToRefresh = true;
		pageIndex = 0;
	}

	@Override
	public void onLoadMore(int id) {

		// Pages start at 1 and page 1 is already shown, so pageIndex 0 requests page 2 and
		// pageIndex 1 requests page 3.
		currentPage = pageIndex + 2;
		checkFriendSaySaymodel.checkFriendSaySay("" + userId, "" + currentPage);
		isPullToRefresh = false;
	}

}
