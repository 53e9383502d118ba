/*
 * Copies seven string keys of one JSON object into same-named fields. A null object gives null,
 * and missing keys become empty strings.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FANSORFOLLOWED extends Model implements Serializable {
    public String nickName, pic, bigPic, userName, id,followed,isFriend;

    public static FANSORFOLLOWED fromjson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        FANSORFOLLOWED info = new FANSORFOLLOWED();
        info.nickName = json.optString("nickName");
        info.pic = json.optString("pic");
        info.bigPic = json.optString("bigPic");
        info.userName = json.optString("userName");
        info.id = json.optString("id");
        // followed and isFriend stay as strings, not booleans, so callers must compare them
        // against whatever text the server sends.
        info.followed = json.optString("followed");
        info.isFriend = json.optString("isFriend");
        return info;
    }
}
