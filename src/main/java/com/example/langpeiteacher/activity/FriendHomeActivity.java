/*
 * Shows one user's home page: a pull-to-refresh list of that user's posts under a header with
 * avatar, follower counts and a follow/unfollow toggle, plus a comment bar at the bottom. The user
 * comes from the launching Intent's "user_id" and optional "userInfo" extras, and when userInfo is
 * absent the header waits for a profile request. Every model reports back through
 * OnMessageResponse, which branches on the URL suffix to rebuild the list, update follow counts,
 * fill the header or log in again on status "302". The handler is handed to each list adapter, and
 * its messages open or close the comment bar. pageIndex and isPullToRefresh are set before each
 * list request and read when the reply arrives.
 */
package com.example.langpeiteacher.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.example.langpeiteacher.view.CircularImage;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the response listener for all its models, the XListView refresh and load-more listener,
 * and the click listener for the back button, follow toggle, new-message text and Send button.
 */
public class FriendHomeActivity extends BaseActivity implements BusinessResponse,XListView.IXListViewListener,View.OnClickListener{

	public static ArrayList<FRIEND_CIRCLE_MESSAGE> messagesList = new ArrayList<FRIEND_CIRCLE_MESSAGE>();
	
	private LinearLayout backBtn,nullPage;
	
	private TextView newMessage,titleText;
	private ImageView allTrendImg,addTrendImg;
	private XListView friendCircleListView;
	private FriendCircleAdapter friendCircleAdapter;
	private GetFriendsDynamicModel model;
	/**
	 * Counts pages appended since the last refresh. onLoadMore asks for pageIndex+2, and a
	 * load-more reply increments it: after a refresh it is 0, the first load-more asks for page 2
	 * and the reply sets it to 1.
	 */
	private int pageIndex = 0;
	private AddressBookModel addressBookModel;
	/**
	 * True while the pending list request restarts from page 1, so its reply must not advance
	 * pageIndex or scroll.
	 */
	private boolean isPullToRefresh = true;
	private CircularImage hisImage;

	private TextView textViewAttentionHim,attentionHimNuber,hisAttentionNumber,textViewCancle,textViewHisAttention;

	private RelativeLayout pinlun_layout,rl_title;
	
	private EditText sendMessage;
	
	private Button send;
	
	private String message;
	
	private UserModel userModel;
	private USERINFO userInfo;
	/**
	 * Stays 0 when the Intent has no "user_id"; setAteention then takes the id from userInfo.
	 */
	private int userId;
	private String type = "";
	private CheckFriendSaySayModel checkFriendSaySaymodel;
	
    private int currentPage = 1;
	
    private SharedPreferences sp;
	
    private UserModel loginModel;
	
	private SharedPreferences.Editor editor;
	
	private Intent intent;
	
	private int heardviewHeight ;
	
	/**
	 * Whether the current user follows this one; onClick flips it as soon as the request is sent,
	 * before the server answers.
	 */
	private boolean attentionStatu = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_home);
		initView();
		setListener();
		// Translucent bars are set only above API 18, so only there are the title bar and header
		// padded down by the status bar height to keep them out from under it.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
	        Window window = getWindow();  
	        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rl_title.setPadding(0, statusBarHeight, 0, 0);
			LinearLayout hisLinearLayout = (LinearLayout)findViewById(R.id.hisLinearLayout);
			hisLinearLayout.setPadding(0, statusBarHeight, 0, 0);
		}
	}
	
	private void initView() {
		rl_title = (RelativeLayout)findViewById(R.id.rl_title);
		backBtn = (LinearLayout)findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		newMessage = (TextView)findViewById(R.id.tv_new_message);
		allTrendImg = (ImageView)findViewById(R.id.iv_all_trends);
		addTrendImg = (ImageView)findViewById(R.id.iv_camera);
		friendCircleListView = (XListView)findViewById(R.id.list_friend_circle);	
		nullPage = (LinearLayout)findViewById(R.id.ll_core_null);

		View heardview = LayoutInflater.from(this).inflate(R.layout.hearderview_image, null);
		
		heardview.setMinimumHeight(600);
		
		heardview.setMinimumWidth(-1);
		
		// The header is added before any setAdapter call, which older ListView versions require.
		// It occupies the first list rows, ahead of the posts.
		friendCircleListView.addHeaderView(heardview, null, true);
		
		hisImage = (CircularImage)heardview.findViewById(R.id.hisImage);
		
		textViewAttentionHim = (TextView)heardview.findViewById(R.id.textViewAttentionHim);
		
		attentionHimNuber = (TextView)heardview.findViewById(R.id.attentionHimNuber);
		
		hisAttentionNumber = (TextView)heardview.findViewById(R.id.hisAttentionNumber);

		textViewCancle = (TextView)heardview.findViewById(R.id.textViewCancle);
		
		textViewHisAttention = (TextView)heardview.findViewById(R.id.textViewHisAttention);
		
		pinlun_layout = (RelativeLayout)findViewById(R.id.pinlun_layout);
		
		sendMessage = (EditText)findViewById(R.id.sendmessage);
		
		send = (Button)findViewById(R.id.send);
		
		// sp holds the "session" file here, but the status-302 branch reassigns it to the "login"
		// file.
		sp=getSharedPreferences("session", MODE_PRIVATE);
		
		friendCircleListView.setPullRefreshEnable(true);
		friendCircleListView.setPullLoadEnable(true);
		// The id 0 is passed back to onRefresh and onLoadMore, which ignore it.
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
		userId = intent.getIntExtra("user_id", 0);
		userInfo = (USERINFO)intent.getSerializableExtra("userInfo");
		// Without a passed USERINFO the header is left empty until the GET_FRIEND_INFO reply calls
		// setAteention.
		if(userInfo == null){
			addressBookModel.getUserInfo(userId, "");
		}else{
			setAteention();
		}
		
		// Each scroll passes the first visible row, heardviewHeight and the title bar to
		// Utility.setLayoutAlpha.
		friendCircleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				Utility.setLayoutAlpha(firstVisibleItem, friendCircleListView, heardviewHeight, rl_title);
			}
		});
	}

	/**
	 * Needs userInfo to be non-null. A followed value of "1" shows the cancel label and sets
	 * attentionStatu true, "0" shows the add label and sets it false, and any other value leaves
	 * both unchanged. attentionNuber is seeded from fansCount so later toggles can adjust it
	 * locally.
	 */
	public void setAteention() {
		Picasso.with(FriendHomeActivity.this).load(userInfo.pic).into(hisImage);
		attentionHimNuber.setText(""+userInfo.fansCount);
		attentionNuber = userInfo.fansCount;
		hisAttentionNumber.setText(userInfo.followedCount);
		if(userInfo.followed.equals("1")){
			textViewCancle.setText(getString(R.string.cancle_attention));
			attentionStatu = true;
		}
		if(userInfo.followed.equals("0")){
			textViewCancle.setText(getString(R.string.add_attention));
			attentionStatu = false;
		}
		if(userId ==0){
			userId = userInfo.id;
		}
	}
	
	private void setListener(){
		textViewCancle.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		newMessage.setOnClickListener(this);
		send.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		isPullToRefresh = true;
		checkFriendSaySaymodel.checkFriendSaySay(""+userId, "1");
		pageIndex = 0;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Created as a field on the main thread, so its messages run on the UI thread.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// what 1 reloads this user's posts, and what 3 closes the comment bar. Any other
			// what opens the comment bar, and msg.obj must then be the String id pair read by the
			// Send button.
			switch (msg.what) {
			case 1:
				// The fresh GetFriendsDynamicModel is not what refills the list; the reload runs
				// through checkFriendSaySaymodel.
				model = new GetFriendsDynamicModel(FriendHomeActivity.this);
				model.addResponseListener(FriendHomeActivity.this);
				checkFriendSaySaymodel.checkFriendSaySay(""+userId, "1");
				break;
			case 3:
				pinlun_layout.setVisibility(View.GONE);
				break;
			default:
				message = (String) msg.obj;
				Log.i("message----------",message);
				pinlun_layout.setVisibility(View.VISIBLE);
				sendMessage.requestFocus();// 获取焦点 光标出现
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The bar and keyboard stay visible only if the root view is more than 100 px
				// taller than the edit box: with a root of 1920 and a box of 120, 1800 > 100 shows
				// them.
				int viewHeight = sendMessage.getHeight();
			      int rootHeight = sendMessage.getRootView().getHeight();
			      if (rootHeight - viewHeight > 100) {
			    	  pinlun_layout.setVisibility(View.VISIBLE);
						manager.showSoftInput(sendMessage, InputMethodManager.SHOW_IMPLICIT);
			      }else{
			    	  pinlun_layout.setVisibility(View.GONE);
						manager.hideSoftInputFromWindow(sendMessage.getWindowToken(), 0);
			      }
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_btn:
			FriendHomeActivity.this.finish();
			break;
		case R.id.send:
			SendCommentModel sendCommentModel = new SendCommentModel(this); 
			sendCommentModel.addResponseListener(this);
			// The comment target comes from message, set by the handler: the first two parts of
			// "userId/msgId/position[/name]" become the two ids.
			sendCommentModel.sendComment(sendMessage.getText().toString(), Integer.valueOf(message.substring(0, message.indexOf("/"))),Integer.valueOf(message.split("/")[1]));
			break;
		
		case R.id.textViewCancle:
            // The flag and count change immediately, but the label and count text are updated only
            // when the matching DELETE_ATTENDTION or ATTENDTION_USER reply arrives. With 10 fans,
            // unfollowing makes the count 9, shown on reply.
            if(attentionStatu)
            {
            	userModel.deleteAttention(""+userId);
                attentionStatu = false;
                attentionNuber = attentionNuber - 1;
            } 
             else if(!attentionStatu)
            {
            	userModel.attentionUser(""+userId);
                attentionStatu = true;
                attentionNuber = attentionNuber + 1;
            }
			break;
		default:
			break;
		}
	}
	/**
	 * Local follower count shown in the header, seeded by setAteention and moved by one on each
	 * toggle.
	 */
	private int attentionNuber;

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		
		// Parsed once and shared by the status checks below.
		STATUS responseStatus = STATUS.fromJson(jo.optJSONObject("status"));
		
		// After a comment is sent, the box is cleared, the bar hidden and page 1 reloaded in
		// refresh mode.
		if (url.endsWith(ProtocolConst.SEND_COMMENT)) {
			sendMessage.setText("");
			pinlun_layout.setVisibility(View.GONE);
			checkFriendSaySaymodel.checkFriendSaySay(""+userId, "1");
			pageIndex = 0;
			isPullToRefresh = true;
		} 
		
		if(url.endsWith(ProtocolConst.CHECK_FRIEND_SAY_SAY)){
			sendMessage.setText("");
			friendCircleListView.stopRefresh();
			friendCircleListView.setRefreshTime();
			friendCircleListView.stopLoadMore();
			// Shows the empty-page placeholder when the fetched list has no posts.
			if(checkFriendSaySaymodel.list.size() == 0){
				nullPage.setVisibility(View.VISIBLE);
			}
			// The adapter is rebuilt with the model's whole list on every reply, which resets the
			// scroll position; the load-more branch below restores it.
			friendCircleAdapter = new FriendCircleAdapter(this, type, checkFriendSaySaymodel.list, handler, false);
			friendCircleListView.setAdapter(friendCircleAdapter);
			friendCircleListView.setPullLoadEnable(true);
			// A reply of fewer than 5 posts, or one whose pagination says there is no next page,
			// turns off load-more and shows a toast. With 3 posts, load-more stays off.
			if (checkFriendSaySaymodel.list.size() < 5 || checkFriendSaySaymodel.pagination.hasNext == 0) {
				friendCircleListView.setPullLoadEnable(false);
				Toast.makeText(this,"已加载全部", Toast.LENGTH_SHORT).show();
			}
			// After the first load-more reply pageIndex becomes 1 and position 5 is selected, so
			// the view continues where the appended page begins.
			if (!isPullToRefresh) {
				pageIndex++;
				friendCircleListView.setSelection(pageIndex * 5);
			}
		}
		
		// Status "302" on a list request is handled as a lost session. Without a stored phone and
		// password LoginActivity is opened; otherwise the app logs in again silently with them.
		if (url.endsWith(ProtocolConst.CHECK_FRIEND_SAY_SAY)&&(responseStatus.code.equals("302"))) {
			sp=getSharedPreferences("login", MODE_PRIVATE);
			editor=sp.edit();
			if(sp.getString("phone", "").equals("")||sp.getString("password", "").equals("")){
				Intent intent = new Intent(FriendHomeActivity.this,LoginActivity.class);
				startActivity(intent);
			}else{
			loginModel= new UserModel(this);
			loginModel.addResponseListener(this);
			loginModel.login(sp.getString("phone", ""), sp.getString("password", ""));
		}
		}
		
		// After a successful login, onResume runs again, which reloads page 1 for this user.
		if(url.endsWith(ProtocolConst.LOGIN) && responseStatus.code.equals("200")){
				onResume();
		}
		
		if(url.endsWith(ProtocolConst.DELETE_ATTENDTION)){
			textViewCancle.setText(getString(R.string.add_attention));
			attentionHimNuber.setText(""+attentionNuber);
		}

		if(url.endsWith(ProtocolConst.ATTENDTION_USER)){
			textViewCancle.setText(getString(R.string.cancle_attention));
			attentionHimNuber.setText(""+attentionNuber);
		}
		if(url.endsWith(ProtocolConst.GET_FRIEND_INFO)){
			userInfo = addressBookModel.userinfo;
			setAteention();
		}
	}

	@Override
	public void onRefresh(int id) {
		checkFriendSaySaymodel.checkFriendSaySay(""+userId, "1");
		isPullToRefresh = true;
		pageIndex = 0;
	}

	@Override
	public void onLoadMore(int id) {
		currentPage = pageIndex+2;
		checkFriendSaySaymodel.checkFriendSaySay(""+userId, ""+currentPage);
		isPullToRefresh = false;
	}

	//点击空白区域，键盘隐藏
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    // On each touch down outside a focused EditText, the keyboard and comment bar are hidden;
	    // the event is still passed on through super.
	    if (event.getAction() == MotionEvent.ACTION_DOWN)
	    {
	    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) 
	    { 
	    	View v = getCurrentFocus();
	    	if (isShouldHideKeyboard(v, event))
	    	{
	    	hideKeyboard(v.getWindowToken());
	    	}
	    } 
	    } 
	    return super.dispatchTouchEvent(event);
	    } 
	  
	private boolean isShouldHideKeyboard(View v, MotionEvent event)
	{
	if (v != null && (v instanceof EditText))
	{ 
	// Screen coordinates are compared with raw touch coordinates. The inequalities are strict, so
	// a touch exactly on the border counts as outside: with a box at top 1800 and height 120, a
	// touch at y 1700 hides the keyboard.
	int[] location = { 0, 0 }; 
	v.getLocationOnScreen(location); 
	int left = location[0], 
	top = location[1], 
	bottom = top + v.getHeight(),
	right = left + v.getWidth();
	if (event.getRawX() > left && event.getRawX() < right
	      && event.getRawY() > top && event.getRawY() < bottom)
	{
	return false; 
	} 
	else
	{
	     return true; 
	     } 
	     } 
	     // Focus on any view other than an EditText never hides the keyboard.
	     return false;
	     } 
	    /** 
	     * 获取InputMethodManager，隐藏软键盘 
	     */
	private void hideKeyboard(IBinder token)
	    {
	     if (token != null)
	     {
	     InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	     im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS); 
	     
	     // Hiding the keyboard also hides the comment bar, so the bar is never left open without
	     // it.
	     pinlun_layout.setVisibility(View.GONE);
	     
	     } 
	     }
	
}
