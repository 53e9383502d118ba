/*
 * Stand-in for the chat helper library's settings model (the chat SDK and its helpers can't be
 * had here): the base type HXSDKHelper.getModel() returns.
 */
package com.easemob.applib.model;

public abstract class HXSDKModel {

	public abstract void setSettingMsgSound(boolean sound);

	public abstract void setSettingMsgVibrate(boolean vibrate);
}
