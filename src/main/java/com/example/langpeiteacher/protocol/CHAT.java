/*
 * Builds one chat record from a JSON object by copying five string keys and two integer keys into
 * same-named fields. A null object gives null; absent string keys become empty strings.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CHAT extends Model implements Serializable {
    public String file, msg_type, content, receiver_user_id,receiver_user_name;
    /**
     * optInt yields 0 both when the key is missing and when its value is not numeric, so a page of
     * 0 cannot be told apart from no page.
     */
    public int chat_type,page;

    public static CHAT fromjson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        CHAT info = new CHAT();
        info.file = json.optString("file");
        info.page = json.optInt("page");
        info.chat_type = json.optInt("chat_type");
        info.content = json.optString("content");
        info.msg_type = json.optString("msg_type");
        info.receiver_user_id = json.optString("receiver_user_id");
        info.receiver_user_name = json.optString("receiver_user_name");
        return info;
    }
}
