/*
 * Sends one chat message: sendMsg posts the receiver, message and chat type, text content and an
 * optional image file with the session cookie. Its callback passes the reply to the inherited
 * callback, then calls OnMessageResponse only when status.code is "200".
 */
package com.example.langpeiteacher.model;

import android.content.Context;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.example.langpeiteacher.protocol.CHAT;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.SESSION;
import com.example.langpeiteacher.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatModel extends BaseModel{
	public CHAT chat;
	private Context context;
	public ChatModel(Context context) {
		super(context);
		this.context = context;
	}
    
	/**
	 * 发送消息
	 * @param receiver_user_name
	 * @param msg_type
	 * @param chat_type
	 * @param imgUrl
	 * @param content
	 */
    public void sendMsg(String receiver_user_name, String msg_type, int chat_type, String imgUrl, String content){
	  String url =  ProtocolConst.CHAT_SEND_MSG;
      @SuppressWarnings("rawtypes")
      BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
      	@Override
        public void callback(String url, JSONObject jo, AjaxStatus status){
      		try{
      		// Exceptions from the inherited callback are swallowed so that the status check still
      		// runs.
      		ChatModel.this.callback(url, jo, status);
      		}catch(Exception e){}
      		
      		try{
      		    STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
      		    if(mStatus.code.equals("200")){
      		    	OnMessageResponse(url, jo, status);
      		    }
      	   }catch(JSONException ex){
      		ex.printStackTrace();
      		}
      	}
      };
      Map<String, Object> params = new HashMap<String, Object>();
      SESSION session = SESSION.getInstance();
      params.put("receiver_user_name", receiver_user_name);
      params.put("msg_type", msg_type);
      params.put("chat_type", chat_type);
      // "file" starts as an empty string, so the key is still present if building the File below
      // fails.
      params.put("file", "");
      params.put("content", content);                                        

      try{
      	// new File throws NullPointerException for a null imgUrl, and the catch turns that into an
      	// empty file value; any non-null path is sent as a File, even one that does not exist.
      	File file = new File(imgUrl);
      	params.put("file", file);      	
      }catch(Exception e){
      	params.put("file", "");
      }
      cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID",session.sid);
      aq.ajax(cb);
    }
}
