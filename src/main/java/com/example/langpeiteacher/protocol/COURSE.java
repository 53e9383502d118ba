/*
 * Maps one JSON object onto a course record with one integer id and seven string fields. A null
 * object gives null; a missing courseId becomes 0 and missing strings become empty.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class COURSE extends Model {
    public int courseId;
    public String name, groupId, location,inClssTime,prepareLessionStatus,status,className;

    public static COURSE fromJson(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        COURSE courseInfo = new COURSE();
        courseInfo.courseId = json.optInt("courseId");
        courseInfo.name = json.optString("name");
        courseInfo.groupId = json.optString("groupId");
        courseInfo.location = json.optString("location");
        // Each key string matches its field name exactly, including inClssTime and
        // prepareLessionStatus, so renaming a field must not change the key it reads.
        courseInfo.inClssTime = json.optString("inClssTime");
        courseInfo.prepareLessionStatus = json.optString("prepareLessionStatus");
        courseInfo.status = json.optString("status");
        courseInfo.className = json.optString("className");
        return courseInfo;
    }
}
