/*
 * Builds one group record from JSON: three integer keys, nine string keys, and a userList array
 * turned into GROUPUSER entries. A null object gives null. Parsing is all or nothing: a non-object
 * element in userList throws JSONException and no record is returned.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GROUP extends Model implements Serializable {
    /**
     * optInt gives 0 for a missing or non-numeric id, type or role, so 0 also stands for absent.
     */
    public int id,type,role;
    public String comment,aboutSchool,groupName,peopleNum,userNick,hxGroupName,location,pic,createTime;
    /**
     * The member list starts empty and non-null, and stays empty when userList is missing.
     */
    public ArrayList<GROUPUSER> groupuserArrayList = new ArrayList<GROUPUSER>();

    public static GROUP fromjson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        GROUP info = new GROUP();
        info.id = json.optInt("id");
        info.comment = json.optString("comment");
        info.aboutSchool = json.optString("aboutSchool");
        info.groupName = json.optString("groupName");
        info.peopleNum = json.optString("peopleNum");
        info.userNick = json.optString("userNick");
        info.hxGroupName = json.optString("hxGroupName");
        info.type = json.optInt("type");
        info.location = json.optString("location");
        info.pic = json.optString("pic");
        info.createTime = json.optString("createTime");
        info.role = json.optInt("role");
        JSONArray jsonArray = json.optJSONArray("userList");
        if (jsonArray != null) {
            for (int j = 0; j < jsonArray.length(); j++) {
                // getJSONObject throws on a non-object entry. GROUPUSER.fromjson never gets null
                // from it, so entries added to the list are non-null.
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                GROUPUSER groupUserInfo = GROUPUSER.fromjson(jsonObject);
                info.groupuserArrayList.add(groupUserInfo);
            }
        }
        return info;
    }
}
