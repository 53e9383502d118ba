/*
 * Parses a contact's profile from JSON and derives nameTitle, a one-character heading computed
 * from the remark name rather than the nickname.
 */
package com.example.langpeiteacher.protocol;

import com.example.langpeiteacher.utils.FirstLetterUtil;
import com.external.activeandroid.Model;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class USERINFO extends Model implements Serializable{

	public String  pic;
	public String  remarkName ;
	public String  nickName;
	public String sex;
	public String desc;
	public String  isFriend;
	public String  phone;
	public String nameTitle;
	public int id;
	public String lpNum;
	public String hxNum;
	public String followed;
	public String followedCount;
	public int fansCount;
    public static USERINFO fromjson(JSONObject json) throws JSONException{
    	USERINFO item = null;
    	if(json == null){
    		item = null;
    	}else{
    		item = new USERINFO();
    		item.pic=json.optString("pic");
    		item.remarkName=json.optString("remarkName");
    		item.nickName=json.optString("nickName");
    		item.sex=json.optString("sex");
    		item.desc=json.optString("desc");
    		// Read as an int and turned into text, so a missing or non-numeric value becomes "0"
    		// rather than an empty string, and 1 becomes "1".
    		item.isFriend = ""+json.optInt("isFriend");
    		item.phone=json.optString("phone");
    		item.id=json.optInt("id");
    		item.lpNum=json.optString("lpNum");
    		item.hxNum=json.optString("hxNum");
    		item.followed=json.optString("followed");
    		item.followedCount=json.optString("followedCount");
    		item.fansCount=json.optInt("fansCount");

    		// Upper-case first letter of the remark name; digits and empty names become "#"
    		item.nameTitle= FirstLetterUtil.getFirstLetter(json.optString("remarkName"));
    		// Null or empty results from FirstLetterUtil fall back to "#" before any substring
    		// call, which would otherwise fail on an empty string.
    		if(item.nameTitle==null||item.nameTitle.length()<=0){
    			item.nameTitle="#";
    		}else{
    			// Keeping one upper-cased character turns a result such as "abc" into "A", and the
    			// digit test then sees just that character.
    			item.nameTitle=item.nameTitle.substring(0, 1);
        		item.nameTitle=item.nameTitle.toUpperCase();
        		
				// [0-9]* tested against one character matches only a digit, so "7" turns into "#"
				// and letters stay.
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(item.nameTitle);
				if (isNum.matches()) {
					item.nameTitle="#";
				}
    		}
    		
    	}
    	return item;
    }
}
