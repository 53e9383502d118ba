package com.ZalteZa.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

/** The base of every model: its AQuery, its listeners, and the reply handling they share. */
public class BaseModel {
	protected AQuery aq;
	protected Context mContext;
	private List<BusinessResponse> businessResponseList = new ArrayList<BusinessResponse>();

	public BaseModel(Context context) {
		mContext = context;
		aq = new AQuery(context);
	}

	public void addResponseListener(BusinessResponse listener) {
		if (!businessResponseList.contains(listener)) {
			businessResponseList.add(listener);
		}
	}

	/** Hands a reply on to every listener. */
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		for (BusinessResponse listener : new ArrayList<BusinessResponse>(businessResponseList)) {
			listener.OnMessageResponse(url, jo, status);
		}
	}

	/** What every reply goes through first: a request that got no JSON back is reported. */
	public void callback(String url, JSONObject jo, AjaxStatus status) {
		if (jo == null) {
			Toast.makeText(mContext, "网络或服务器错误，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
}
