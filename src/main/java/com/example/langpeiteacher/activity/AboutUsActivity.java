/*
 * Shows the about screen, with a back button and a button that copies the shown account text to
 * the clipboard. onCreate registers the activity with the app instance and binds the views in
 * init. Only then does it attach the click listener, since the listener setup uses the views that
 * init finds. On newer platforms it also makes the status and navigation bars translucent.
 */
package com.example.langpeiteacher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.utils.Utility;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements OnClickListener,
		BusinessResponse {
	private LinearLayout backBtn;
	private TextView titleText;
	private TextView aboutUs;
	private TextView tvWeixinAccount;
	private TextView tvCopyWeixinAccount;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_about_us);
		init();
		OnClickListener();
		// Runs only above API 18, that is from API 19. The title bar is then padded down by the
		// status bar height, so its content is not covered by the translucent status bar.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	private void init() {
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText(R.string.about_us);
		tvWeixinAccount = (TextView) findViewById(R.id.tv_weixin_account);
		tvCopyWeixinAccount = (TextView) findViewById(R.id.tv_copy_weixin_account);
	}
	
	private void OnClickListener() {
		backBtn.setOnClickListener(this);
		tvCopyWeixinAccount.setOnClickListener(this);
	}


	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_btn:
			finish();
			break;
		case R.id.tv_copy_weixin_account:
			ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// The account text is trimmed before it goes to the clipboard, and a short toast
			// confirms the copy.
			copy.setText(tvWeixinAccount.getText().toString().trim());
			Toast.makeText(AboutUsActivity.this, "已经复制", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * This screen creates no model, so the response callback has nothing to handle.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		
	}
}
