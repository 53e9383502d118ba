/*
 * Shows one class announcement loaded from the server and lets the teacher open it for editing.
 * initView reads groupId, type and classContentId from the launching Intent and asks
 * GetClassImageModel for that announcement's detail. When the detail reply arrives,
 * OnMessageResponse fills the name, time, title and content views from
 * model.classimageandannouncement. The edit button hands those same model fields to
 * CreateNewAnnouncementActivity in "edit" mode and closes this screen.
 */
package com.example.langpeiteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.model.GetClassImageModel;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.STATUS;
import com.example.langpeiteacher.utils.Utility;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassAnnouncementDetailActivity extends Activity implements
		BusinessResponse, OnClickListener {

	private LinearLayout backBtn;

	private TextView editBtn;

	private XListView classImageList;

	private TextView teacherName;

	private TextView announcementTitle;

	private TextView announcementContent;

	private TextView announcementTime;

	private SharedPreferences sp;

	private Editor editor;

	private String groupId;

	private int i = 0;

	private UserModel loginModel;

	private TextView titleText;

	private String type;

	private GetClassImageModel model;

	private String classContentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_class_announcement_detail);
		initView();
		setListener();
		// Above API 18 (JELLY_BEAN_MR2), the status and navigation bars are made translucent, so
		// the layout extends under the status bar. Padding rl_title by the status bar height keeps
		// the title bar's content below it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = this.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			RelativeLayout rl_title = (RelativeLayout) this
					.findViewById(R.id.rl_title);
			rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	private void initView() {
		teacherName = (TextView) findViewById(R.id.tv_teacher);
		announcementTime = (TextView) findViewById(R.id.tv_time_anouncement);
		announcementTitle = (TextView) findViewById(R.id.tv_announcement_title);
		announcementContent = (TextView) findViewById(R.id.tv_announcement_content);
		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText("公告详情");
		editBtn = (TextView) findViewById(R.id.tv_my);
		editBtn.setVisibility(View.VISIBLE);
		editBtn.setText("编辑");
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		groupId = getIntent().getStringExtra("groupId");
		type = getIntent().getStringExtra("type");
		sp = getSharedPreferences("session", MODE_PRIVATE);
		model = new GetClassImageModel(this);
		classContentId = getIntent().getStringExtra("classContentId");
		// The reply is delivered asynchronously to OnMessageResponse, which is the only place the
		// views are filled.
		model.getClassAnnouncementDetail(classContentId);
		model.addResponseListener(this);
	}

	private void setListener() {
		editBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_btn:
			finish();
			break;
		case R.id.tv_my:
			Intent intent = new Intent(this, CreateNewAnnouncementActivity.class);
			intent.putExtra("groupId", groupId);
			// Title and content come from the model's parsed detail, so the editor opens with the
			// text currently shown, together with the same classContentId.
			intent.putExtra("announcementTitle", model.classimageandannouncement.title);
			intent.putExtra("announcementContent", model.classimageandannouncement.content);
			intent.putExtra("classContentId", classContentId);
			intent.putExtra("editOrCreate", "edit");
			startActivity(intent);
			// finish() removes this screen from the back stack, so leaving the editor does not
			// return to the detail as it was before the edit.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		STATUS.fromJson(jo.optJSONObject("status"));
		// Replies are told apart by URL suffix; any other reply only has its status parsed.
		if(url.endsWith(ProtocolConst.GET_CLASS_IMAGE_OR_ANNOUNCEMENT_DETAIL)){
			teacherName.setText(model.classimageandannouncement.nickName);
			// Appending "000" multiplies the stored value by 1000. For example, "1500000000"
			// becomes "1500000000000", and that string is what the formatter receives.
			announcementTime.setText(Utility.timeTransformYYMMDDHHMM(model.classimageandannouncement.createTime + "000"));
			announcementTitle.setText(model.classimageandannouncement.title);
			announcementContent.setText(model.classimageandannouncement.content);
		}
	}

}
