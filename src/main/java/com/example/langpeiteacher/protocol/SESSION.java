/*
 * Keeps one shared session holding the server session id and user id. fromJson fills the lazily
 * created singleton instead of a new object, so every holder of getInstance sees the latest login
 * values.
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SESSION extends Model{

	private static SESSION instance;
	public String sid;
	public String uid;
	public static SESSION getInstance() {
		if (instance == null) {
			instance = new SESSION();
		}
		return instance;
	};
    public static SESSION fromJson(JSONObject json) throws JSONException{
    	SESSION item = null;
    	if(json == null){
    		item = null;
    	}else{
    		item = getInstance();
    		item.sid = json.optString("PHPSESSID");
    		item.uid = json.optString("id");
    	}
    	return item;
    }
    /**
     * Only the session id goes out, under the PHPSESSID key; uid is not written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject itemObj = null;
        itemObj = new JSONObject();
        JSONArray array = new JSONArray();
        itemObj.put("PHPSESSID", sid);
        return itemObj;
    }
}
