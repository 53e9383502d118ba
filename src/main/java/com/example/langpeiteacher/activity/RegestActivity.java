/*
 * Registers a new account by phone number, password and SMS code, then signs the user into the
 * chat service. Both buttons check the phone number first. The code request also hands a
 * one-minute countdown to UserModel, and the register request sends number, password and code. A
 * successful login response starts the chat login, whose success stores phone and password in the
 * "user" preferences, sets the app's user name and loads groups and conversations. The screen
 * closes right after starting that login, without waiting for its result.
 */
package com.example.langpeiteacher.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

/**
 * @ClassName: RegestActivity
 * @Description: 注册界面
 */
public class RegestActivity extends Activity implements View.OnClickListener, BusinessResponse {

	private EditText tv_number;
	private EditText tv_identification;
	private EditText tv_pwd;
	private TextView regest;
	private TextView regest_get_identification;
	private UserModel model;
	private CountDownTimer timer;
	private LinearLayout backBtn;
	private TextView titleText;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	public static Activity activity;

	private boolean gou=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_regest);
		// setViews must run first, because setOnClickListener attaches listeners to the views it
		// looks up and builds the timer that updates the code button.
		setViews();//控件初始化
		setOnClickListener();//设置监听器
		activity = this;
		shared = getSharedPreferences("user", MODE_PRIVATE);
		editor = shared.edit();
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(RegestActivity.this);
			rl_title.setPadding(0,statusBarHeight,0,0);
		}
	}

	/**
	 * 设置所有控件的监听器
	 */
	private void setOnClickListener() {
		regest.setOnClickListener(this);
		regest_get_identification.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		/**
		 * 创建一分钟的倒计时
		 */
		timer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				regest_get_identification.setClickable(false);
				regest_get_identification.setText((millisUntilFinished / 1000) + "秒后请重试");
				regest_get_identification.setTextColor(getResources().getColor(R.color.register_btn_color));
				regest_get_identification.setBackgroundResource(R.color.register_btn_backgound);
			}

			@Override
			public void onFinish() {
				regest_get_identification.setText("获取验证码");
				regest_get_identification.setTextColor(Color.WHITE);
				regest_get_identification.setBackgroundResource(R.color.code_btn_backgound);
				regest_get_identification.setClickable(true);
			}
		};
	}

	// 设置布局文件
	private void setViews() {
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.tv_titletext);
		titleText.setText(getString(R.string.register_text));
		tv_number = (EditText) findViewById(R.id.tv_number);
		tv_identification = (EditText) findViewById(R.id.tv_identification);
		tv_pwd = (EditText) findViewById(R.id.tv_pwd);
		regest = (TextView) findViewById(R.id.regest);
		regest_get_identification = (TextView) findViewById(R.id.regest_get_identification);
		model = new UserModel(this);
		model.addResponseListener(this);
	}

	/**
	 * 监听事件处理
	 */
	@Override
	public void onClick(View v) {
		// Whole-string match of 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more
		// digits. "13812345678" passes, while "12812345678" or a 10-digit number fails.
		String telRegex = "[1][34578]\\d{9}";
		switch (v.getId()) {
		// 获取验证码
		case R.id.regest_get_identification:
			if (TextUtils.isEmpty(tv_number.getText().toString())) {
				Toast.makeText(this, R.string.count_do_not_null, Toast.LENGTH_LONG).show();
				return;
			}
			if (!tv_number.getText().toString().matches(telRegex)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				return;
			}
			// The timer goes to UserModel together with the number and the literal
			// "getCodeRegister"; 3 is passed as it stands.
			model.getCodeRegister(tv_number.getText().toString(), "getCodeRegister", timer, 3);
			break;
		// 注册，登陆
		case R.id.regest:
			// Checks run in this order and stop at the first failure with a toast: empty number,
			// bad number format, empty password, empty code, password shorter than 6.
			if (TextUtils.isEmpty(tv_number.getText().toString())) {
				Toast.makeText(this, R.string.count_do_not_null, Toast.LENGTH_LONG).show();
				return;
			}
			if (!tv_number.getText().toString().matches(telRegex)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(tv_pwd.getText().toString())) {
				Toast.makeText(this, R.string.psw_do_not_null, Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(tv_identification.getText().toString())) {
				Toast.makeText(this, R.string.code_do_not_null, Toast.LENGTH_LONG).show();
				return;
			}
			if (tv_pwd.getText().toString().length() < 6) {
				Toast.makeText(this, R.string.paw_number, Toast.LENGTH_LONG).show();
				return;
			}
			model.getCodeRegister(tv_number.getText().toString(), "register", tv_pwd.getText().toString(),
					tv_identification.getText().toString(), 3);
			break;
		case R.id.ll_back_btn:
			// Cancelling stops any further ticks, so the countdown no longer updates the button
			// after the screen closes.
			if(timer!=null){
				timer.cancel();
			}
			finish();
			break;
		}
	}

	/**
	 * 数据接口回调
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		STATUS responseStatus = STATUS.fromJson(jo.optJSONObject("status"));
		if (url.endsWith(ProtocolConst.REGISTER)) {

		}

		if (url.endsWith(ProtocolConst.LOGIN) && responseStatus.code.equals("200")) {
			// The chat account logs in with the phone number as user name and, as password, the
			// string ParseMD5.parseStrToMd5U32 derives from that number, not the typed password.
			EMChatManager.getInstance().login(tv_number.getText().toString(),
					ParseMD5.parseStrToMd5U32(tv_number.getText().toString()), new EMCallBack() {
						@Override
						public void onSuccess() {
							// Phone and password are stored under "user" only after the chat login
							// succeeds.
							editor.putString("phone", tv_number.getText().toString());
							editor.putString("password", tv_pwd.getText().toString());
							editor.commit();
							LangPeiApp.getInstance().setUserName(tv_number.getText().toString());
							Log.i("regest", "登陆聊天服务器成功！");
							try {
								// Loading failures are only printed, so a successful chat login
								// still counts as success.
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
							} catch (Exception e) {
								e.printStackTrace();
							}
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
					});
			// Runs right after the chat login starts, so its callbacks may fire after the screen
			// has closed.
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen and still passes the event on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
