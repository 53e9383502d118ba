/*
 * Shows the friend-circle posts that mention the current user, with pull-to-refresh and load-more,
 * and lets the user reply to a post from a comment bar at the bottom. Every list request goes
 * through checkFriendSaySaymodel.aboutMe with a page number. Every server reply comes back to
 * OnMessageResponse, which rebuilds the adapter from that model's list. pageIndex and
 * isPullToRefresh are set next to each request and read when a reply arrives. The handler is
 * passed to the adapter; a message whose what is neither 1 nor 3 carries the reply target in obj,
 * which is kept in message and parsed when Send is pressed.
 */
package com.example.langpeiteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.example.langpeiteacher.adpter.MentionedAdpter;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.model.CheckFriendSaySayModel;
import com.example.langpeiteacher.model.GetFriendsDynamicModel;
import com.example.langpeiteacher.model.SendCommentModel;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.FRIEND_CIRCLE_MESSAGE;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.STATUS;
import com.example.langpeiteacher.protocol.USERINFO;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提到我的
 * 
 */
public class MentionedMeAcitivity extends BaseActivity implements BusinessResponse,XListView.IXListViewListener,
View.OnClickListener{	//提到我的activity
	
	private TextView titleText;	//标题
	private XListView friendCircleListView;	//提到我的列表
	private GetFriendsDynamicModel model;	//获取朋友圈动态model
	private UserModel loginModel;	//用户登录信息model
	/**
	 * Counts load-more pages added since the last page-1 request; every page-1 request resets it
	 * to 0, and only a load-more reply increments it.
	 */
	private int pageIndex = 0;	//标志位,用来表示刷新、加载更多操作
	/**
	 * True after every page-1 request and false after onLoadMore, so OnMessageResponse can tell
	 * the two kinds of reply apart.
	 */
	private boolean isPullToRefresh = true;	//用来判断刷新还是更多
	private int userId;	//用户ID
	private LinearLayout backBtn;	//返回按钮
	private AddressBookModel addressBookModel;	//通讯录信息model
	private SharedPreferences sp;	
	private SharedPreferences.Editor editor;
	private LinearLayout nullPage;	//空白页
	/**
	 * Handed unchanged to MentionedAdpter; nothing here assigns it after the empty initial value.
	 */
	private String type = "";
	private UserModel userModel;	//用户信息model
	private USERINFO userInfo;	//用户信息对象
	private ImageView addTrendImg;	//添加朋友圈动态按钮
	private ImageView allTrendImg;	
	private TextView newMessage;	//最新消息按钮
	private CheckFriendSaySayModel checkFriendSaySaymodel;  //提到我的的Model
	public static ArrayList<FRIEND_CIRCLE_MESSAGE> messagesList = new ArrayList<FRIEND_CIRCLE_MESSAGE>();
	private int currentPage = 1;	//当前页
    private RelativeLayout pinlun_layout;	//评论布局
 	private Intent intent;
 	private MentionedAdpter friendCircleAdapter;	//自定义适配器
 	private EditText sendMessage;	//发送消息编辑框
 	private Button send;	//发送消息按钮
 	/**
 	 * Set from msg.obj in the handler's default branch, then split in onClick into the two IDs
 	 * passed to sendComment.
 	 */
 	private String message ;	//要回复的内容
 	/**
 	 * Built on the main thread as a field, so it runs there. Value 1 refetches friend dynamics, 3
 	 * hides the comment bar, and any other value opens the bar for a reply.
 	 */
 	public Handler handler = new Handler(){	
 		@Override
 		public void handleMessage(Message msg) {
 			switch(msg.what){ 
 			case 1:
 				// A fresh model is built and registered so that its reply also reaches
 				// OnMessageResponse.
 				model = new GetFriendsDynamicModel(MentionedMeAcitivity.this);
 				model.addResponseListener(MentionedMeAcitivity.this);
 				model.getFriendsDynamic("1");
 				break;
 			case 3:	//评论输入框发送消息后让评论布局消失
 				pinlun_layout.setVisibility(View.GONE);
 				break;
 			default:	//回复评论
 				message = (String) msg.obj;
 				Log.i("message----------", message);
 				pinlun_layout.setVisibility(View.VISIBLE);
 				sendMessage.requestFocus();
 				//编辑的时候弹出软键盘
 				InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
 				
 				// Example: a 1920 px root and a 120 px field give 1800, which is over 100, so the
 				// bar stays visible and the keyboard is requested. Only a field almost as tall as
 				// the root view takes the hide path.
 				int viewHeight = sendMessage.getHeight();	//输入框的高度
 				int rootHeight = sendMessage.getRootView().getHeight();	//根视图的高度
 				//根视图与输入框的高度差大于100时显示评论布局并弹出软键盘，否则隐藏
 				if(rootHeight - viewHeight > 100){
 					pinlun_layout.setVisibility(View.VISIBLE);
 					manager.showSoftInput(sendMessage, InputMethodManager.SHOW_IMPLICIT);//弹出软键盘
 				}else{
 					pinlun_layout.setVisibility(View.GONE);
 					manager.hideSoftInputFromWindow(sendMessage.getWindowToken(), 0);//隐藏软键盘
 				}
 				break;
 			}
 		};
 	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_dynamic);
		initView();
		setListener();
	}

	/**
	 * @Title: initView
	 * @Description: 初始化界面
	 */
	private void initView() {
		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText(R.string.mentioned_my);
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		newMessage = (TextView) findViewById(R.id.tv_new_message);
		allTrendImg = (ImageView) findViewById(R.id.iv_all_trends);
		addTrendImg = (ImageView) findViewById(R.id.iv_camera);
		friendCircleListView = (XListView) findViewById(R.id.list_friend_circle);
		pinlun_layout = (RelativeLayout) findViewById(R.id.pinlun_layout);
		nullPage = (LinearLayout) findViewById(R.id.ll_core_null);
		sendMessage = (EditText) findViewById(R.id.sendmessage);
		send = (Button) findViewById(R.id.send);
		// sp starts on the "session" preferences; a 302 reply later points it at the "login" file.
		sp = getSharedPreferences("session", MODE_PRIVATE);
		friendCircleListView.setPullRefreshEnable(true);
		friendCircleListView.setPullLoadEnable(true);
		friendCircleListView.setXListViewListener(this, 0);
		friendCircleListView.setRefreshTime();
		// Only checkFriendSaySaymodel fetches the mentions list; the other models are registered
		// so that their replies also land in OnMessageResponse.
		model = new GetFriendsDynamicModel(this);
		model.addResponseListener(this);
		addressBookModel = new AddressBookModel(this);
		addressBookModel.addResponseListener(this);
		userModel = new UserModel(this);
		userModel.addResponseListener(this);
		checkFriendSaySaymodel = new CheckFriendSaySayModel(this);
		checkFriendSaySaymodel.addResponseListener(this);
		intent = getIntent();
		// userId is 0 when the intent has no user_id extra.
		userId = intent.getIntExtra("user_id", 0);
	}

	/**
	 * @Title: setListener
	 * @Description: 设置监听器
	 */
	private void setListener() {
		backBtn.setOnClickListener(this);
		newMessage.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	/**
	 * @Title: onResume
	 * @Description: 重新获取提到我的第一页
	 */
	public void onResume() {
		// Runs on every return to this screen and after a successful re-login, and each time the
		// list starts again from page 1.
		super.onResume();
		isPullToRefresh = true;
		checkFriendSaySaymodel.aboutMe("1");
		pageIndex = 0;
	}
	
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.send:		//点击回复评论后,点击发送消息
			// A new SendCommentModel per tap; its reply comes back under SEND_COMMENT. For message
			// "12/34" the text goes with 12, the part before the first "/", and 34, the part after
			// the last "/". A message with no "/" makes substring(0, -1) throw
			// StringIndexOutOfBoundsException.
			SendCommentModel commentModel = new SendCommentModel(this);
			commentModel.addResponseListener(this);
			//message格式为 "用户ID/动态ID"
			commentModel.sendComment(sendMessage.getText().toString(), 
					Integer.valueOf(message.substring(0, message.indexOf("/"))), 
					Integer.valueOf(message.substring(message.lastIndexOf("/")+1)));
			break;
		case R.id.ll_back_btn:	//左上角返回按钮
			finish();
			break;
		}
	}

	/**
	 * @throws JSONException 
	 * @Title: OnMessageResponse
	 * @Description: 处理网络请求返回结果
	 * @see: @see com.ZalteZa.model.BusinessResponse#OnMessageResponse(java.lang.String, org.json.JSONObject, com.androidquery.callback.AjaxStatus)
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS responseStatus = STATUS.fromJson(jo.optJSONObject("status"));
		
		// After a comment is sent, the counters reset as for a pull refresh and the list reloads.
		if (url.endsWith(ProtocolConst.SEND_COMMENT)) { // 发送评论
			// After a sent comment the input is cleared and the bar hidden before page 1 is
			// requested again.
			sendMessage.setText("");
			pinlun_layout.setVisibility(View.GONE);
			checkFriendSaySaymodel.aboutMe("1");
			pageIndex = 0;
			isPullToRefresh=true;
		}
		if(url.endsWith(ProtocolConst.ABOUT_ME)){	//提到我的列表
			sendMessage.setText("");
			// Both the refresh and the load-more indicators are stopped, since this branch does
			// not know which one started the request.
			friendCircleListView.stopRefresh();
			friendCircleListView.setRefreshTime();
			friendCircleListView.stopLoadMore();
			// This branch can only hide the empty page; it has no path that shows it.
			if (checkFriendSaySaymodel.list.size() > 0) {
				nullPage.setVisibility(View.GONE);
			}
			// The adapter is rebuilt on each reply from checkFriendSaySaymodel.list, so the list
			// shows exactly what that model list holds at the time.
			friendCircleAdapter = new MentionedAdpter(this, type, checkFriendSaySaymodel.list, handler);
			friendCircleListView.setAdapter(friendCircleAdapter);
			friendCircleListView.setPullLoadEnable(true);
			// Load-more stays enabled only with at least 5 items and a non-zero hasNext. For
			// example, 3 items, or 10 items with hasNext 0, turn it off and show the all-loaded
			// toast.
			if(checkFriendSaySaymodel.list.size() >= 5 && checkFriendSaySaymodel.pagination.hasNext != 0){
				
			}else{
				friendCircleListView.setPullLoadEnable(false);
				Toast.makeText(this, "已加载全部", Toast.LENGTH_SHORT).show();
			}
			
			// Only a load-more response advances pageIndex and scrolls. The adapter is rebuilt on
			// every response, so setSelection(pageIndex*5) puts the list back near the new page
			// instead of the top. With pageIndex=1 it goes to position 5, assuming 5 items per page.
			if(!isPullToRefresh){
				pageIndex++;
				friendCircleListView.setSelection(pageIndex*5);
			}
		}
		// A 302 on the list is treated as an expired session. If both phone and password are saved
		// in the login preferences, the app logs in again in the background; otherwise it opens
		// LoginActivity.
		if(url.endsWith(ProtocolConst.ABOUT_ME) && responseStatus.code.equals("302")){
			sp = getSharedPreferences("login", MODE_PRIVATE);
			editor = sp.edit();
			if(!sp.getString("phone", "").equals("") && !sp.getString("password", "").equals("")){
				loginModel = new UserModel(this);
				loginModel.addResponseListener(this);
				// The reply comes back under LOGIN, and a 200 there reruns onResume.
				loginModel.login(sp.getString("phone", ""), sp.getString("password", ""));
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}
		// A successful login reruns onResume, which refetches page 1 of the list; a refused one
		// stops here.
		if(url.endsWith(ProtocolConst.LOGIN) && responseStatus.code.equals("200")){
			onResume();
		}
	}
	
	/**
	 * @Title: onRefresh
	 * @Description: 下拉刷新
	 * @param: @see com.external.maxwin.view.XListView.IXListViewListener#onRefresh(int)
	 */
	@Override
	public void onRefresh(int id) {
		// Same reset as onResume: page 1 is requested and pageIndex goes back to 0.
		checkFriendSaySaymodel.aboutMe("1");
		isPullToRefresh=true;
		pageIndex = 0;
	}
	
	/**
	 * @Title: onLoadMore
	 * @Description: 加载更多
	 * @param: @see com.external.maxwin.view.XListView.IXListViewListener#onLoadMore(int)
	 */
	@Override
	public void onLoadMore(int id) {
		// pageIndex counts pages appended since the last refresh, so the next page is
		// pageIndex+2. After a refresh pageIndex=0 and page 2 is asked; after one successful load
		// pageIndex=1 and page 3 is asked.
		currentPage = pageIndex+2;
		checkFriendSaySaymodel.aboutMe(""+currentPage);
		// Tells the coming reply that it is a load-more, so OnMessageResponse increments pageIndex
		// and scrolls.
		isPullToRefresh=false;
	}
}
