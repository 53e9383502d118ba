/*
 * Parses one search-result user into string fields, id and isFriend included, so any missing key
 * yields an empty string rather than 0.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UERINFO_SEARCH extends Model implements Serializable {
	public String pic;
	public String bigPic;
    public String nickName;
    public String userName;
    public String id;
	
	/**
	 * Kept as the raw server text; no numeric conversion happens here, and it is Serializable
	 * along with the rest of the object.
	 */
	public String isFriend;
	
    public static UERINFO_SEARCH fromJson(JSONObject json) throws JSONException{
    	UERINFO_SEARCH item = null;
    	if(json == null){
    		item = null;
    	}else{
    		item = new UERINFO_SEARCH();
    		item.pic=json.optString("pic");
    		item.bigPic=json.optString("bigPic");
    		item.nickName=json.optString("nickName");
    		item.userName=json.optString("userName");
    		item.id=json.optString("id");
    		item.isFriend=json.optString("isFriend");
    	}
    	return item;
    }
}
