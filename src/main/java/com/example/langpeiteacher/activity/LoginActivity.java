/*
 * Login screen that pre-fills the saved phone number, checks that both fields are filled, and
 * sends the credentials through UserModel.login. When the server's status code is "200" it also
 * logs into the chat service, and only when that succeeds does it save the phone and password, set
 * the app user name, load chat groups and conversations, and finish. The back key must be pressed
 * twice within three seconds to leave.
 */
package com.example.langpeiteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.model.BusinessResponse;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.STATUS;
import com.example.langpeiteacher.utils.ParseMD5;
import com.example.langpeiteacher.utils.Utility;
import com.external.activeandroid.util.Log;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,BusinessResponse{

	private TextView titleText;
	private TextView registerBtn;

	/** 用户名 */
	private EditText userName;
	/** 密码 */
	private EditText pwd;

	/** 登录按钮 */
	private TextView login;
	/** 用户模块 */
	private UserModel model;
	/** 忘记密码 */
	private TextView forget_pwd;
	/**标题状态栏*/
	private RelativeLayout rl_title;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;
	/**
	 * The "user" preferences hold the last phone and password, written only after a full login
	 * succeeds.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_login);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 设置透明导航栏
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// 获取状态栏(statusbar)高度
			rl_title =(RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
		setViews();
		setOnclickListener();
	}

	/**
	 * The UserModel is created and registered here, so it exists before any login tap can reach
	 * onClick.
	 */
	private void setOnclickListener() {
		login.setOnClickListener(this);
		forget_pwd.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		model = new UserModel(this);
		model.addResponseListener(this);
	}

	private void setViews() {
		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText(getString(R.string.login_title));
		registerBtn = (TextView) findViewById(R.id.tv_register_btn);
		registerBtn.setVisibility(View.VISIBLE);
		login = (TextView) findViewById(R.id.tv_login);
		userName = (EditText) findViewById(R.id.tv_number);
		pwd  = (EditText) findViewById(R.id.tv_pwd);
		forget_pwd = (TextView) findViewById(R.id.forget_pwd);
		//获取帐号
		shared = getSharedPreferences("user",MODE_PRIVATE);
		editor = shared.edit();
		// Pre-filled before the watcher is attached, so restoring the phone number does not clear
		// the password field.
		userName.setText(shared.getString("phone", ""));
		userName.addTextChangedListener(new  TextWatcher(){  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Any change to the user name empties the password field.
            	pwd.getText().clear();
            }  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
            }  
            @Override  
            public void afterTextChanged(Editable s) {  

            }  
        });  
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login://登录
			// Both fields must be non-empty; otherwise a toast is shown and no request is sent.
			if(TextUtils.isEmpty(userName.getText().toString())){
				Toast.makeText(LoginActivity.this, R.string.count_do_not_null, Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(pwd.getText().toString())){
				Toast.makeText(LoginActivity.this, R.string.psw_do_not_null, Toast.LENGTH_SHORT).show();
			}else{
				model.login(userName.getText().toString(), pwd.getText().toString());
			}
			break;
		case R.id.forget_pwd://忘记密码
			Intent intent1 = new Intent(this, ForgetPwdActivity.class);
			startActivity(intent1);
			// The login screen stays open underneath; only a result is set for the caller.
			setResult(RESULT_OK);
			break;
		case R.id.tv_register_btn://注册
			Intent intent = new Intent(this, RegestActivity.class);
			startActivity(intent);
			setResult(RESULT_OK);
			break;
		default:
			break;
		}

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// The status object is parsed for every response, and only LOGIN responses are acted on.
		STATUS state = STATUS.fromJson(jo.optJSONObject("status"));
		if(url.endsWith(ProtocolConst.LOGIN)){//登录
			// Only code "200" continues to the chat login; other codes produce no message here.
			if(state.code.equals("200")){
				final EMCallBack  callBack = new EMCallBack() {
					@Override
					public void onSuccess() {
						// Saved only after the chat login succeeds, so a failed chat login leaves
						// the previous phone in preferences.
						editor.putString("phone", userName.getText().toString());
						editor.putString("password", pwd.getText().toString());
						editor.commit();
						LangPeiApp.getInstance().setUserName(userName.getText().toString());
						Log.d("shen", "登陆聊天服务器成功！");
						try {
							// A failure while loading groups or conversations is printed, and the
							// screen still closes.
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
						}catch (Exception e) {
							e.printStackTrace();
						}
						LoginActivity.this.finish();
					}
					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						// the chat service answers on its own thread: the toast is shown on the main thread
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "登录聊天服务器失败", Toast.LENGTH_SHORT).show();
							}
						});
					}

				};
				// The chat password is an MD5 value derived from the user name, not the typed
				// password, so the chat login does not depend on the password field.
				EMChatManager.getInstance().login(userName.getText().toString(), ParseMD5.parseStrToMd5U32(userName.getText().toString()),callBack);
			}
		}
	}
	/**
	 * 按键监听退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With mExitTime 0, a press at 10000 ms shows the hint and stores 10000; a press at
			// 12000 (gap 2000) finishes, while one at 14000 (gap 4000) shows the hint again.
			if (System.currentTimeMillis()-mExitTime>3000) {
				Toast.makeText(this, "再按一次退出",Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}else{
				finish();
			}
			// The back key is always consumed here, so the default back handling never runs for
			// it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
