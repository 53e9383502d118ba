/*
 * Copies seven string keys of one JSON object into same-named public fields of a new record.
 * fromjson returns null only for a null object; otherwise it always returns a record, and any
 * absent key leaves its field as an empty string rather than null.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CALLTHEROLLLIST extends Model implements Serializable {
    public String nickName, userId, inClass, finishClass,leav,pic,phone;

    /**
     * A declared JSONException is never thrown here, because every read uses optString, which does
     * not throw on a missing key.
     */
    public static CALLTHEROLLLIST fromjson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        CALLTHEROLLLIST info = new CALLTHEROLLLIST();
        info.nickName = json.optString("nickName");
        info.userId = json.optString("userId");
        info.inClass = json.optString("inClass");
        info.finishClass = json.optString("finishClass");
        info.leav = json.optString("leav");
        info.pic = json.optString("pic");
        info.phone = json.optString("phone");
        return info;
    }
}
