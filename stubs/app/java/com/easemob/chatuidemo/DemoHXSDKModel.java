/*
 * Stand-in for the chat helper classes' settings model (the chat SDK and its helpers can't be had
 * here): whether new messages sound and vibrate, kept in SharedPreferences, both on at first.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.applib.model.HXSDKModel;

public class DemoHXSDKModel extends HXSDKModel {
	private static final String SOUND = "msg_sound";
	private static final String VIBRATE = "msg_vibrate";
	private final SharedPreferences preferences;

	public DemoHXSDKModel(Context context) {
		preferences = context.getSharedPreferences("chat_settings", Context.MODE_PRIVATE);
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean(SOUND, true);
	}

	@Override
	public void setSettingMsgSound(boolean sound) {
		preferences.edit().putBoolean(SOUND, sound).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(VIBRATE, true);
	}

	@Override
	public void setSettingMsgVibrate(boolean vibrate) {
		preferences.edit().putBoolean(VIBRATE, vibrate).commit();
	}
}
