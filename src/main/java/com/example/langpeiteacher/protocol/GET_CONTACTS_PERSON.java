/*
 * Builds one contact entry from JSON and derives a one-character section heading from its
 * nickName. The heading comes from FirstLetterUtil.getFirstLetter, cut to its first character and
 * upper-cased. A digit, or a null or empty result, is replaced by "#", so digit and empty names
 * are grouped under one heading.
 */
package com.example.langpeiteacher.protocol;

import com.example.langpeiteacher.utils.FirstLetterUtil;
import com.external.activeandroid.Model;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友、联系人
 *
 */

public class GET_CONTACTS_PERSON extends Model implements Serializable {
    public int id;
    public String pic, peopleNum,hxNum,nickName,nameTitle,lpNum,hxGroupName,picList,role,name,type,groupName;
    /**
     * fromjson never sets hasTitle, so every parsed entry starts with false.
     */
    public boolean hasTitle = false;

    public static GET_CONTACTS_PERSON fromjson(JSONObject json)
            throws JSONException {
        if (json == null)
            return null;

        GET_CONTACTS_PERSON info = new GET_CONTACTS_PERSON();
        info.id = json.optInt("id");
        info.pic = json.optString("pic");
        info.peopleNum = json.optString("peopleNum");
        info.hxNum = json.optString("hxNum");
        info.nickName = json.optString("nickName");
        info.lpNum = json.optString("lpNum");
        info.hxGroupName = json.optString("hxGroupName");
        info.picList = json.optString("picList");
        info.role = json.optString("role");
        info.name = json.optString("name");
        info.type = json.optString("type");
        info.groupName = json.optString("groupName");
        // The heading is computed from the raw nickName key, not from the field, though both hold
        // the same text here.
        info.nameTitle = FirstLetterUtil.getFirstLetter(json
                .optString("nickName"));
        if (info.nameTitle != null && info.nameTitle.length() > 0) {
            // Only the first character is kept. For example, if the util returns "li", the heading
            // becomes "L".
            info.nameTitle = info.nameTitle.substring(0, 1);
            info.nameTitle = info.nameTitle.toUpperCase();
            // nameTitle is a single character here, so this pattern matches only when that
            // character is a digit. For example, a first letter of "7" becomes "#".
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(info.nameTitle);
            if (isNum.matches()) {
                info.nameTitle = "#";
            }
        }else {
            // A null or empty first letter also falls back to "#", so nameTitle is never null
            // after parsing.
            info.nameTitle="#";
        }


        return info;
    }

}
