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
	
	public String isFriend;
	
    public static UERINFO_SEARCH fromJson(JSONObject json) throws JSONException{
    	UERINFO_SEARCH localItem = null;
    	if(json == null){
    		localItem = null;
    	}else{
    		localItem = new UERINFO_SEARCH();
    		localItem.pic=json.optString("pic");
    		localItem.bigPic=json.optString("bigPic");
    		localItem.nickName=json.optString("nickName");
    		localItem.userName=json.optString("userName");
    		localItem.id=json.optString("id");
    		localItem.isFriend=json.optString("isFriend");
    	}
    	return localItem;
    }
}
