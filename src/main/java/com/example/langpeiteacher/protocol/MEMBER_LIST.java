/*
 * Builds one member entry from JSON and derives an upper-case one-character heading from nickName,
 * using the same steps as GET_CONTACTS_PERSON. A digit, null or empty first letter becomes "#".
 */
package com.example.langpeiteacher.protocol;

import com.example.langpeiteacher.utils.FirstLetterUtil;
import com.external.activeandroid.Model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MEMBER_LIST extends Model {
    /**
     * id is read with optString, so a numeric id such as 15 arrives as "15".
     */
    public String id,pic,hxNum,nickName,nameTitle;
    /**
     * fromjson never sets hasTitle, so every parsed entry starts with false.
     */
    public boolean hasTitle = false;
    public static MEMBER_LIST fromjson(JSONObject json)
            throws JSONException {
        if (json == null)
            return null;
        MEMBER_LIST info = new MEMBER_LIST();
        info.id = json.optString("id");
        info.pic = json.optString("pic");
        info.hxNum = json.optString("hxNum");
        info.nickName = json.optString("nickName");
        // The first letter comes from FirstLetterUtil and is then cut to its first character and
        // upper-cased. For example, if the util returns "wang", the heading is "W"; if it returns
        // "3", the heading is "#".
        info.nameTitle = FirstLetterUtil.getFirstLetter(json
                .optString("nickName"));
        if (info.nameTitle != null && info.nameTitle.length() > 0) {
            info.nameTitle = info.nameTitle.substring(0, 1);
            info.nameTitle = info.nameTitle.toUpperCase();
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(info.nameTitle);
            if (isNum.matches()) {
                info.nameTitle = "#";
            }
        }else {
            // A null or empty result still gets "#", so nameTitle is never null after parsing.
            info.nameTitle="#";
        }


        return info;
    }
}
