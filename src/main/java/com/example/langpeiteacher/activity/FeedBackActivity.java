/*
 * Collects a free-text suggestion, sends it through UserModel.createBack, and closes the page once
 * the reply for ProtocolConst.CREATE arrives. The back button and the hardware back key both show
 * a confirm dialog when the field has text and finish at once when it is empty.
 */
package com.example.langpeiteacher.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.view.LangPeiStyleDialog;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener,BusinessResponse{
	private TextView registerBtn;
	private TextView title_text;
	private EditText feedback_recommendation;
	private LinearLayout title_back;
	private UserModel articleModel;
	/** 退出时确认放弃编辑的对话框 */
	private LangPeiStyleDialog langPeiStyleDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init();
	}
	
	private void init(){
		title_back = (LinearLayout)findViewById(R.id.ll_back_btn);
		title_back.setVisibility(View.VISIBLE);
		title_text = (TextView) findViewById(R.id.tv_titletext);
		registerBtn = (TextView)findViewById(R.id.tv_register_btn);
		registerBtn.setText(R.string.create);
		registerBtn.setVisibility(View.VISIBLE);
		title_text.setText("意见反馈");
		feedback_recommendation = (EditText) findViewById(R.id.feedback_recommendation);
		registerBtn.setOnClickListener(this);
		title_back.setOnClickListener(this);
		articleModel = new UserModel(FeedBackActivity.this);
		articleModel.addResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back_btn:
			// The text is not trimmed, so even whitespace counts as an edit and brings up the
			// dialog.
			if(!feedback_recommendation.getText().toString().isEmpty()){
				langPeiStyleDialog = new LangPeiStyleDialog(FeedBackActivity.this) {
					public void setSureBtn() {
						super.setSureBtn();
						langPeiStyleDialog.dismiss();
						FeedBackActivity.this.finish();
					};
				};
				langPeiStyleDialog.show();
				langPeiStyleDialog.setHint("是否放弃当前编辑?");
				langPeiStyleDialog.setChangeTitle("提示");
				langPeiStyleDialog.setEnabled();
			}else{
				finish();
			}
			break;
		case R.id.tv_register_btn:
			String suggestion = feedback_recommendation.getText().toString();
        	// TextUtils.isEmpty rejects only an empty string, so a suggestion of spaces alone is
        	// still sent.
        	if (TextUtils.isEmpty(suggestion)) {
				Toast.makeText(FeedBackActivity.this, "请输入反馈信息", Toast.LENGTH_SHORT).show();
				return;
			}
        	// The first argument is a fixed title; the reply is handled in OnMessageResponse.
        	articleModel.createBack("意见反馈", suggestion);
        	break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled; repeats skip the dialog check.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(!feedback_recommendation.getText().toString().isEmpty()){
				langPeiStyleDialog = new LangPeiStyleDialog(FeedBackActivity.this) {
					public void setSureBtn() {
						super.setSureBtn();
						langPeiStyleDialog.dismiss();
						FeedBackActivity.this.finish();
					};
				};
				langPeiStyleDialog.show();
				langPeiStyleDialog.setHint("是否放弃当前编辑?");
				langPeiStyleDialog.setChangeTitle("提示");
				langPeiStyleDialog.setEnabled();
			}else {
				finish();
			}
		}
		// Every key, back included, also reaches super.onKeyDown after the branch above.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only a reply whose URL ends with ProtocolConst.CREATE closes the page.
		if(url.endsWith(ProtocolConst.CREATE)){
			finish();
		}
	}

}
