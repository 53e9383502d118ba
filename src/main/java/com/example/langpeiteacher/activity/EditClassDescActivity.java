/*
 * Edits either a class description or a school description, chosen by the "classOrSchool" extra,
 * and saves it through GroupModel. init fills the one text field from the matching extra and
 * registers this activity for the model's replies. onClick either confirms leaving or sends the
 * edit. OnMessageResponse returns the new text to the caller with a result code that tells which
 * description changed.
 */
package com.example.langpeiteacher.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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
import com.example.langpeiteacher.model.GroupModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.LangPeiStyleDialog;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class EditClassDescActivity extends BaseActivity implements View.OnClickListener, BusinessResponse{

	private LinearLayout backBtn;
	private TextView commit;
	private TextView editContent;
	/**
	 * The trimmed text last submitted, kept so OnMessageResponse can return it.
	 */
	private String content;
	/**
	 * The starting intent, reused as the result intent.
	 */
	private Intent intent;
	private GroupModel model;
	/**
	 * Group id from the intent, 0 when the extra is missing.
	 */
	private int id;
	private String classOrSchool;
	private LangPeiStyleDialog dialog;
	private TextView titleText;
	/**
	 * Both original descriptions are kept because groupEdit takes both; the one not being edited
	 * is sent back unchanged.
	 */
	private String aboutSchool;
	private String comment;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LangPeiApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_edit_class_desc);
        init();
        OnClickListener();
		// On API 19 and above the title bar is padded by the status bar height so it stays below
		// the translucent status bar.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rlTitle.setPadding(0, statusBarHeight, 0, 0);
			};
    }

	private void init(){
		backBtn = (LinearLayout)findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		commit = (TextView)findViewById(R.id.tv_my);
		commit.setVisibility(View.VISIBLE);
		commit.setText("完成");
		editContent = (TextView)findViewById(R.id.et_edit);
		titleText = (TextView) findViewById(R.id.tv_titletext);
		intent = getIntent();
		aboutSchool = getIntent().getStringExtra("aboutSchool");
		comment = getIntent().getStringExtra("comment");
		classOrSchool = getIntent().getStringExtra("classOrSchool");
		
		// classOrSchool must be present, since calling equals on a null extra throws. "class"
		// selects the class description; any other value edits the school description.
		if(classOrSchool.equals("class")){
			titleText.setText("班级描述");
			editContent.setText(comment);
		}else{
			titleText.setText("学校描述");
			editContent.setText(aboutSchool);
		}
		
		id = getIntent().getIntExtra("id", 0);
		model = new GroupModel(EditClassDescActivity.this);
		model.addResponseListener(this);
	}
	
	private void OnClickListener(){
		commit.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back_btn:
			// The dialog appears on every back tap, whether or not the text changed; confirming
			// finishes the page.
			dialog = new LangPeiStyleDialog(EditClassDescActivity.this){public void setSureBtn() {
				super.setSureBtn();
				dialog.dismiss();
				finish();
			};};
			dialog.show();
			dialog.setChangeTitle("提示");
			dialog.setEnabled();
			dialog.setHint("你确定放弃编辑?");
			break;
		case R.id.tv_my:
			content = editContent.getText().toString().trim();
			// Trimmed first, so input that is only whitespace is rejected.
			if(content.isEmpty()){
				Toast.makeText(EditClassDescActivity.this, "修改信息不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			
			
			// groupEdit takes the class text, then the school text; the new content replaces only
			// the one being edited.
			if(classOrSchool.equals("class")){
				model.groupEdit(id, content,aboutSchool);
			}else{
				model.groupEdit(id, comment,content);
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// On success the result carries "content", with code 1 for a class edit and 2 for a school
		// edit.
		if(url.endsWith(ProtocolConst.GROUP_EDIT)){
			Toast.makeText(EditClassDescActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
			intent.putExtra("content", content);
			if(classOrSchool.equals("class")){
				setResult(1,intent);
			}else{
				setResult(2, intent);
			}
			
			finish();
		}
	}
	
}
