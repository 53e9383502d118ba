/*
 * Runs a two-step password reset by phone: the user asks for a verification code, then submits the
 * number, a new password and the code. Both requests go through a UserModel with this activity as
 * listener. Both replies reach OnMessageResponse under the same FORGET_PASSWORD URL suffix, so the
 * isIdentifyCodeOrCommit flag tells them apart. The code reply saves the session id that the
 * submit must send back and starts a 60-second resend lockout. The submit reply wipes the saved
 * login preferences and closes the screen.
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
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.utils.Utility;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends Activity implements
        View.OnClickListener,BusinessResponse {
    private TextView titleText;
    private LinearLayout backBtn;
    private EditText tv_number, tv_identification, tv_pwd;
    private TextView commit, pwd_reset_get_identifycode;
    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static Activity activity;
    private CountDownTimer timer;
    private UserModel userModel;
    /**
     * True after a code request and false after a submit; OnMessageResponse reads it to tell the
     * two replies apart, since both share one URL suffix.
     */
    private boolean isIdentifyCodeOrCommit=true;
    /**
     * Session id taken from the code request's reply and sent back with the submit; it stays null
     * until that reply arrives.
     */
    private String sessionId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LangPeiApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_forget_pwd);
        setViews();
        setOnclicListener();
        activity=this;
        // From API 19 up, the status and navigation bars are made translucent, so the title bar is
        // padded down by the status-bar height to keep it from sitting under the status bar.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            RelativeLayout rl_title= (RelativeLayout) findViewById(R.id.rl_title);
            int statusBarHeight = Utility.getStatusBarHeight(ForgetPwdActivity.this);
            rl_title.setPadding(0,statusBarHeight,0,0);
        }



    }

    private void setOnclicListener() {
        commit.setOnClickListener(this);
        pwd_reset_get_identifycode.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    private void setViews() {
        backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.tv_titletext);
        titleText.setText(getString(R.string.pwd_reset_tv));
        tv_number = (EditText) findViewById(R.id.tv_number);
        tv_identification = (EditText) findViewById(R.id.tv_identification);
        tv_pwd = (EditText) findViewById(R.id.tv_pwd);
        commit = (TextView) findViewById(R.id.commit);
        pwd_reset_get_identifycode = (TextView) findViewById(R.id.pwd_reset_get_identifycode);

    }

    @Override
    public void onClick(View v) {
        // Eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. A ten-digit
        // entry or one starting with 12 is rejected.
        String telRegex = "[1][34578]\\d{9}";

        switch (v.getId()) {
            case R.id.pwd_reset_get_identifycode:
                if (TextUtils.isEmpty(tv_number.getText().toString())) {
                    Toast.makeText(this, R.string.count_do_not_null, Toast.LENGTH_LONG).show();
                } else if (!tv_number.getText().toString().matches(telRegex)) {
                    Toast.makeText(this, R.string.count_not_formate, Toast.LENGTH_LONG).show();
                } else {
                // Built here but started only when the code reply arrives in OnMessageResponse. It
                // ticks every second for 60 seconds; with 45500 ms left the button shows 45
                // followed by the retry text. The button stays unclickable until onFinish restores
                // its label, colours and clickability.
                timer=new CountDownTimer(60000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            pwd_reset_get_identifycode.setClickable(false);
                            pwd_reset_get_identifycode.setText(millisUntilFinished /1000 +"秒后请重试");
                            //设置按钮为灰色，这时是不能点击的
                            pwd_reset_get_identifycode.setTextColor(getResources().getColor(R.color.register_btn_color));
                            pwd_reset_get_identifycode.setBackgroundResource(R.color.register_btn_backgound);
                        }
                        @Override
                        public void onFinish() {
                            pwd_reset_get_identifycode.setText("获取验证码");
                            pwd_reset_get_identifycode.setTextColor(Color.WHITE);
                            pwd_reset_get_identifycode.setBackgroundResource(R.color.code_btn_backgound);
                            pwd_reset_get_identifycode.setClickable(true);
                        }
                    };
                    // Each request gets a fresh model registered with this activity as listener;
                    // userModel keeps the latest one so the reply handler reads that model's
                    // session.
                    userModel=new UserModel(this);
                    userModel.addResponseListener(this);
                    userModel.findPwdGetIdentifyCode(tv_number.getText().toString(),
                            "getCodeForgetPassword");
                    isIdentifyCodeOrCommit=true;
                }
                break;
            case R.id.commit:
                // Fields are checked in the order number, password, code, and only the first empty
                // one is reported; the number's format is not checked on submit.
                if (TextUtils.isEmpty(tv_number.getText().toString())) {
                    Toast.makeText(this, R.string.count_do_not_null, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(tv_pwd.getText().toString())) {
                    Toast.makeText(this, R.string.psw_do_not_null, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(tv_identification.getText().toString())) {
                    Toast.makeText(this, R.string.code_do_not_null, Toast.LENGTH_LONG).show();
                } else {
                    userModel=new UserModel(this);
                    userModel.addResponseListener(this);
                    userModel.findPwd(tv_number.getText().toString(),"changePassword"
                            ,tv_pwd.getText().toString(),tv_identification.getText().toString(),
                            sessionId);
                    isIdentifyCodeOrCommit=false;
                }
                break;
            case R.id.ll_back_btn:finish();
            default:break;

        }

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith(ProtocolConst.FORGET_PASSWORD)){
            if (isIdentifyCodeOrCommit){
                // Keeps the session id the server attached to the code request, then starts the
                // resend lockout.
                sessionId=userModel.session.sid;
                timer.start();
            }
        }
        if (url.endsWith(ProtocolConst.FORGET_PASSWORD)){
            if(!isIdentifyCodeOrCommit){
                // Clears every key in the login preferences, not just the password, and commit
                // writes the change synchronously before the screen closes.
                SharedPreferences sp=getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();//拿到sharedpreferences的编辑器
                editor.clear();//clear清除所有的键和值
                editor.commit();//把清除后的数据提交给sp
                finish();
            }
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the default key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
