/*
 * Builds a message sender from JSON: id as an int, picture from pic and the name from nickName.
 * Null input gives null; missing keys give 0 or an empty string.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class SENDER extends Model {
	public int id;
	public String pic;
	public String name;
	
	public static SENDER fromJson(JSONObject json) throws JSONException{
		SENDER item = null;
    	if(json == null){
    		item = null;
    	}else{
    		item = new SENDER();
    		item.id=json.optInt("id");
    		item.pic=json.optString("pic");
    		item.name=json.optString("nickName");
    	}
    	return item;
	}
}
