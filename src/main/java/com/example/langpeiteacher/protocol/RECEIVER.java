/*
 * Builds a receiver from JSON, taking id and the name from nickName; null input gives null, and
 * missing keys give 0 or an empty string.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class RECEIVER  extends Model{
	public int id;

	public String name;
	
	public static RECEIVER fromJson(JSONObject json) throws JSONException {
		RECEIVER item = null;
		if (json == null) {
			item = null;
		} else {
			item = new RECEIVER();
			item.id = json.optInt("id");
			item.name = json.optString("nickName");
		}
		return item;
	}
}
