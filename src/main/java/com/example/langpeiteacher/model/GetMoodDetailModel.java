/*
 * Loads the detail of one mood post by its message id and exposes it as info. getMoodDetail posts
 * msgId and a fixed page value of 50 with the session cookie. On status 200 the callback parses
 * data into a FRIENDS object and then notifies listeners. On 300 it only shows the server's
 * message.
 */
package com.example.langpeiteacher.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.example.langpeiteacher.protocol.FRIENDS;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.SESSION;
import com.example.langpeiteacher.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetMoodDetailModel extends BaseModel
{
	private Context context;
	/**
	 * Written only on a 200 response, so after any other outcome it keeps the previous post's
	 * detail.
	 */
	public FRIENDS info;
	private SharedPreferences shared;
	public GetMoodDetailModel(Context context)
	{
		super(context);
		this.context = context;
		shared = context.getSharedPreferences("session", Context.MODE_PRIVATE);
	}
	
	public void getMoodDetail(int msg_id)
	{
		String url = ProtocolConst.CHECK_MOOD_DETAIL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				GetMoodDetailModel.this.callback(url, jo, status);
				try{
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					if (mStatus.code.equals("200")) {
						info = FRIENDS.fromJson(jo.optJSONObject("data"));
						OnMessageResponse(url, jo, status);
					}else if (mStatus.code.equals("300")) {
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			
			}

		};

		String cookie = SESSION.getInstance().sid;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msg_id);
		params.put("page", 50);
		cb.url(url).type(JSONObject.class).params(params).method(Constants.METHOD_POST).cookie("PHPSESSID", cookie);
		aq.ajax(cb);
	}
}
