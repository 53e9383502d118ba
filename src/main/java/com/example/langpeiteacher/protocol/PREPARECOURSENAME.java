/*
 * Copies three string keys of one JSON object into same-named fields. PREPARECOURSE uses it for
 * each entry of its content array. A null object gives null.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PREPARECOURSENAME extends Model implements Serializable {
    public String content, pic, title;

    public static PREPARECOURSENAME fromjson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        PREPARECOURSENAME info = new PREPARECOURSENAME();
        info.content = json.optString("content");
        info.pic = json.optString("pic");
        info.title = json.optString("title");
        return info;
    }
}
