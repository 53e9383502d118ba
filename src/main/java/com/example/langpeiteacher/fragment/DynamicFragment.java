/*
 * Shows a paged feed of friend posts in an XListView with an image header, fetched through
 * GetFriendsDynamicModel and rendered by a FriendCircleAdapter that posts reply requests back to
 * this fragment's handler. The handler opens a bottom reply bar, and the send button posts a
 * comment through SendCommentModel. Every network result arrives in OnMessageResponse: a sent
 * comment reloads page 1 and restores the scroll position, a list result rebuilds the adapter and
 * adjusts load-more and scrolling, a 302 status triggers a re-login, and a successful login reruns
 * onResume. The fields i, isPullToRefresh and replyTarget carry state between these calls. getMsg
 * separately fills the static messagesList from a cache and shows an unread badge.
 */
package com.example.langpeiteacher.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.activity.AddNewTrendActivity;
import com.example.langpeiteacher.activity.LoginActivity;
import com.example.langpeiteacher.activity.MyselfDynamic;
import com.example.langpeiteacher.adpter.FriendCircleAdapter;
import com.example.langpeiteacher.model.GetFriendsDynamicModel;
import com.example.langpeiteacher.model.SendCommentModel;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.FRIEND_CIRCLE_MESSAGE;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.STATUS;
import com.example.langpeiteacher.utils.ACache;
import com.example.langpeiteacher.utils.Utility;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态
 */
public class DynamicFragment extends Fragment implements BusinessResponse,
		XListView.IXListViewListener, View.OnClickListener {
	private FriendCircleAdapter friendCircleAdapter;
	private GetFriendsDynamicModel model;
	private XListView friendCircleListView;
	// 动态数据集合
	public static ArrayList<FRIEND_CIRCLE_MESSAGE> messagesList = new ArrayList<FRIEND_CIRCLE_MESSAGE>();
	private Button send;
	public EditText sendMessage;
	private RelativeLayout pinlun_layout;
	/**
	 * Serves two purposes: it counts the extra pages loaded by load-more (the page requested is i
	 * + 2), and after a comment is sent it holds the list position to restore; refresh and
	 * onResume reset it to 0.
	 */
	private int i = 0;
	/**
	 * Holds the parts of the last reply message from the adapter; the send button and the comment
	 * response index into it, so they expect the handler's default case to have set it.
	 */
	private String[] replyTarget;
	private UserModel loginModel;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private LinearLayout nullPage;
	private TextView titleText, newMessage;
	private ImageView allTrendImg, addTrendImg, imageView;
	private RelativeLayout rl_root_inMain;
	private  RelativeLayout rl_title;
	private int height;
	private int heardviewHeight;
	/**
	 * Chooses how the next list response scrolls: true restores a comment position or stays put,
	 * false advances i and jumps down.
	 */
	private boolean isPullToRefresh = true;
	private String type = "";

	/**
	 * @Fields currentPage : 当前页
	 */
	private int currentPage = 1;
	/**
	 * Holds the single "setIamgeView" action; it is built in onCreateView and used to register the
	 * receiver in each onResume.
	 */
	private IntentFilter intentFilter;
	
	
	@SuppressWarnings("unused")
	private int w, h;

	private String message;

	/**
	 * Public so other code can close the reply bar; hideKeyboard also calls it.
	 */
	public void setPinlunLayout() {
		pinlun_layout.setVisibility(View.GONE);
	}

	/**
	 * Receives messages from FriendCircleAdapter, which is given this handler in
	 * OnMessageResponse. A what of 1 reloads page 1 through a fresh model, replacing the field so
	 * later loads use it; 3 closes the reply bar; any other value is treated as a reply request
	 * carrying a String.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				model = new GetFriendsDynamicModel(getActivity());
				model.addResponseListener(DynamicFragment.this);
				model.getFriendsDynamic("1");
				break;

			case 3:
				pinlun_layout.setVisibility(View.GONE);
				break;

			default:
				message = (String) msg.obj;
				// The adapter sends a "/"-joined string: replyTarget[0] and replyTarget[1] are parsed
				// as ints for sendComment, replyTarget[2] is the list position restored after sending,
				// and replyTarget[3] is the name being replied to.
				replyTarget = message.split("/");
				Log.i("message----------", message);
				pinlun_layout.setVisibility(View.VISIBLE);
				sendMessage.requestFocus();

				// Example: "12/34/3/Tom" gives the hint "回复 Tom"; a message with fewer parts, or
				// with a fourth part of "回复", shows the plain hint.
				if (replyTarget.length == 4 && !replyTarget[3].equals("回复")) {
					sendMessage.setHint("回复 " + replyTarget[3]);
				} else {
					sendMessage.setHint("回复");
				}

				InputMethodManager manager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// When the root view is taller than the input by more than 100 pixels, the bar
				// stays visible and the keyboard is shown; otherwise the bar is hidden again and
				// the keyboard closed.
				int viewHeight = sendMessage.getHeight();
				int rootHeight = sendMessage.getRootView().getHeight();
				if (rootHeight - viewHeight > 100) {
					pinlun_layout.setVisibility(View.VISIBLE);
					manager.showSoftInput(sendMessage, InputMethodManager.SHOW_IMPLICIT);
				}else {
					pinlun_layout.setVisibility(View.GONE);
					manager.hideSoftInputFromWindow(sendMessage.getWindowToken(), 0);
				}
				break;

			}

		}

	};

	/**
	 * 设置聊天信息
	 */
	public void getMsg() {
		ACache mCache;
		int nunber = 0;
		int noRead = 0;
		// Reads cached chat notices for the current user: the key "msg"+user holds the highest
		// index as a string, and each notice is stored under index+"msg"+user. Without the count
		// key, the badge is hidden and messagesList is left as it was.
		String hxId = LangPeiApp.getInstance().getUserName();
		mCache = ACache.get(getActivity());
		if (mCache.getAsString("msg" + hxId) != null) {
			nunber = Integer.parseInt(mCache.getAsString("msg" + hxId));
		} else {
			newMessage.setVisibility(View.GONE);
			return;
		}

		if (mCache.getAsString("msg" + hxId) != null) {
			FRIEND_CIRCLE_MESSAGE friend_circle_message;
			// Covers indices 0 through nunber inclusive; missing entries are skipped, and only
			// notices whose getHasRed is false count as unread.
			for (int i = 0; i < nunber + 1; i++) {
				friend_circle_message = (FRIEND_CIRCLE_MESSAGE) mCache
						.getAsObject(i + "msg" + hxId);
				if (friend_circle_message != null) {
					if (!friend_circle_message.getHasRed()) {
						noRead++;
					}

				}
			}

			// Rebuilds the shared static list newest first: with nunber 2 it adds entries 2, 1, 0,
			// including any that came back null.
			messagesList.clear();
			for (int i = nunber + 1; i > 0; i--) {
				friend_circle_message = (FRIEND_CIRCLE_MESSAGE) mCache
						.getAsObject(i - 1 + "msg" + hxId);
				messagesList.add(friend_circle_message);
			}
			// For example, 3 unread notices give the text "3条新消息".
			if (noRead > 0) {
				newMessage.setText(noRead + "条新消息");
				newMessage.setVisibility(View.VISIBLE);
			} else {
				newMessage.setVisibility(View.GONE);
			}

		} else {
			newMessage.setVisibility(View.GONE);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With pan mode, the window is shifted rather than resized when the keyboard opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View view = inflater.inflate(R.layout.activity_friend_circle, null);
		// initView must run before setListener, which sets listeners on the views it finds.
		initView(view);
		setListener();
		intentFilter = new IntentFilter();
		 intentFilter.addAction("setIamgeView");
		
		// On API 19 and up, the status and navigation bars are made translucent, so the title bar
		// is padded down by the status bar height to keep its content below it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getActivity().getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			
			int statusBarHeight = Utility.getStatusBarHeight(getActivity());
			rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
		return view;

	}

	/**
	 * Returns true only for an EditText touched outside its bounds, comparing window coordinates
	 * from getLocationInWindow against event.getX/getY. Edges count as outside because the
	 * comparisons are strict, and any other view or null gives false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initView(View view) {
		rl_root_inMain = (RelativeLayout) view
				.findViewById(R.id.rl_root_inMain);
		sendMessage = (EditText) view.findViewById(R.id.sendmessage);
		rl_title = (RelativeLayout)view.findViewById(R.id.rl_title);
		titleText = (TextView) view.findViewById(R.id.tv_titletext);
		titleText.setText(getString(R.string.dynamic));
		newMessage = (TextView) view.findViewById(R.id.tv_new_message);
		allTrendImg = (ImageView) view.findViewById(R.id.iv_all_trends);
		addTrendImg = (ImageView) view.findViewById(R.id.iv_camera);
		nullPage = (LinearLayout) view.findViewById(R.id.ll_core_null);
		friendCircleListView = (XListView) view
				.findViewById(R.id.list_friend_circle);
		LayoutInflater.from(getActivity()).inflate(R.layout.hearderview_image, null);
	
		imageView = new ImageView(getActivity());
		imageView.setAdjustViewBounds(true);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int displayheight = displayMetrics.heightPixels;
		int widthPixels = displayMetrics.widthPixels;
		// A 1920-pixel-high screen caps the header at 768 pixels; adjustViewBounds keeps the
		// image's aspect ratio under that cap.
		imageView.setMaxHeight((int)(displayheight*0.4));
		imageView.setMinimumWidth(-1);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Tapping the header closes both the keyboard and the reply bar.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			public View sendmessage;

			@Override
			public void onClick(View v) {
				//点击收起键盘
				Utility.hideKeyBoard(getActivity());
				pinlun_layout.setVisibility(View.GONE);
				
			}
		});
		
		
		friendCircleListView.addHeaderView(imageView, null, true);
		
		pinlun_layout = (RelativeLayout) view.findViewById(R.id.pinlun_layout);
		send = (Button) view.findViewById(R.id.send);
		sp = getActivity().getSharedPreferences("session", Context.MODE_PRIVATE);
		friendCircleListView.setPullRefreshEnable(true);
		friendCircleListView.setPullLoadEnable(true);
		// Routes pull-down to onRefresh and pull-up to onLoadMore.
		friendCircleListView.setXListViewListener(this, 0);
		friendCircleListView.setRefreshTime();
		// Created here so the first fetch in onResume has a model; the handler's case 1 may
		// replace it later.
		model = new GetFriendsDynamicModel(getActivity());
		model.addResponseListener(this);
		
		 friendCircleListView.setOnScrollListener(new AbsListView.OnScrollListener() {  
			  
		      
		     @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override  
		     public void onScrollStateChanged(AbsListView view, int scrollState) {  
		        
		     }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Each scroll passes the first visible position and the title bar to
				// Utility.setLayoutAlpha.
				Utility.setLayoutAlpha(firstVisibleItem, friendCircleListView, heardviewHeight, rl_title);
			}
		     
		   	});
	  	  //给列表设置触摸事件。  
	   friendCircleListView.setOnTouchListener(new View.OnTouchListener() {  
	    @Override  
	    public boolean onTouch(View v, MotionEvent event) {  
	     //getCurrentFocus()得到当前EditText的对象，然后再进行判断。  
	      View focusedView = getActivity().getCurrentFocus();  
	      // Returns false so the list still receives the touch for scrolling and item clicks.
	      if (isShouldHideKeyboard(focusedView, event)) {  
	       hideKeyboard(focusedView.getWindowToken());  
	      }  
	      return false;  
	    }  

			});  
	}

	/**
	 * 判断是否需要隐藏键盘。
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {  
	        //首先要去判断一下当前View是不是EditText,因为不是EditText的话,拿EditText对象去强转,强转后控件将会崩溃.  
	     if ((v != null) && (v instanceof EditText)) {  
	    //用来记录当前的位置.  
	        int[] location = { 0, 0 };  
	        // Screen coordinates here pair with getRawX/getRawY, which are also measured from the
	        // screen corner, so bounds and touch are compared in the same space.
	        v.getLocationOnScreen(location);  
	           
	           
	        //getRawX，getRawY和getX，getY的区别要区分开来。  
	           //根据屏幕来进行判断。  
	        int left = location[0],  
	           top = location[1],  
	           bottom = top + v.getHeight(),  
	           right = left + v.getWidth();  
	        if (event.getRawX() > left && event.getRawX() < right  
	             && event.getRawY() > top && event.getRawY() < bottom) {  
	             return false;  
	         } else {  
	    return true;  
	  }
	     }

	        return false; 
	    }
	  	  
	    private void hideKeyboard(IBinder token) {  
     // With a null token nothing happens, so the reply bar also stays as it is.
     if (token != null) {  
      FragmentActivity activity = getActivity();
      InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
     im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);  
     
    	 setPinlunLayout();
     }
     
    }  

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		// All four views share onClick, which branches on the view id.
		newMessage.setOnClickListener(this);
		allTrendImg.setOnClickListener(this);
		addTrendImg.setOnClickListener(this);
		 send.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads the header background on every resume, showing the placeholder while loading.
		Picasso.with(getActivity()).load(UserModel.user_info.backgroundPic)
		.placeholder(R.mipmap.pic_main_bg).into(imageView);

		// Resetting these makes the page-1 response stay at the top instead of jumping.
		isPullToRefresh = true;
		model.getFriendsDynamic("1");
		i = 0;
		// Registered on resume and removed on pause, so the broadcast reaches the fragment only
		// while it is resumed.
		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// the catch keeps onPause from crashing in that case.
		try {
			getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("setIamgeView")) {
				// Reruns the resume steps: header image reload, page-1 fetch, counter reset and
				// receiver registration.
				onResume();
			}

		}

	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		/*
		 * 跳转到发布新动态
		 */
		case R.id.iv_camera:
			 Intent intent = new Intent(getActivity(),AddNewTrendActivity.class);
			 startActivity(intent);
			break;
		/*
		 * 跳转到个人中心的动态
		 */
		case R.id.iv_all_trends:
			 Intent intent2 = new Intent(getActivity(),MyselfDynamic.class);
			// The stored user id string is parsed to an int for the extra.
			intent2.putExtra("user_id", Integer.parseInt(UserModel.user_info.id));
			 startActivity(intent2);
			break;
		 case R.id.send:
			 // A fresh model is made for each send with this fragment as listener, so its response
			 // arrives in the SEND_COMMENT branch of OnMessageResponse.
			 SendCommentModel commentModel=new SendCommentModel(getActivity());
			 commentModel.addResponseListener(this);
			 // replyTarget comes from the last reply message, so sending relies on a reply having been
			 // opened first.
			 commentModel.sendComment(sendMessage.getText()
			 .toString(), Integer.parseInt(replyTarget[0]), Integer
			 .parseInt(replyTarget[1]));
			 break;
			
		default:
			break;
		}

	}

	/**
	 * 解析网络返回数据
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		// Read before branching; only the 302 and login checks use it.
		STATUS responseStatus = STATUS.fromJson(jo.optJSONObject("status"));


		 // The branches are independent ifs, not else-if, so one response can pass several; a 302
		 // list response, for example, is rendered by the list branch and then also triggers
		 // re-login.
		 if (url.endsWith(ProtocolConst.SEND_COMMENT)) { // 发送评论
		
		        sendMessage.setText("");
					pinlun_layout.setVisibility(View.GONE);
					model.getFriendsDynamic("1");
					// Keeps the list position from the reply message so the coming page-1 response
					// scrolls back to it.
					i = Integer.parseInt(replyTarget[2]);
					isPullToRefresh = true;
		
		      }
		if (url.endsWith(ProtocolConst.GET_FRIEND_CYCLE_LIST)) { // 获取动态内容

			sendMessage.setText("");
			friendCircleListView.stopRefresh();
			friendCircleListView.setRefreshTime();
			friendCircleListView.stopLoadMore();
			// Each response builds a new adapter from model.list with the handler, so reply taps
			// on list items reach the handler above.
			friendCircleAdapter = new FriendCircleAdapter(getActivity(), type,
					model.list, handler, false);
			friendCircleListView.setAdapter(friendCircleAdapter);
			friendCircleListView.setPullLoadEnable(true);
			// Load-more stays on only when at least 5 items came back and the pagination reports a
			// next page. Otherwise, the empty page is shown only for an empty list while
			// currentPage is 1, and footer text is set in every other case.
			if (model.list.size() < 5 || model.pagination.hasNext == 0) {
				friendCircleListView.setPullLoadEnable(false);
				if (model.list.size() == 0 && currentPage == 1) {
					nullPage.setVisibility(View.VISIBLE);
				} else {
					nullPage.setVisibility(View.GONE);
					friendCircleListView.setFootText();
				}
			}

			if (isPullToRefresh) {
				// After a comment, return to that item, offset by 2; i then counts pages again. A
				// plain refresh leaves i at 0 and stays at the top.
				if (i != 0) {
                    friendCircleListView.setSelection(i + 2);
                    i = 0;
                }
			} else {
				// On the load-more path, the first load-more moves i from 0 to 1 and selects
				// position 5; the second moves it to 2 and selects position 10.
				i++;
				friendCircleListView.setSelection(i * 5);
			}

		}

		
		if (url.endsWith(ProtocolConst.GET_FRIEND_CYCLE_LIST)
				&& responseStatus.code.equals("302")) {
			// Credentials come from the "login" preferences, replacing the "session" file that sp
			// held before.
			sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
			editor = sp.edit();
			if (sp.getString("phone", "").equals("")
					|| sp.getString("password", "").equals("")) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				loginModel = new UserModel(getActivity());
				loginModel.addResponseListener(this);
				// This fragment is registered as listener, so the login response returns here and
				// the next check reloads on code 200.
				loginModel.loginAgin(sp.getString("phone", ""),
						sp.getString("password", ""));
			}
		}
		// A successful login reloads the list through onResume; a refused one stops here.
		if (url.endsWith(ProtocolConst.LOGIN) && responseStatus.code.equals("200")) {
			onResume();
		}

	}

	@Override
	public void onRefresh(int id) {
		// Same fetch as in onResume, without the header reload or receiver registration.
		model.getFriendsDynamic("1");
		isPullToRefresh = true;
		i = 0;
	}

	@Override
	public void onLoadMore(int id) {
		// Since i counts extra pages, i of 0 requests page 2 and i of 1 requests page 3; i itself
		// advances only when the response arrives.
		currentPage = i + 2;
		model.getFriendsDynamic(currentPage + "");
		isPullToRefresh = false;
	}

}
