/*
 * Builds one feed post from JSON. It reads flat text and integer keys first, then parses the
 * comments array through COMMENTS.fromJson, then the nested user through USERINFO.fromjson, and
 * last the picList array as plain strings. A malformed comments entry throws before user and
 * pictures are read, so no partly filled post is returned.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRIENDS extends Model {
    public String  content, creatTime,commentCreateTime,commentContent,msgContent,msgUser;
    public int msgId, comments_num, userId;
    /**
     * Both lists start empty and non-null, so a post without comments or pictures still gives
     * callers an empty list to iterate.
     */
    public List<COMMENTS> comments = new ArrayList<COMMENTS>();
    public List<String> pic = new ArrayList<String>();
    public USERINFO user;
    public String userPic;

    public static FRIENDS fromJson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        FRIENDS mNews = new FRIENDS();
        mNews.content = json.optString("content");
        // The field is named creatTime but is read from the key createTime.
        mNews.creatTime = json.optString("createTime");
        mNews.msgId = json.optInt("msgId");
        mNews.userId = json.optInt("userId");
        // comments_num comes from the server's commentsNum and is not derived from the size of the
        // parsed comments list, so the two can differ.
        mNews.comments_num = json.optInt("commentsNum");
        mNews.commentCreateTime = json.optString("commentCreateTime");
        mNews.commentContent = json.optString("commentContent");
        mNews.msgContent = json.optString("msgContent");
        mNews.msgUser = json.optString("msgUser");
        JSONArray jsonArray = json.optJSONArray("comments");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws JSONException if an entry is not an object.
                // COMMENTS.fromJson returns null only for null input, so no null is ever added to
                // the list.
                JSONObject remark = jsonArray.getJSONObject(i);
                COMMENTS comment = COMMENTS.fromJson(remark);
                mNews.comments.add(comment);
            }
        }
        JSONObject object = json.optJSONObject("user");
        // object may be null when the key is absent or not an object, and it is passed on as is.
        mNews.user = USERINFO.fromjson(object);
        JSONArray jsonArray1 = json.optJSONArray("picList");
        if (jsonArray1 != null&&jsonArray1.length()>0) {
            for (int i = 0; i < jsonArray1.length(); i++) {
                // Each element is stored through toString, so a string entry keeps its text and a
                // number such as 12 becomes "12".
                mNews.pic.add(jsonArray1.get(i).toString());
            }
        }
        return mNews;
    }
}
