/*
 * Stand-in for the chat helper library's entry point (the chat SDK and its helpers can't be had
 * here). onInit(Context), called once by the app, makes the settings model and applies its sound
 * and vibrate settings to the chat options.
 */
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chatuidemo.DemoHXSDKModel;

public class HXSDKHelper {
	private static final HXSDKHelper instance = new HXSDKHelper();
	private HXSDKModel model;

	private HXSDKHelper() {
	}

	public static HXSDKHelper getInstance() {
		return instance;
	}

	public void onInit(Context context) {
		DemoHXSDKModel demoModel = new DemoHXSDKModel(context);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNoticeBySound(demoModel.getSettingMsgSound());
		options.setNoticedByVibrate(demoModel.getSettingMsgVibrate());
		EMChatManager.getInstance().setChatOptions(options);
		model = demoModel;
	}

	/** The DemoHXSDKModel made by onInit. */
	public HXSDKModel getModel() {
		return model;
	}
}
