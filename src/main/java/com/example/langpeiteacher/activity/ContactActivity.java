/*
 * Registers itself with LangPeiApp and, above API 18, makes the system bars translucent. No layout
 * is set, and its click, view-setup and reply handlers take no action, so the contactList map
 * stays empty.
 */
package com.example.langpeiteacher.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.easemob.chatuidemo.domain.User;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.Utility;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends BaseActivity implements OnClickListener,
		BusinessResponse {

	private Map<String, User> contactList = new HashMap<String, User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		// On API 19 and above, the bars become translucent and the title bar is padded by the
		// status bar height, as on the other screens; with no layout set there is no title bar.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = this.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout rl_title = (RelativeLayout) this
					.findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			// With no content view, findViewById finds no rl_title and returns null, so this check
			// keeps onCreate from throwing.
			if (rl_title != null) {
				rl_title.setPadding(0, statusBarHeight, 0, 0);
			}
		}
	}

	private void initView() {

	}

	/**
	 * A method may share a name with the imported OnClickListener interface because Java keeps
	 * method and type names apart.
	 */
	private void OnClickListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_course:
			break;

		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Replies are matched by URL suffix; a GET_CONTACT_LIST reply is recognised but changes
		// nothing.
		if (url.endsWith(ProtocolConst.GET_CONTACT_LIST)) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
