/*
 * Drives the settings screen: it shows the app version and the user's avatar, and it flips three
 * notification switches. The notification-detail switch is stored as the string "true" or "false"
 * under isPlayContent in the "user" preferences. The sound and vibrate switches are stored in the
 * chat SDK model and pushed into the shared EMChatOptions. onCreate runs init before
 * OnClickListener, because listeners attach to the views that init looks up. OnClickListener also
 * creates the invite-message dao that the account-exit path later uses. The exit button opens a
 * MyDialog whose two overrides either leave for the home screen or fully log out and return to
 * LoginActivity.
 */
package com.example.langpeiteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chatuidemo.DemoHXSDKModel;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.SESSION;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.CircularImage;
import com.example.langpeiteacher.view.MyDialog;
import com.androidquery.callback.AjaxStatus;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class SystemSetActivity.
 */
public class SystemSetActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	/** The mysef image head. */
	/* 圆形图像 */
	private CircularImage mysefImageHead;

	/** The my self info. */
	private RelativeLayout mySelfInfo;

	/** The password manager. */
	private RelativeLayout passwordManager;

	/** The titletext. */
	private TextView titletext;

	/** The back btn. */
	private LinearLayout backBtn;

	/** The exit btn. */
	private TextView exitBtn;

	/** The about us btn. */
	private RelativeLayout aboutUsBtn;

	/** The switch notice detail. */
	private ImageView switchNoticeDetail;

	/** The intent. */
	private Intent intent;

	/** The preferences. */
	private SharedPreferences sp;

	/** The is play contet. */
	private String isPlayContet;

	/** The editor. */
	private SharedPreferences.Editor editor;

	/** The switch volume. */
	private ImageView switchVolume;

	/** The switch shake. */
	private ImageView switchShake;

	/** The model. */
	private DemoHXSDKModel model;

	/** The chat options. */
	private EMChatOptions chatOptions;

	/** The my dialog. */
	private MyDialog myDialog;

	/** The version. */
	private TextView version;
	/**
	 * Filled from the dao only during account exit, holding the invite messages whose senders are
	 * then deleted.
	 */
	private List<InviteMessage> msgs;
	/**
	 * Created in OnClickListener and used only by setExitAccount to clear invite messages.
	 */
	private InviteMessgeDao dao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		init();
		// Must follow init, since it registers listeners on views that init assigns.
		OnClickListener();
		// On API levels above JELLY_BEAN_MR2 (19 and up) the status and navigation bars are made
		// translucent. The title bar is then padded by the status bar height so its content sits
		// below the status bar.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
			int statusBarHeight = Utility.getStatusBarHeight(this);
			rl_title.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	/**
	 * Initializes the views and the switch states.
	 */
	private void init() {
		// A missing isPlayContent key reads as "", which the checks below treat the same as
		// "false".
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		editor = sp.edit();
		isPlayContet = sp.getString("isPlayContent", "");
		version = (TextView) findViewById(R.id.tv_version);
		// The version label is the version text prefixed with "V".
		version.setText("V" + Utility.getVersion(this));
		switchNoticeDetail = (ImageView) findViewById(R.id.switch_notice_detail);
		switchVolume = (ImageView) findViewById(R.id.switch_volume);
		switchShake = (ImageView) findViewById(R.id.switch_shake);
		switchNoticeDetail = (ImageView) findViewById(R.id.switch_notice_detail);
		mysefImageHead = (CircularImage) findViewById(R.id.mysef_image_head);
		mySelfInfo = (RelativeLayout) findViewById(R.id.rl_my_self_info);
		backBtn = (LinearLayout) findViewById(R.id.ll_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		titletext = (TextView) findViewById(R.id.tv_titletext);
		titletext.setText(R.string.system_set);
		exitBtn = (TextView) findViewById(R.id.tv_exit_account);
		aboutUsBtn = (RelativeLayout) findViewById(R.id.rl_about_us_btn);
		passwordManager = (RelativeLayout) findViewById(R.id.rl_password_manager);
		// Sound and vibrate states are read from this SDK model, so the switches show what the
		// chat SDK has stored.
		model = (DemoHXSDKModel) HXSDKHelper.getInstance().getModel();
		// Kept for the lifetime of the screen; each toggle mutates it and hands it back to the
		// chat manager.
		chatOptions = EMChatManager.getInstance().getChatOptions();
		// Only the exact string "true" shows the open image; "" and "false" both show the closed
		// one.
		if (isPlayContet.equals("true")) {
			switchNoticeDetail.setImageResource(R.mipmap.switch_open);
		} else {
			switchNoticeDetail.setImageResource(R.mipmap.switch_close);
		}
		if (model.getSettingMsgSound()) {
			switchVolume.setImageResource(R.mipmap.switch_open);
		} else {
			switchVolume.setImageResource(R.mipmap.switch_close);
		}
		if (model.getSettingMsgVibrate()) {
			switchShake.setImageResource(R.mipmap.switch_open);
		} else {
			switchShake.setImageResource(R.mipmap.switch_close);
		}

	}

	/**
	 * On click listener.
	 */
	private void OnClickListener() {
		dao = new InviteMessgeDao(this);
		mySelfInfo.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		aboutUsBtn.setOnClickListener(this);
		passwordManager.setOnClickListener(this);
		switchNoticeDetail.setOnClickListener(this);
		switchVolume.setOnClickListener(this);
		switchShake.setOnClickListener(this);
	}

	/**
	 * On resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// The avatar is reloaded on every resume, including on return from the profile screen
		// opened by this activity.
		Picasso.with(this)
				.load(UserModel.user_info.pic)
				.into(mysefImageHead);
		// Refreshes the cached value; the notice-detail toggle reads the preference again anyway
		// before flipping it.
		isPlayContet = sp.getString("isPlayContent", "");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ZalteZa.model.BusinessResponse#OnMessageResponse(java.lang.
	 * String, org.json.JSONObject, com.androidquery.callback.AjaxStatus
	 * )
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		if (url.equals(ProtocolConst.LOGOUT)) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_my_self_info:
			// The intent field is reused by every navigation case.
			intent = new Intent(this, MySelfActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_back_btn:
			finish();
			break;

		case R.id.tv_exit_account:

			// Each tap on exit builds a new dialog whose two overrides decide what each exit
			// choice does.
			myDialog = new MyDialog(this) {

				@Override
				public void setExitLogin() {

					// This choice only sends the user to the launcher home screen (NEW_TASK plus
					// CATEGORY_HOME) and closes this screen; no logout or preference clearing
					// happens here.
					super.setExitLogin();
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					SystemSetActivity.this.startActivity(intent);
					SystemSetActivity.this.myDialog.dismiss();
					SystemSetActivity.this.finish();
				}

				@Override
				public void setExitAccount() {
					// The order here is app-level exit, chat logout, start LoginActivity, app
					// logout, then server logout with the current session id. After that come
					// invite cleanup and clearing the "login" preferences.
					LangPeiApp.getInstance().exit();
					EMChatManager.getInstance().logout();// 退出环信账号
					Intent intent = new Intent(SystemSetActivity.this,
							LoginActivity.class);
					SystemSetActivity.this.startActivity(intent);
					// This is the "login" file, separate from the "user" file held in the sp
					// field; only this one is cleared on account exit.
					SharedPreferences sp = SystemSetActivity.this.getSharedPreferences("login",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					
					LangPeiApp.getInstance().logout(null);
					//调接口
	        		UserModel model = new UserModel(SystemSetActivity.this);
	        		// Sends the logout request for the session id held by SESSION at this moment.
	        		model.logout(SESSION.getInstance().sid);
					// Deletes pending invite messages, one sender at a time, and their count, so they
					// do not carry over to the next account.
					MainActivity.inviteCount = 0;
					SystemSetActivity.this.msgs = SystemSetActivity.this.dao.getMessagesList();
					// Deletion is keyed by sender, so each sender's stored invites are removed;
					// with an empty list the loop does nothing.
					for(int i=0;i<SystemSetActivity.this.msgs.size();i++){
						SystemSetActivity.this.dao.deleteMessage(SystemSetActivity.this.msgs.get(i).getFrom());
					}
					editor.clear();
					// commit writes synchronously, so the cleared login data is on disk before the
					// dialog closes.
					editor.commit();
					SystemSetActivity.this.myDialog.dismiss();
					SystemSetActivity.this.finish();
					
					
				}

			};
			myDialog.show();
			break;

		case R.id.switch_notice_detail:
			// The current value is read from preferences rather than the cached field. Anything
			// other than "true" flips to "true", so a missing key turns the switch on at the first
			// tap.
			isPlayContet = sp.getString("isPlayContent", "");
			if (isPlayContet.equals("true")) {
				editor.putString("isPlayContent", "false");
				editor.commit();
				switchNoticeDetail.setImageResource(R.mipmap.switch_close);
			} else {
				editor.putString("isPlayContent", "true");
				editor.commit();
				switchNoticeDetail.setImageResource(R.mipmap.switch_open);
			}
			break;

		case R.id.rl_password_manager:
			intent = new Intent(this, ForgetPwdActivity.class);
			startActivity(intent);
			break;

		case R.id.switch_volume:

			// The decision uses the model's stored value. The image, chatOptions and model are all
			// updated together so the next tap and the next init agree.
			if (model.getSettingMsgSound()) {

				switchVolume.setImageResource(R.mipmap.switch_close);
				chatOptions.setNoticeBySound(false);
				// Changing chatOptions alone is not enough; it is set back on the chat manager so
				// the new sound setting applies.
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSound(false);

			} else {

				switchVolume.setImageResource(R.mipmap.switch_open);
				chatOptions.setNoticeBySound(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSound(true);
			}
			break;
		case R.id.switch_shake:

			// Mirrors the sound toggle: the model value decides, and the image, chat options and
			// model are updated in step.
			if (model.getSettingMsgVibrate()) {
				switchShake.setImageResource(R.mipmap.switch_close);
				chatOptions.setNoticedByVibrate(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel()
						.setSettingMsgVibrate(false);

			} else {
				switchShake.setImageResource(R.mipmap.switch_open);
				chatOptions.setNoticedByVibrate(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(true);
			}
			break;
		case R.id.rl_about_us_btn:
			intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
