/*
 * Lets a teacher write a class announcement with a theme and content, either new for the group
 * given in the intent or edited when the intent says "edit". Publishing needs both fields filled.
 * It then calls GetClassImageModel, using editClassAnnouncement for edits or uploadImage with type
 * "2" for new posts. The screen closes when either matching response arrives. Leaving with any
 * text typed asks for confirmation first.
 */
package com.example.langpeiteacher.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.model.GetClassImageModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.LangPeiStyleDialog;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建新公告
 */
public class CreateNewAnnouncementActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	private EditText announcementTheme, announcementContent;
	private TextView titleText,commit;
	private LinearLayout backBtn;
	private GetClassImageModel model;
	/**
	 * groupId is used when creating a new announcement, and classContentId when editing an
	 * existing one.
	 */
	private String groupId,classContentId;
	private String editOrCreate;
	private LangPeiStyleDialog langPeiStyleDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the screen with the app-wide activity list.
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_new_creat_announcement);
		initView();
		setListener();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout rl_title =(RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText("公告");
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		commit = (TextView) findViewById(R.id.tv_my);
		commit.setText("发布");
		commit.setVisibility(View.VISIBLE);
		announcementTheme = (EditText) findViewById(R.id.et_input_announcement_theme);
		announcementContent = (EditText) findViewById(R.id.et_input_announcement_content);
		groupId = getIntent().getStringExtra("groupId");
		editOrCreate = getIntent().getStringExtra("editOrCreate");
		// The editOrCreate extra must be present, because equals is called on it. In edit mode the
		// id, title and content are filled from the intent.
		if(editOrCreate.equals("edit")){
			classContentId = getIntent().getStringExtra("classContentId");
			announcementTheme.setText(getIntent().getStringExtra("announcementTitle"));
			announcementContent.setText(getIntent().getStringExtra("announcementContent"));
		}
		
	}

	private void setListener() {
		backBtn.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_btn:
			// The screen closes at once only when both fields are empty; otherwise a confirm
			// dialog decides.
			if (TextUtils.isEmpty(announcementTheme.getText().toString())
					&& TextUtils.isEmpty(announcementContent.getText()
							.toString())) {
				finish();
			} else {
				langPeiStyleDialog = new LangPeiStyleDialog(
						CreateNewAnnouncementActivity.this) {
					@Override
					public void setSureBtn() {
						super.setSureBtn();
						langPeiStyleDialog.dismiss();
						CreateNewAnnouncementActivity.this.finish();
					}
				};
				langPeiStyleDialog.show();
				langPeiStyleDialog.setEnabled();
				langPeiStyleDialog.setChangeTitle("提示");
				langPeiStyleDialog.setHint("是否放弃当前编辑?");
			}

			break;
		case R.id.tv_my:
			// A new model is built on every tap of the publish button.
			model = new GetClassImageModel(this);
			boolean content, theme;
			if (!TextUtils.isEmpty(announcementTheme.getText().toString())) {
				theme = true;
			} else {
				theme = false;
			}
			if (!TextUtils.isEmpty(announcementContent.getText().toString())) {
				content = true;
			} else {
				content = false;
			}
			// Both fields must be non-empty; whitespace alone passes this check but is trimmed
			// before sending.
			if (content && theme) {
				if(editOrCreate.equals("edit")){
					model.editClassAnnouncement(classContentId, announcementTheme.getText().toString().trim(), announcementContent.getText().toString().trim());
				}else{
				model.uploadImage(announcementContent.getText().toString()
						.trim(), "2", announcementTheme.getText().toString()
						.trim(), groupId, null);
				}
				// The listener is attached after the request is sent, and only on the path where a
				// request was actually made.
				model.addResponseListener(this);
			}else{
				Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Handles the hardware back key like the back button, and always returns false.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
    		if(TextUtils.isEmpty(announcementTheme.getText().toString())&&TextUtils.isEmpty(announcementContent.getText().toString())){
    			finish();
    		}else{
    			langPeiStyleDialog = new LangPeiStyleDialog(CreateNewAnnouncementActivity.this){
    				@Override
    				public void setSureBtn() {
    					super.setSureBtn();
    					langPeiStyleDialog.dismiss();
    					CreateNewAnnouncementActivity.this.finish();
    				}
    			};
    			langPeiStyleDialog.show();
    			langPeiStyleDialog.setEnabled();
    			langPeiStyleDialog.setChangeTitle("提示");
    			langPeiStyleDialog.setHint("是否放弃当前编辑?");
    		}
    		break;
    	}
    	return false;
    }

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Either response closes the screen; each is matched by its URL suffix.
		if(url.endsWith(ProtocolConst.UPLOAD_IMAGE_OR_ANNOUNCET)){
			finish();
		}
		if(url.endsWith(ProtocolConst.EDITCLASSCONTENT)){
			finish();
		}
	}
}
