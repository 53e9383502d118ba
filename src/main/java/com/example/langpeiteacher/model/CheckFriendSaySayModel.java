/*
 * Loads paged entries five at a time, either for one user (checkFriendSaySay) or for the "about
 * me" feed (aboutMe). Both send page and numPerPage with the session cookie, and both callbacks
 * parse the reply the same way: pagination comes from data.pagination, then each entity of
 * data.entities becomes a post in list and its author in user. OnMessageResponse fires only for
 * status "200", after the lists are updated.
 */
package com.example.langpeiteacher.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.example.langpeiteacher.protocol.FRIENDS;
import com.example.langpeiteacher.protocol.PAGINATION;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.SESSION;
import com.example.langpeiteacher.protocol.STATUS;
import com.example.langpeiteacher.protocol.USERINFO;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckFriendSaySayModel extends BaseModel{
    /**
     * list and user are parallel: user.get(i) is the author of the post at list.get(i).
     */
    public List<FRIENDS> list = new ArrayList<FRIENDS>();
    public List<USERINFO> user = new ArrayList<USERINFO>();
    /**
     * Set only from replies; the page number a request asks for lives in a local PAGINATION inside
     * each method.
     */
    public PAGINATION pagination;
    private SharedPreferences sf;
    private Context context;
    public CheckFriendSaySayModel(Context context) {
        super(context);
        this.context = context;
    }

    public void checkFriendSaySay(String user_id,String page) {
        sf = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        String url = ProtocolConst.CHECK_FRIEND_SAY_SAY;
        @SuppressWarnings("rawtypes")
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                  // Not wrapped in a try, so an exception thrown here stops the reply from being
                  // parsed.
                  CheckFriendSaySayModel.this.callback(url, jo, status);
                  try {
                  STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
                  // Any code other than "200" changes nothing and skips OnMessageResponse.
                  if (mStatus.code.equals("200")) {
                      JSONObject jsonObject = jo.optJSONObject("data");
                      if(jsonObject != null) {                                                                          
                          JSONObject jsonObject_pagination = jsonObject.optJSONObject("pagination");
                          // With no pagination object in a reply, the one from an earlier reply
                          // decides whether to clear; if none has arrived yet, the check below
                          // throws, and the catch skips the rest, including OnMessageResponse.
                          if(jsonObject_pagination != null){
                              // The clear below tests the page the server reports, not the page
                              // this call requested.
                              pagination = PAGINATION.fromJson(jsonObject_pagination);
                          
                          }
                          // Page "1" clears list and user so a reload starts over, and later pages
                          // append to them. For example, loading pages 1, 2 and 3 at 5 entries each
                          // gives 15 entries.
                          if(pagination.currentPage.equals("1")) {
                              list.clear();
                              user.clear();
                          }
                          JSONArray jsonArray = jsonObject.optJSONArray("entities");
                          if(jsonArray != null && jsonArray.length() > 0) {                                                                              
                              for (int i = 0; i < jsonArray.length(); i++) {                                                                                  
                                  jsonObject = jsonArray.getJSONObject(i);
                                  // An entity without a "user" object throws here before either
                                  // list grows, so the entries already added stay and
                                  // OnMessageResponse is skipped.
                                  JSONObject json = jsonObject.getJSONObject("user");
                                  USERINFO user1 = USERINFO.fromjson(json);
                                  user.add(user1);
                                  FRIENDS tips = FRIENDS.fromJson(jsonObject);
                                  list.add(tips);
                              }
                          }
                      }
                      // Also reached when "data" is absent, in which case the lists and pagination
                      // stay as they were.
                      OnMessageResponse(url, jo, status);
                  }
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
            }

        };
        Map<String, Object> params = new HashMap<String, Object>();
        // This local PAGINATION only carries the requested page into params and does not touch the
        // field.
        PAGINATION pagination = new PAGINATION();
        pagination.currentPage = page;
        params.put("page", pagination.currentPage);
        params.put("userId", user_id);
        // The page size is fixed at 5, which is what the paging arithmetic in the reply relies on.
        params.put("numPerPage", 5);
        SESSION session = SESSION.getInstance();
        cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID",session.sid).method(Constants.METHOD_POST);aq.ajax(cb);
    }
    
    /**
     * 获取"关于我"消息
     * @param page
     */
    public void aboutMe(String page) {
        // This shares list, user and pagination with checkFriendSaySay, and loading page 1 of
        // either one clears list and user. Unlike that call, no userId is sent.
        sf = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        String url = ProtocolConst.ABOUT_ME;
        @SuppressWarnings("rawtypes")
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                  CheckFriendSaySayModel.this.callback(url, jo, status);
                  try {
                  STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
                  if (mStatus.code.equals("200")) {
                      JSONObject jsonObject = jo.optJSONObject("data");
                      if(jsonObject != null) {                                                                          
                          JSONObject jsonObject_pagination = jsonObject.optJSONObject("pagination");
                          if(jsonObject_pagination != null){
                              pagination = PAGINATION.fromJson(jsonObject_pagination);
                          
                          }
                          // As in checkFriendSaySay, page "1" in the reply clears both lists
                          // before this page's entries are appended.
                          if(pagination.currentPage.equals("1")) {
                              list.clear();
                              user.clear();
                          }
                          JSONArray jsonArray = jsonObject.optJSONArray("entities");
                          if(jsonArray != null && jsonArray.length() > 0) {                                                                              
                              for (int i = 0; i < jsonArray.length(); i++) {                                                                                  
                                  jsonObject = jsonArray.getJSONObject(i);
                                  JSONObject json = jsonObject.getJSONObject("user");
                                  USERINFO user1 = USERINFO.fromjson(json);
                                  user.add(user1);
                                  FRIENDS tips = FRIENDS.fromJson(jsonObject);
                                  list.add(tips);
                              }
                          }
                      }
                      OnMessageResponse(url, jo, status);
                  }
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
            }

        };
        Map<String, Object> params = new HashMap<String, Object>();
        PAGINATION pagination = new PAGINATION();
        pagination.currentPage = page;
        params.put("page", pagination.currentPage);
        // Same fixed page size as checkFriendSaySay, so pages from the two calls line up in size.
        params.put("numPerPage", 5);
        SESSION session = SESSION.getInstance();
        cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID",session.sid).method(Constants.METHOD_POST);aq.ajax(cb);
    }

}
