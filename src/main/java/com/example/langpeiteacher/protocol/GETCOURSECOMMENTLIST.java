/*
 * Maps one JSON object onto five string fields. A null object gives null, and missing keys become
 * empty strings.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GETCOURSECOMMENTLIST extends Model implements Serializable {
    public String nickName, score, commentContent,pic,createTime;

    public static GETCOURSECOMMENTLIST fromjson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        GETCOURSECOMMENTLIST info = new GETCOURSECOMMENTLIST();
        info.nickName = json.optString("nickName");
        // score is kept as text, so a numeric value such as 4 arrives as "4" and must be parsed
        // before any arithmetic.
        info.score = json.optString("score");
        info.commentContent = json.optString("commentContent");
        info.pic = json.optString("pic");
        info.createTime = json.optString("createTime");
        return info;
    }
}
