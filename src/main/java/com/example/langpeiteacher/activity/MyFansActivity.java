/*
 * Lists the users who follow the current user. init requests the list with "getAttentionMe", and
 * OnMessageResponse builds MyFansFollowedAdapter over model.fansorfollowedArrayList. When that
 * list is null or empty, the empty page is shown instead. The same model is handed to the adapter,
 * and a follow or unfollow reply on it makes the list load again.
 */
package com.example.langpeiteacher.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.MyFansFollowedAdapter;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.Utility;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFansActivity extends BaseActivity implements View.OnClickListener, BusinessResponse{	//关注我的（粉丝）activity
	
	private ListView myFans;	//粉丝列表
	private MyFansFollowedAdapter myFansFollowedAdapter;
	private LinearLayout backBtn;
	private TextView titleText;
	private AddressBookModel model;
	private RelativeLayout rlTitle;
	private LinearLayout nullPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_fans_followed);
		init();
		OnClickListener();
	}

	/**
	 * @Title: init
	 * @Description: 初始化控件并请求关注我的列表
	 */
	private void init() {
		 backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText("关注我的");
		myFans = (ListView) findViewById(R.id.lv_my_fans_followed);
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		nullPage = (LinearLayout) findViewById(R.id.ll_core_null);
		model = new AddressBookModel(this);
		model.addResponseListener(this);
		// The reply comes back under GET_ATTENTION_LIST and fills the list.
		model.getAttentinoList("getAttentionMe");
		// On API 19 and later the bars turn translucent, and the title gets top padding equal to
		// the status bar height so it is not covered.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			//透明状态栏
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//透明导航栏
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			int statusBarHeight = Utility.getStatusBarHeight(this);
			rlTitle.setPadding(0,statusBarHeight,0,0);
		}

	}

	/**
	 * @Title: OnClickListener
	 * @Description: 设置点击监听
	 */
	private void OnClickListener() {
		// Only the back button has a click listener on this screen.
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back_btn:
			finish();
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith(ProtocolConst.GET_ATTENTION_LIST)) { //关注列表
			// Null and empty both count as having no fans.
			if(model.fansorfollowedArrayList != null && model.fansorfollowedArrayList.size() != 0){
				myFansFollowedAdapter = new MyFansFollowedAdapter(this, model.fansorfollowedArrayList, model);
				// The model is passed to the adapter as well, so actions started from a row report
				// back here through this listener.
				myFans.setAdapter(myFansFollowedAdapter);
			}else{
				nullPage.setVisibility(View.VISIBLE);
				myFans.setVisibility(View.GONE);
			}
		}
		// After a follow the list is requested again, so it is rebuilt from fresh server data.
		if(url.endsWith(ProtocolConst.ATTENDTION_USER)){	//关注
			model.getAttentinoList("getAttentionMe");
		}
		if(url.endsWith(ProtocolConst.DELETE_ATTENDTION)){	//取消关注
			// After an unfollow the list is likewise requested again and rebuilt.
			model.getAttentinoList("getAttentionMe");
		}
	}
}
