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
    	USERINFO localItem = null;
    	if(json == null){
    		localItem = null;
    	}else{
    		localItem = new USERINFO();
    		localItem.pic=json.optString("pic");
    		localItem.remarkName=json.optString("remarkName");
    		localItem.nickName=json.optString("nickName");
    		localItem.sex=json.optString("sex");
    		localItem.desc=json.optString("desc");
    		localItem.isFriend = ""+json.optInt("isFriend");
    		localItem.phone=json.optString("phone");
    		localItem.id=json.optInt("id");
    		localItem.lpNum=json.optString("lpNum");
    		localItem.hxNum=json.optString("hxNum");
    		localItem.followed=json.optString("followed");
    		localItem.followedCount=json.optString("followedCount");
    		localItem.fansCount=json.optInt("fansCount");

    		// Upper-case first letter of the remark name; digits and empty names become "#"
    		localItem.nameTitle= FirstLetterUtil.getFirstLetter(json.optString("remarkName"));
    		if(localItem.nameTitle==null||localItem.nameTitle.length()<=0){
    			localItem.nameTitle="#";
    		}else{
    			localItem.nameTitle=localItem.nameTitle.substring(0, 1);
        		localItem.nameTitle=localItem.nameTitle.toUpperCase();
        		
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(localItem.nameTitle);
				if (isNum.matches()) {
					localItem.nameTitle="#";
				}
    		}
    		
    	}
    	return localItem;
    }
}
