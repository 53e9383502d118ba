package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class RECEIVER  extends Model{
	public int id;

	public String name;
	
	public static RECEIVER fromJson(JSONObject json) throws JSONException {
		RECEIVER localItem = null;
		if (json == null) {
			localItem = null;
		} else {
			localItem = new RECEIVER();
			localItem.id = json.optInt("id");
			localItem.name = json.optString("nickName");
		}
		return localItem;
	}
}
