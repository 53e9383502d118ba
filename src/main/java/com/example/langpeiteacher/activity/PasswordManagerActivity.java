/*
 * Presents a change-password form with old, new and repeated new password fields, a confirm button
 * and a back button. init must run before OnClickListener, because the latter attaches this
 * activity as the click listener to the views init looks up. The confirm handler reads the fields
 * and compares the new password with its repetition.
 */
package com.example.langpeiteacher.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.utils.Utility;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordManagerActivity extends BaseActivity implements View.OnClickListener,BusinessResponse {
	
	private ImageView backBtn;
	private TextView titleText;
	private TextView surebtn;
	private EditText oldPwdText;
	private EditText newPwdText;
	private EditText newPwdAgainText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		init();
		OnClickListener();
		// Above API 18 the bars are made translucent, and the title bar is padded by the status
		// bar height so it stays below the status bar.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(PasswordManagerActivity.this);
			rl_title.setPadding(0,statusBarHeight,0,0);
		}
	}

	private void init() {
		backBtn = (ImageView) findViewById(R.id.iv_return_myself);
		titleText = (TextView) findViewById(R.id.tv_titletext);
		surebtn = (TextView) findViewById(R.id.tv_sure_btn);
		oldPwdText = (EditText) findViewById(R.id.et_oldpwd);
		newPwdText = (EditText) findViewById(R.id.et_newpwd);
		newPwdAgainText = (EditText) findViewById(R.id.et_newpwd_again);
	}
	
	private void OnClickListener() {
		backBtn.setOnClickListener(this);
		surebtn.setOnClickListener(this);
	}
	

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return_myself:
			finish();
			break;
		case R.id.tv_sure_btn: {
			oldPwdText.getText().toString();
			String new_pwd = newPwdText.getText().toString();
			String new_pwd_again = newPwdAgainText.getText().toString();
			// The condition needs at least 6 characters and two equal entries: "abc123" twice
			// passes, while "abc12" twice or two different entries fail.
			if (new_pwd.length() >= 6 && new_pwd.equals(new_pwd_again)) {
			}
			break;
		}
		default:
			break;
	}	

  }

}
