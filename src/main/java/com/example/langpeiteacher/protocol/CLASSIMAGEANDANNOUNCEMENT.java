/*
 * Maps one JSON object onto eight same-named string fields. A null object gives null, and each
 * missing key leaves an empty string.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CLASSIMAGEANDANNOUNCEMENT extends Model implements Serializable {
    public String nickName, headPic, classContentId, type,title,pic,createTime,content;

    public static CLASSIMAGEANDANNOUNCEMENT fromjson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        CLASSIMAGEANDANNOUNCEMENT info = new CLASSIMAGEANDANNOUNCEMENT();
        info.nickName = json.optString("nickName");
        info.headPic = json.optString("headPic");
        info.classContentId = json.optString("classContentId");
        info.type = json.optString("type");
        info.title = json.optString("title");
        info.pic = json.optString("pic");
        // createTime is kept as the raw text the server sent; no date parsing happens here, so any
        // sorting or formatting by time must parse it elsewhere.
        info.createTime = json.optString("createTime");
        info.content = json.optString("content");
        return info;
    }
}
