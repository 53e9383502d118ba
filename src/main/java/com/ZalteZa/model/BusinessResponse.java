package com.ZalteZa.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.androidquery.callback.AjaxStatus;

/** A screen that wants a model's replies. */
public interface BusinessResponse {
	void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}
