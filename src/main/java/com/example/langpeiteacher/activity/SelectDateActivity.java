/*
 * Shows a calendar under a titled header and, on creation, asks CourseModel for the course list of
 * the time passed in the "courseTime" extra. init runs the layout lookups, the window setup and
 * the request in that order. It registers this activity as the model's listener before the call,
 * so the reply reaches OnMessageResponse, where it is matched by URL suffix. The back row only
 * finishes the activity.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.model.CourseModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.Utility;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectDateActivity extends BaseActivity implements BusinessResponse,View.OnClickListener{

	private CalendarView calendarView;
	private LinearLayout backBtn;
	private Intent intent;
	private TextView titleText;
	private CourseModel courseModel;
	private String courseTime;
	private RelativeLayout rl_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_select);
		LangPeiApp.getInstance().addActivity(this);
		init();
		OnClickListener();
	}

	private void init(){
		backBtn = (LinearLayout)findViewById(R.id.ll_back_btn);
		titleText = (TextView)findViewById(R.id.tv_titletext);
		calendarView = (CalendarView)findViewById(R.id.calendarView);
		
		titleText.setText("日期选择");
		
		// On API 19 and later the system bars are made translucent and the title bar is padded
		// down by the status bar's height, so its contents sit below that bar.
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = getWindow();
            window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            rl_title = (RelativeLayout)findViewById(R.id.rl_title);
            int statusBarHeight = Utility.getStatusBarHeight(SelectDateActivity.this);
            rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
		
		courseModel = new CourseModel(this);
		
		// getStringExtra returns null when the caller passed no "courseTime", and that null is
		// handed on to getCourseList unchanged.
		courseTime = getIntent().getStringExtra("courseTime");

		// The listener is added before getCourseList is called, so this activity is already among
		// the model's listeners whenever the reply is delivered.
		courseModel.addResponseListener(this);
		courseModel.getCourseList(courseTime);
	}		
	
	private void OnClickListener() {
		backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_btn:
			finish();
			break;
		}
	}


	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if(url.endsWith(ProtocolConst.COURSE_LIST_ACCORDING_TIME)) {
			
		}
	}
}
