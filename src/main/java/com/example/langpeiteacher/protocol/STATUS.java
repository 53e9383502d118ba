/*
 * Wraps the code and message pair of a server response.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class STATUS extends Model {
	public String code;
	public String message;
    public static STATUS fromJson(JSONObject json) throws JSONException{
    	STATUS item = null;
    	if(json == null){
    		item = null;
    	}else{
    		item = new STATUS();
    		// optString turns a missing key into an empty string, so a parsed status never holds
    		// null fields.
    		item.code=json.optString("code");
    		item.message=json.optString("message");
    	}
    	return item;
    }
    public JSONObject toJson() throws JSONException {
        JSONObject itemObj = null;
        itemObj = new JSONObject();
        JSONArray array = new JSONArray();
        // Writes the same two keys fromJson reads, so a parsed status round-trips.
        itemObj.put("code", code);
        itemObj.put("message", message);
        return itemObj;
    }
}
