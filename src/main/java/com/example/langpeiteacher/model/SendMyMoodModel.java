/*
 * Posts a new mood with text and optional picture URLs. sendMyMood sends content and picList, with
 * the URLs serialised as one JSON array string, together with the session cookie. On code 200 the
 * callback shows the server's message and notifies listeners. Any exception while reading the
 * response shows a generic network-error toast instead.
 */
package com.example.langpeiteacher.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.SESSION;
import com.example.langpeiteacher.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMyMoodModel extends BaseModel
{
	private SharedPreferences sf;
	private File file;
	private Context context;
	private List<String> list;
	public SendMyMoodModel(Context context)
	{
		super(context);
		this.context = context;
	}
	
	public void sendMyMood(String content,List<String> picUrls)
	{
		String url = ProtocolConst.SEND_MY_MOOD;
		sf = context.getSharedPreferences("session",Context.MODE_PRIVATE);
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) 
			{
				SendMyMoodModel.this.callback(url, jo, status);
				try 
				{
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					if (mStatus.code.equals("200")) 
					{
						// On success the server's message is shown before listeners are notified.
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
						OnMessageResponse(url, jo, status);
					}
				} 
				catch (JSONException e) 
				{
					Toast.makeText(context,"网络异常，请重试",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}catch (Exception e) 
				{
					Toast.makeText(context,"网络异常，请重试",Toast.LENGTH_SHORT).show();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		// A list with entries is serialised, so ["a.jpg","b.jpg"] is sent as the single string
		// ["a.jpg","b.jpg"]; a null or empty list takes the else branch.
		if(picUrls != null && picUrls.size() > 0)
		{
			JSONArray jsonArray = new JSONArray();
			for(int i=0;i<picUrls.size();i++)
			{
				jsonArray.put(picUrls.get(i));
			}
			params.put("picList", jsonArray.toString());
		}else
		{
			// HashMap accepts a null value, so picList is present in the parameters with no value.
			params.put("picList", null);
		}
		SESSION session = SESSION.getInstance();
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", session.sid).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
}
