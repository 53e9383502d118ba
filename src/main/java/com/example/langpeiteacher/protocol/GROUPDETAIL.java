/*
 * Builds a detail view by pairing a group parsed by GROUP.fromjson with its own member list parsed
 * from a top-level userList. The members sit beside the group rather than inside it, so
 * group.groupuserArrayList fills only if the nested group object also carries a userList.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GROUPDETAIL extends Model implements Serializable {
    public GROUP group;
    public GROUPUSER groupUser;
    public ArrayList<GROUPUSER> groupuserArrayList = new ArrayList<GROUPUSER>();

    public static GROUPDETAIL fromjson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        GROUPDETAIL info = new GROUPDETAIL();
        // optJSONObject returns null when group is missing or not an object, and GROUP.fromjson
        // then returns null, so group may be null.
        info.group = GROUP.fromjson(json.optJSONObject("group"));
        // A missing userList leaves the list empty; a non-object entry throws JSONException and no
        // detail record is returned.
        JSONArray jsonArray = json.optJSONArray("userList");
        if (jsonArray != null) {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                GROUPUSER groupUserInfo = GROUPUSER.fromjson(jsonObject);
                info.groupuserArrayList.add(groupUserInfo);
            }
        }
        return info;
    }
}
