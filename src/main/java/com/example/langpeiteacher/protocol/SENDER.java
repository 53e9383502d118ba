package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class SENDER extends Model {
	public int id;
	public String pic;
	public String name;
	
	public static SENDER fromJson(JSONObject json) throws JSONException{
		SENDER localItem = null;
    	if(json == null){
    		localItem = null;
    	}else{
    		localItem = new SENDER();
    		localItem.id=json.optInt("id");
    		localItem.pic=json.optString("pic");
    		localItem.name=json.optString("nickName");
    	}
    	return localItem;
	}
}
