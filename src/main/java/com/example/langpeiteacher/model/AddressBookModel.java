/*
 * Wraps the server's contact, follow and friend-search calls: each public method builds a
 * parameter map, attaches the session id from SESSION as the PHPSESSID cookie, posts through aq,
 * and parses the JSON reply in an anonymous BeeCallback. Each callback first hands the reply to
 * the inherited callback, then reads status.code. It fills the matching public field or list and
 * calls OnMessageResponse only when that code is "200", or also "300" for addFriend; any other
 * code leaves every field as it was. Replies arrive asynchronously, so the lists and fields hold
 * usable data only once OnMessageResponse has fired for that request.
 */
package com.example.langpeiteacher.model;

import android.content.Context;
import android.widget.Toast;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.example.langpeiteacher.protocol.FANSORFOLLOWED;
import com.example.langpeiteacher.protocol.GET_CONTACTS_PERSON;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.SESSION;
import com.example.langpeiteacher.protocol.STATUS;
import com.example.langpeiteacher.protocol.UERINFO_SEARCH;
import com.example.langpeiteacher.protocol.USERINFO;
import com.example.langpeiteacher.utils.ACache;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookModel extends BaseModel{
	/**
	 * fansorfollowed, get_contacts_person, userinfo and uerinfoSearch each end up holding the last
	 * entry their callback parsed, next to the full list built in the same loop.
	 */
	public FANSORFOLLOWED fansorfollowed;
	public ArrayList<FANSORFOLLOWED> fansorfollowedArrayList = new ArrayList<FANSORFOLLOWED>();
	public GET_CONTACTS_PERSON get_contacts_person;
	public ArrayList<GET_CONTACTS_PERSON> contactsPersonList = new ArrayList<GET_CONTACTS_PERSON>();
	public STATUS mstatus;
	public UERINFO_SEARCH uerinfoSearch;
    public List<UERINFO_SEARCH> userInfoSearchList = new ArrayList<UERINFO_SEARCH>();
	public USERINFO userinfo;
    public ArrayList<USERINFO> userinfolist = new ArrayList<USERINFO>();
	/**
	 * Holds whichever array getAttentinoList or getContactsPerson parsed most recently, so it is
	 * overwritten by both.
	 */
	public JSONArray data;
	/**
	 * Static, so a getNormalGroup reply received by any instance refills it and every
	 * AddressBookModel reads the same groups; other actions never touch it.
	 */
	public static ArrayList<GET_CONTACTS_PERSON> groupList = new ArrayList<GET_CONTACTS_PERSON>();
	
	private Context context;
	public AddressBookModel(Context context) {
		super(context);
		this.context = context;
	}
		
	/**
	 * 关注我的  fans
	 * 我关注的  followed
	 */
	public void getAttentinoList(String action){
		// action is stored in a Hashtable below, which throws NullPointerException on a null
		// value, so action must not be null.
		String url = ProtocolConst.GET_ATTENTION_LIST;
		@SuppressWarnings("rawtypes")
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try
				{
					// Any exception from the inherited callback is swallowed so that the reply is
					// still parsed below.
					AddressBookModel.this.callback(url, jo, status);
				}
				catch(Exception e)
				{
					
				}
				try {
					STATUS mstatus = STATUS.fromJson(jo.optJSONObject("status"));
					// Any code other than "200" leaves the list and data untouched and skips
					// OnMessageResponse.
					if (mstatus.code.equals("200")) {
						// Cleared before refilling, so the list mirrors only the newest reply; for
						// example, a reply of 3 entries followed by one of 2 leaves 2.
						fansorfollowedArrayList.clear();
						data = jo.optJSONArray("data");
						if (data == null) {
							// With no "data" array the list is left empty, so the next reply can
							// clear and refill it.
							fansorfollowedArrayList = new ArrayList<FANSORFOLLOWED>();
						}else{
							for (int i = 0; i < data.length(); i++) {
								JSONObject jsonObject = data.getJSONObject(i);
								fansorfollowed = FANSORFOLLOWED.fromjson(jsonObject);
								fansorfollowedArrayList.add(fansorfollowed);							
							}
						}
						OnMessageResponse(url, jo, status);						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		Map<String, Object> params = new Hashtable<String, Object>();
		SESSION session = SESSION.getInstance();
		String cookie=session.sid;
		params.put("action", action);
		// POST with the params map and the session id sent as the PHPSESSID cookie; every request
		// in this class has this shape.
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
	
	public void attentionUser(String userId){
		String url = ProtocolConst.ATTENDTION_USER;
		@SuppressWarnings("rawtypes")
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject jo, AjaxStatus status) {
			try
			  {
				AddressBookModel.this.callback(url, jo, status);
			  }
			 catch(Exception e)
			  {
				
			  }
			try {
				STATUS mstatus = STATUS.fromJson(jo.optJSONObject("status"));
				if (mstatus.code.equals("200")) {
					// Only the status is read; the reply's data is not parsed and no field
					// changes, the toast shows on the stored context and then listeners are
					// notified.
					Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
					OnMessageResponse(url, jo, status);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
		};
		Map<String, Object> params = new Hashtable<String, Object>();
		SESSION session = SESSION.getInstance();
		String cookie=session.sid;
		// userId must not be null, because Hashtable rejects null values.
		params.put("userId", userId);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
	
	public void deleteAttention(String userId){
		String url = ProtocolConst.DELETE_ATTENDTION;
		@SuppressWarnings("rawtypes")
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
		@Override
		public void callback(String url, JSONObject jo, AjaxStatus status) {
			try
			  {
				AddressBookModel.this.callback(url, jo, status);
			  }
			 catch(Exception e)
			  {
				
			  }
			try {
				STATUS mstatus = STATUS.fromJson(jo.optJSONObject("status"));
				if (mstatus.code.equals("200")) {
					// Like attentionUser, success only shows a toast and notifies listeners; no
					// field changes.
					Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
					OnMessageResponse(url, jo, status);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
		};
		Map<String, Object> params = new Hashtable<String, Object>();
		SESSION session = SESSION.getInstance();
		String cookie=session.sid;
		params.put("userId", userId);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
	
	
	/**
	 * 通讯录列表
	 */
	public void getContactsPerson(final String action){
		String url = ProtocolConst.GET_CONTACT_LIST;
		@SuppressWarnings("rawtypes")
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try
				{
					AddressBookModel.this.callback(url, jo, status);
				}
				catch(Exception e)
				{
					
				}
				try {
					STATUS mstatus = STATUS.fromJson(jo.optJSONObject("status"));
					if (mstatus.code.equals("200")) {
						contactsPersonList.clear();
						// action is final so this callback can tell whether the reply is the
						// normal group list.
						if (action.equals("getNormalGroup")) {
							groupList.clear();
						}
						// "data" must be an object holding an "entities" array. Each entity goes
						// into contactsPersonList, and also into groupList when the action is
						// "getNormalGroup"; that array is also cached as "myNormalGroup".
						data = jo.optJSONObject("data").optJSONArray("entities");
						if (action.equals("getNormalGroup")) {
							// The raw array is cached before the loop, so the cache holds the
							// server's entries even if a later entry fails to parse.
							ACache.get(context).put("myNormalGroup", data);
						}
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							get_contacts_person = GET_CONTACTS_PERSON.fromjson(jsonObject);
							if (action.equals("getNormalGroup")) {
								groupList.add(get_contacts_person);
							}
	                      	// Every entity goes into contactsPersonList whatever the action, so
	                      	// for getNormalGroup both lists hold the same objects in the same
	                      	// order.
	                      	contactsPersonList.add(get_contacts_person);
						}
						OnMessageResponse(url, jo, status);
				      }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};
		Map<String, Object> params = new Hashtable<String, Object>();
		SESSION session = SESSION.getInstance();
		String cookie=session.sid;
		params.put("action", action);
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", cookie).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
	
	/**
	 * 获取好友信息
	 * @param userId
	 * @param userName
	 */
	public void getUserInfo(final int userId, final String userName) {
	    String url = ProtocolConst.GET_FRIEND_INFO;
	    @SuppressWarnings("rawtypes")
	    BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
	        @Override
	        public void callback(String url, JSONObject jo, AjaxStatus status)
	        {
	          // Unlike the methods above, an exception from the inherited callback is not caught
	          // here and stops the parsing below.
	          AddressBookModel.this.callback(url, jo, status);
		      try {
                STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
                JSONObject data = jo.optJSONObject("data");
                if (mStatus.code.equals("200")) {
                    // Only the "user" object inside data is kept, and it replaces userinfo on each
                    // successful reply.
                    userinfo = USERINFO.fromjson(data.optJSONObject("user"));
                    OnMessageResponse(url, jo, status);
                }
                } catch (JSONException e) {
                e.printStackTrace();
              }
	        };
	      };
	      Map<String, Object> params = new HashMap<String, Object>();
	      SESSION session = SESSION.getInstance();
	      // A userId of 0 leaves the key out, so the lookup relies on userName alone; for example,
	      // getUserInfo(0, name) sends only userName, while getUserInfo(42, name) sends both.
	      if(userId != 0){
	        params.put("userId", userId);
	      }
	      params.put("userName", userName);
	      cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID",session.sid).method(Constants.METHOD_POST);aq.ajax(cb);
    }

	/**
	 * 加好友
	 * @param user_id
	 * @param phone
	 */
	public void addFriend(String user_id, String phone) {
	    String url = ProtocolConst.ADD_CONTACT;
	    @SuppressWarnings("rawtypes")
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
	        @Override
	        public void callback(String url, JSONObject jo, AjaxStatus status) {
                AddressBookModel.this.callback(url, jo, status);
                try {
                    STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
                    JSONObject data = jo.optJSONObject("data");
                    if (mStatus.code.equals("200")) {
                        OnMessageResponse(url, jo, status);
                    }else if (mStatus.code.equals("300")) {
                        Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
                        OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
	        };
	    };
        Map<String, Object> params = new HashMap<String, Object>();
        SESSION session = SESSION.getInstance();
        // An empty user_id is left out, so the request then names the friend by phone alone.
        if(!user_id.equals("")){
          params.put("user_id", user_id);
        }
        params.put("phone", phone);
        cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID",session.sid).method(Constants.METHOD_POST);aq.ajax(cb);
    }

    /**
     * 删除好友
     * @param userId
     */
	public void delFriend(int userId) {
	    String url = ProtocolConst.DEL_FRIEND;
        @SuppressWarnings("rawtypes")
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                AddressBookModel.this.callback(url, jo, status);
                try {
                    STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
                    JSONObject data = jo.optJSONObject("data");
                    if (mStatus.code.equals("200")) {
                        // Success changes no field; data is read but not used, and listeners are
                        // only notified.
                        OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            };
        };
        Map<String, Object> params = new HashMap<String, Object>();
        SESSION session = SESSION.getInstance();
        params.put("userId", userId);
        cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID",session.sid).method(Constants.METHOD_POST);aq.ajax(cb);
    }

	/**
	 * 搜索通讯录里的好友
	 * @param phone_list
	 */
	public void getContactsFriend(ArrayList<String> phone_list) {
	    String url = ProtocolConst.GET_CONTACT_FRIENDS;
        @SuppressWarnings("rawtypes")
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                AddressBookModel.this.callback(url, jo, status);
                try {
                    STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
                    if (mStatus.code.equals("200")) {
                        // userinfolist is rebuilt from the reply's data array, so each call
                        // replaces the previous results instead of adding to them.
                        userinfolist.clear();
                        JSONArray jsonArray = jo.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            userinfo = USERINFO.fromjson(jsonObject);
                            userinfolist.add(userinfo);
                        }
                          OnMessageResponse(url, jo, status);
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            };
        };
        Map<String, Object> params = new HashMap<String, Object>();
        SESSION session = SESSION.getInstance();
        // The phone numbers travel as a single JSONArray under phoneList; for example, ["111",
        // "222"] becomes ["111","222"], and an empty list sends an empty array.
        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < phone_list.size(); i++){
            jsonArray.put("" + phone_list.get(i));
        }
        params.put("phoneList", jsonArray);
        cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID",session.sid).method(Constants.METHOD_POST);aq.ajax(cb);
    }

	//搜索好友
	public void searchGoodFriend(String keyWords) {
	    String url = ProtocolConst.SEARCH_GOOD_FRIEND;
        @SuppressWarnings("rawtypes")
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                AddressBookModel.this.callback(url, jo, status);
                try {
                    STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
                    if (mStatus.code.equals("200")) {
                        // A new search replaces the earlier results, and uerinfoSearch is left
                        // holding the last match.
                        userInfoSearchList.clear();
                        JSONArray jsonArray = jo.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            uerinfoSearch = UERINFO_SEARCH.fromJson(jsonObject);
                            userInfoSearchList.add(uerinfoSearch);
                        }
                        OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            };
        };
        Map<String, Object> params = new HashMap<String, Object>();
        SESSION session = SESSION.getInstance();
        params.put("keyWords", keyWords);
        cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID",session.sid).method(Constants.METHOD_POST);aq.ajax(cb);
    }

     
}
