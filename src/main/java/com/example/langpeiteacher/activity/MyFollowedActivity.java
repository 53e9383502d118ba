/*
 * Shows the accounts returned by AddressBookModel.getAttentinoList("getMeAttention") in a list, or
 * an empty-state page when there are none. onCreate registers the activity with LangPeiApp, builds
 * the views, starts the request in init, and then wires the back button. Results arrive later in
 * OnMessageResponse, which this activity receives because init adds it as the model's response
 * listener. Follow and unfollow replies on the same model trigger a new list request, so the
 * screen redraws from the fresh reply.
 */
package com.example.langpeiteacher.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class MyFollowedActivity extends BaseActivity implements OnClickListener, BusinessResponse {

	private RelativeLayout rlTitle;
	private LinearLayout backBtn;
	private LinearLayout nullPage;
	private TextView titleText;
	private TextView hintText;
	private ListView myFollowed;
	private AddressBookModel model;
	private MyFansFollowedAdapter myFansFollowedAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_fans_followed);
		init();
		OnClickListener();
	}

	private void init() {
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText("我关注的");
		myFollowed = (ListView)findViewById(R.id.lv_my_fans_followed);
		hintText = (TextView) findViewById(R.id.tv_hint_no_point);
		nullPage = (LinearLayout)findViewById(R.id.ll_core_null);
		hintText.setText("你还没有关注的人哦！");
		
		model = new AddressBookModel(this);
		// The listener is added before the request is sent, so the reply reaches
		// OnMessageResponse.
		model.addResponseListener(this);
		model.getAttentinoList("getMeAttention");
		
        // From API 19 on (above JELLY_BEAN_MR2), the status and navigation bars become translucent
        // and the layout draws beneath the status bar. Padding the title bar by the status bar
        // height keeps the title below it.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
	        Window window = getWindow();
	        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
	                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
	                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	        int statusHeight = Utility.getStatusBarHeight(this);
	        rlTitle.setPadding(0, statusHeight, 0, 0);
        }
	}

	private void OnClickListener(){
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		// A null or empty list hides the ListView and shows nullPage. Otherwise each reply builds
		// a new adapter over the model's current list.
		if (url.endsWith(ProtocolConst.GET_ATTENTION_LIST)) {
			if (model.fansorfollowedArrayList == null 
					|| model.fansorfollowedArrayList.size() == 0) {
				myFollowed.setVisibility(View.GONE);
				nullPage.setVisibility(View.VISIBLE);
			}else {
				// The adapter is handed the same model instance whose replies come to this
				// listener.
				myFansFollowedAdapter = new MyFansFollowedAdapter(this, model.fansorfollowedArrayList, model);
				myFollowed.setAdapter(myFansFollowedAdapter);
			}
		}
		// After a follow or unfollow reply the list is fetched again, and the GET_ATTENTION_LIST
		// branch redraws it from that reply.
		if (url.endsWith(ProtocolConst.ATTENDTION_USER)) {
			model.getAttentinoList("getMeAttention");
		}
		if (url.endsWith(ProtocolConst.DELETE_ATTENDTION)) {
			model.getAttentinoList("getMeAttention");
		}
	}
}
