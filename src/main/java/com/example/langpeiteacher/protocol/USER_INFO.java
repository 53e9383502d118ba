/*
 * Parses the full profile of a user from JSON, keeping every value, including id, counts and
 * score, as text. optString gives an empty string for a missing key and the text of a number
 * otherwise, so {"score": 12} stores "12".
 */
package com.example.langpeiteacher.protocol;

import com.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class USER_INFO extends Model implements Serializable{
	public String desc;
	public String pic;
	public String bigPic;
	public String nickName;
    public String userName;
    public String phone;
    public String id;
    public String birthday;
    public String inSchool;
    public String sex;
	
    public String followedCount;  //被关注数
	
    public String fansCount; //关注数
	
    public String score; //积分
	
    public String backgroundPic;
	
    public String job;
	
    public String schoolName;
	
    public static USER_INFO fromJson(JSONObject json) throws JSONException{
    	USER_INFO item = null;
    	if(json == null){
    		item = null;
    	}else{
    		item = new USER_INFO();
    		item.desc=json.optString("desc");
    		item.pic=json.optString("pic");
    		item.bigPic=json.optString("bigPic");
    		item.nickName=json.optString("nickName");
    		item.userName=json.optString("userName");
    		item.phone=json.optString("phone");
    		// id stays a string here, unlike the int id in USERINFO, so comparing the two needs a
    		// conversion.
    		item.id=json.optString("id");
    		item.birthday=json.optString("birthday");
    		item.inSchool=json.optString("inSchool");
    		item.sex=json.optString("sex");
    		item.followedCount=json.optString("followedCount");
    		item.fansCount=json.optString("fansCount");
    		item.score=json.optString("score");
    		item.backgroundPic=json.optString("backgroundPic");
    		item.job=json.optString("job");
    		// Fields absent from the response become empty strings; nothing here validates or
    		// defaults them.
    		item.schoolName=json.optString("schoolName");
    		
    	}
    	return item;
    }
}
