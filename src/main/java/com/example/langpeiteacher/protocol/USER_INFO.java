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
    	USER_INFO localItem = null;
    	if(json == null){
    		localItem = null;
    	}else{
    		localItem = new USER_INFO();
    		localItem.desc=json.optString("desc");
    		localItem.pic=json.optString("pic");
    		localItem.bigPic=json.optString("bigPic");
    		localItem.nickName=json.optString("nickName");
    		localItem.userName=json.optString("userName");
    		localItem.phone=json.optString("phone");
    		localItem.id=json.optString("id");
    		localItem.birthday=json.optString("birthday");
    		localItem.inSchool=json.optString("inSchool");
    		localItem.sex=json.optString("sex");
    		localItem.followedCount=json.optString("followedCount");
    		localItem.fansCount=json.optString("fansCount");
    		localItem.score=json.optString("score");
    		localItem.backgroundPic=json.optString("backgroundPic");
    		localItem.job=json.optString("job");
    		localItem.schoolName=json.optString("schoolName");
    		
    	}
    	return localItem;
    }
}
