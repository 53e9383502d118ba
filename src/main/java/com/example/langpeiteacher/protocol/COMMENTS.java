/*
 * Builds one comment from JSON: two integer keys, two string keys, and optional nested sender and
 * receiver objects. These are handed to SENDER.fromJson and RECEIVER.fromJson, so they are only as
 * complete as those parsers make them.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友圈评论
 */

public class COMMENTS extends Model {
    public int id;
    public String content;
    public String createTime;
    public int msgId;
    public SENDER sender;
    public RECEIVER receiver;
    public static COMMENTS fromJson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        COMMENTS commentsInfo = new COMMENTS();
        // id and msgId fall back to 0 when missing or not numeric.
        commentsInfo.id = json.optInt("id");
        commentsInfo.content = json.optString("content");
        commentsInfo.createTime = json.optString("createTime");
        commentsInfo.msgId = json.optInt("msgId");
        // The nested parsers are only called when the key holds a JSON object; otherwise sender
        // and receiver stay null, so any reader must null-check both.
        if(json.optJSONObject("sender")!=null){
            commentsInfo.sender = SENDER.fromJson(json.optJSONObject("sender"));
        }
        if(json.optJSONObject("receiver")!=null){
            commentsInfo.receiver = RECEIVER.fromJson(json.optJSONObject("receiver"));
        }
        return commentsInfo;
    }
}
