/*
 * Builds a record of a course name, a nickName and a time, plus a list of PREPARECOURSENAME
 * entries parsed from the prePareLessonsContentList array. A null object gives null.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PREPARECOURSE extends Model implements Serializable {
    public String courseName, nickName, createTime;
    public  ArrayList<PREPARECOURSENAME> prepareCourseList = new ArrayList<PREPARECOURSENAME>();


    public static PREPARECOURSE fromjson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        PREPARECOURSE info = new PREPARECOURSE();

        // The list is parsed before the string fields. A non-object entry throws JSONException
        // before those fields are set, and the whole call fails, so no partial record escapes.
        JSONArray jsonArray = json.optJSONArray("prePareLessonsContentList");
        if (jsonArray != null) {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                PREPARECOURSENAME contentItem = PREPARECOURSENAME.fromjson(jsonObject);
                info.prepareCourseList.add(contentItem);
            }
        }

        // These three keys are independent of the list, so a missing or empty array still yields
        // the course name, nickName and time.
        info.courseName = json.optString("courseName");
        info.nickName = json.optString("nickName");
        info.createTime = json.optString("createTime");

        return info;
    }
}
