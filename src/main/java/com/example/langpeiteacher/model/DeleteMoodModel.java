/*
 * Sends two kinds of delete request through one POST helper: deletemood sends msgId and delComment
 * sends commentId. post attaches the session cookie and handles the JSON reply. Code 200 goes to
 * OnMessageResponse for listeners, and code 300 shows the server's message as a toast. Any other
 * code reaches no listener.
 */
package com.example.langpeiteacher.model;

import android.content.Context;
import android.widget.Toast;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.SESSION;
import com.example.langpeiteacher.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Deletes one of my moods, or a comment under a mood.
 */
public class DeleteMoodModel extends BaseModel
{
	private Context context;
	public DeleteMoodModel(Context context)
	{
		super(context);
		this.context = context;
	}

	public void deletemood(int msgId)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// The id goes out as the only parameter.
		params.put("msgId", msgId);
		post(ProtocolConst.DELETE_MOOD, params);
	}

	public void delComment(int commentId)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("commentId", commentId);
		post(ProtocolConst.DELETE_FRIENDS_COMMENT, params);
	}

	private void post(String url, Map<String, Object> params)
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base class callback runs first, for every reply, before the status is
				// checked.
				DeleteMoodModel.this.callback(url, jo, status);
				try {
					// If the reply is null, this line throws. The exception is only logged, so no
					// listener hears of that request.
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					if (mStatus.code.equals("200")) {
						OnMessageResponse(url, jo, status);
					} else if (mStatus.code.equals("300")) {
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// PHPSESSID carries the logged-in session id from SESSION, read at the moment the request
		// is built.
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", SESSION.getInstance().sid).method(Constants.METHOD_POST);
		// The request is sent asynchronously, and the callback above runs when the reply arrives.
		aq.ajax(cb);
	}
}
