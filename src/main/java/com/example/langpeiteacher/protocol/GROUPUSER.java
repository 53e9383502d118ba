/*
 * Copies five string keys of one JSON object into same-named fields. GROUP and GROUPDETAIL use it
 * to fill their member lists. A null object gives null.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GROUPUSER extends Model implements Serializable {
    /**
     * id is kept as a string here, while GROUP and GET_CONTACTS_PERSON read their own id as an
     * integer.
     */
    public String nickName, pic, hxName, userName, id;

    public static GROUPUSER fromjson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        GROUPUSER info = new GROUPUSER();
        info.nickName = json.optString("nickName");
        info.pic = json.optString("pic");
        info.userName = json.optString("userName");
        info.hxName = json.optString("hxName");
        info.id = json.optString("id");
        return info;
    }
}
