/*
 * Shows the user agreement screen with a title bar and a back image that closes it. The activity
 * registers itself with LangPeiApp's activity list. It makes the system bars translucent on newer
 * API levels, padding the title bar by the status bar height.
 */
package com.example.langpeiteacher.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.utils.Utility;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户协议界面
 */
public class UserAgreement extends BaseActivity implements BusinessResponse, View.OnClickListener{

	/** The back btn. */
	/* 返回图片按钮 */
	private ImageView backBtn;
	
	/** The user agree. */
	/* 用户协议显示文本 */
	private TextView userAgree;
	
	/** The titletext. */
    private TextView titleText;
	//顶部布局
    private RelativeLayout rl_title;
	
	
	/**
	 * On create.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_agreement);
		// Adds this activity to the application-wide list kept by LangPeiApp.
		LangPeiApp.getInstance().addActivity(this);
		//初始化
		init();
		//点击监听
		OnClickListener();
		//动态修改顶部的高度
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// On API 19 and up the bars turn translucent, and the title bar gets top padding equal
			// to the status bar height.
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
	}
	
	
	/**
	 * Initializes the views.
	 */
	private void init() {
		
		userAgree = (TextView)findViewById(R.id.tv_user_agree);
		backBtn = (ImageView)findViewById(R.id.iv_return_myself);
		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText(R.string.user_agree);
		// The same translucency and padding step already ran here from init. Running it again in
		// onCreate does not double the gap, because setPadding replaces the padding rather than
		// adding to it.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			rl_title = (RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
	}
	
	/**
	 * On click listener.
	 */
	private void OnClickListener() {
		// Only the back image is clickable on this screen.
		backBtn.setOnClickListener(this);
	}

	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		// Only the back image id is handled; any other id falls through to default and is ignored.
		switch (v.getId()) {
		//返回图片按钮
		case R.id.iv_return_myself:
			finish();
			break;
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see com.ZalteZa.model.BusinessResponse#OnMessageResponse(java.lang.String, org.json.JSONObject, com.androidquery.callback.AjaxStatus)
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		
		
		
	}

}
