/*
 * Posts a comment on a mood, or a reply to a user under it, with the session cookie. The reply is
 * handled like the other models' replies. Code 200 calls OnMessageResponse, and code 300 shows the
 * server's message as a toast. A null reply throws inside the try and is only logged.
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

public class SendCommentModel extends BaseModel
{
	private Context context;
	public SendCommentModel(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * Comments on the mood msgId. receiverUserId is the user answered to, 0 for a plain comment.
	 */
	public void sendComment(String content, int receiverUserId, int msgId)
	{
		// The callback is only built here. The request goes out when aq.ajax runs at the end.
		String url = ProtocolConst.SEND_COMMENT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base class callback runs first, for every reply, before the status is
				// checked.
				SendCommentModel.this.callback(url, jo, status);
				try {
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					if (mStatus.code.equals("200")) {
						OnMessageResponse(url, jo, status);
					} else if (mStatus.code.equals("300")) {
						// Only code 300 shows a message, so other failure codes pass silently.
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		// Sent under the name receiverId. 0 means the comment answers no one.
		params.put("receiverId", receiverUserId);
		params.put("msgId", msgId);
		// PHPSESSID is read from SESSION when the request is built, so the user must be logged in
		// first.
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", SESSION.getInstance().sid).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
}
