package com.example.langpeiteacher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.User;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The application: the open screens, the signed-in chat user and the friends map. */
public class LangPeiApp extends Application {
	private static LangPeiApp instance;
	private List<Activity> activityList = new ArrayList<Activity>();
	private Map<String, User> contactList = new HashMap<String, User>();
	private SharedPreferences preferences;

	public static LangPeiApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// the server's address is a setting; unset keeps the code's own
		String webUrl = System.getProperty("langpei.web_url");
		if (webUrl != null) {
			ProtocolConst.WEB_URL = webUrl;
		}
		preferences = getSharedPreferences("hxuser", MODE_PRIVATE);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		HXSDKHelper.getInstance().onInit(this);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Closes every screen the app opened. */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/** The signed-in chat user name (the teacher's phone number). */
	public String getUserName() {
		return preferences.getString("username", null);
	}

	public void setUserName(String userName) {
		preferences.edit().putString("username", userName).commit();
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/** Leaves the chat account and forgets its user and friends. */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		setUserName(null);
		contactList = new HashMap<String, User>();
	}
}
