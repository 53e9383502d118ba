/*
 * Gathers the client calls for class groups: listing recommended groups, fetching a group's detail
 * and members, creating, editing and deleting a group, and adding or removing members. Each method
 * builds a Hashtable of parameters, attaches the session id as the PHPSESSID cookie and posts to
 * its endpoint. Each callback first runs the base callback, then parses STATUS; on code 200 it
 * stores parsed data in public fields before calling OnMessageResponse, so listeners read results
 * from those fields. Results live on the instance rather than being returned, so callers must wait
 * for the response before reading them.
 */
package com.example.langpeiteacher.model;

import android.content.Context;
import android.widget.Toast;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.MyProgressDialog;
import com.example.langpeiteacher.protocol.GROUP;
import com.example.langpeiteacher.protocol.GROUPDETAIL;
import com.example.langpeiteacher.protocol.GROUPUSER;
import com.example.langpeiteacher.protocol.MEMBER_LIST;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.SESSION;
import com.example.langpeiteacher.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupModel extends BaseModel {

    /**
     * Replaced as a whole on each successful getRecommend.
     */
    public ArrayList<GROUP> groupslist = new ArrayList<GROUP>();
    /**
     * Holds the last group parsed in the loop, which is the final entry of groupslist after a
     * load.
     */
    public GROUP group;
    public GROUPDETAIL groupdetail;
    private Context context;
    /**
     * Set from data.id after a successful create; separate from the groupId arguments the other
     * methods take.
     */
    public String groupId;
    /**
     * Written by both getGroupDetail and getUserList, so it holds the owner from whichever of
     * those responses arrived last.
     */
    public GROUPUSER groupuser;
    /**
     * Only addUser writes this field; the other callbacks use a local variable of the same name.
     */
    public STATUS mstatus;
    public String people_num;
    /**
     * Static, so all GroupModel instances share one member list, and getUserList on any instance
     * clears and refills it.
     */
    public static ArrayList<MEMBER_LIST> memberLists = new ArrayList<MEMBER_LIST>();
    /**
     * Last member parsed by getUserList.
     */
    public MEMBER_LIST member_list;

    public GroupModel(Context context) {
        super(context);
        this.context = context;
    }

    public void getRecommend() {
        String url = ProtocolConst.GET_ORDINARY_GROUP_LIST;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                GroupModel.this.callback(url, jo, status);

                try {
                    STATUS mstatus = STATUS.fromJson(jo.optJSONObject("status"));

                    if (mstatus.code.equals("200")) {
                        // Clearing before parsing makes each load a full replacement rather than
                        // an append.
                        groupslist.clear();
                        JSONObject jsonObject = jo.optJSONObject("data");
                        JSONArray jsonArray = jsonObject.optJSONArray("entities");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            group = GROUP.fromjson(jsonObject1);
                            groupslist.add(group);
                        }
                        OnMessageResponse(url, jo, status);
                    } else if (mstatus.code.equals("300")) {
                        // Code 300 only shows the server's message; no listener is called.
                        Toast.makeText(context, mstatus.message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        // Hashtable throws NullPointerException on null values, so each argument put here must be
        // non-null; the same holds for every method below.
        Map<String, Object> params = new Hashtable<String, Object>();
        SESSION session = SESSION.getInstance();
        // The number of groups requested is fixed at four.
        params.put("num", 4);
        params.put("action", "getNormalGroup");
        cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", session.sid).method(Constants.METHOD_POST);
        aq.ajax(cb);
    }

    public void getGroupDetail(String groupId, String groupHxName) {
        String url = ProtocolConst.GET_GROUP_DETAIL;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                GroupModel.this.callback(url, jo, status);
                try {
                    STATUS mstatus = STATUS.fromJson(jo.optJSONObject("status"));
                    if (mstatus.code.equals("200")) {
                        // Owner is read from data.group.owner, while GROUPDETAIL is parsed from
                        // the whole data object. getJSONObject throws JSONException when data or
                        // group is missing; the catch prints it, and listeners are not notified.
                        JSONObject jsonObject = jo.getJSONObject("data").getJSONObject("group").optJSONObject("owner");
                        groupuser = GROUPUSER.fromjson(jsonObject);
                        JSONObject jsonObject1 = jo.optJSONObject("data");
                        groupdetail = GROUPDETAIL.fromjson(jsonObject1);
                        OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        };
        Map<String, Object> params = new Hashtable<String, Object>();
        SESSION session = SESSION.getInstance();
        params.put("groupId", groupId);
        params.put("hxGroupName", groupHxName);
        cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", session.sid).method(Constants.METHOD_POST);
        aq.ajax(cb);
    }

    /**
     * isPublic is sent under the key type. image is sent as pic and address as location.
     */
    public void createNormalGroup(String groupName, String hxGroupName, String comment,
                                  int isPublic, String aboutSchool, String address, ArrayList<String> userIds, String image) {
        String url = ProtocolConst.GROUP_CREATE;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                GroupModel.this.callback(url, jo, status);
                try {
                    STATUS mstatus = STATUS.fromJson(jo.optJSONObject("status"));
                    if (mstatus.code.equals("200")) {
                        JSONObject jsonObject = jo.optJSONObject("data");
                        // The new group's server id is kept in the groupId field for the caller to
                        // read after OnMessageResponse.
                        groupId = jsonObject.optString("id");
                        OnMessageResponse(url, jo, status);
                    } else if (mstatus.code.equals("300")) {
                        Toast.makeText(context, mstatus.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        };
        // A null groupName, hxGroupName, comment, aboutSchool, address or image makes Hashtable
        // throw here, before any request is sent.
        Map<String, Object> params = new Hashtable<String, Object>();
        SESSION session = SESSION.getInstance();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < userIds.size(); i++) {
            String temp = "" + userIds.get(i);
            jsonArray.put(temp);
        }
        params.put("groupName", groupName);
        params.put("hxGroupName", hxGroupName);
        params.put("comment", comment);
        params.put("aboutSchool", aboutSchool);
        params.put("location", address);
        params.put("pic", image);
        params.put("type", isPublic);
        MyProgressDialog dialog = new MyProgressDialog(context, "请稍等....");
        cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", session.sid).method(Constants.METHOD_POST);
        // The progress dialog is tied to this request so the user sees a wait message while the
        // group is created.
        aq.ajax(cb).progress(dialog);
    }

    /**
     * Only comment and aboutSchool are sent for change; a 200 notifies listeners without updating
     * any field.
     */
    public void groupEdit(int groupId, String comment, String aboutSchool) {
        String url = ProtocolConst.GROUP_EDIT;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                GroupModel.this.callback(url, jo, status);
                try {
                    STATUS mstatus = STATUS.fromJson(jo.optJSONObject("status"));
                    // Codes other than 200 pass silently here, unlike getRecommend, which shows
                    // code 300's message.
                    if (mstatus.code.equals("200")) {
                        OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        Map<String, Object> params = new Hashtable<String, Object>();
        SESSION session = SESSION.getInstance();
        params.put("groupId", groupId);
        params.put("comment", comment);
        params.put("aboutSchool", aboutSchool);
        cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", session.sid).method(Constants.METHOD_POST);
        aq.ajax(cb);
    }

    public void deleteGroup(int groupId) {
        String url = ProtocolConst.DELETE_GROUP;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                GroupModel.this.callback(url, jo, status);
                try {
                    STATUS mstatus = STATUS.fromJson(jo.optJSONObject("status"));
                    // Only a 200 notifies listeners; groupslist and the other stored fields are
                    // not updated, so callers reload if they need fresh data.
                    if (mstatus.code.equals("200")) {
                        OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Map<String, Object> params = new Hashtable<String, Object>();
        SESSION session = SESSION.getInstance();
        params.put("groupId", groupId);
        cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", session.sid).method(Constants.METHOD_POST);
        aq.ajax(cb);
    }

    public void getUserList(int groupId) {
        String url = ProtocolConst.GET_USER_LIST;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                GroupModel.this.callback(url, jo, status);
                try {
                    STATUS mstatus = STATUS.fromJson(jo.optJSONObject("status"));
                    if (mstatus.code.equals("200")) {
                        // Because memberLists is static, this clear empties the list seen by every
                        // GroupModel.
                        memberLists.clear();
                        // getJSONObject throws when data is missing, which ends the callback
                        // before listeners run; a missing owner is tolerated by optJSONObject.
                        JSONObject jsonObject = jo.getJSONObject("data").optJSONObject("owner");
                        groupuser = GROUPUSER.fromjson(jsonObject);
                        // The member count comes from the server's people_num, read as a string,
                        // not from counting users.
                        people_num = jo.optJSONObject("data").optString("people_num");
                        JSONArray jsonArray = jo.optJSONObject("data").optJSONArray("users");
                        // A missing users array leaves memberLists empty, but listeners are still
                        // notified.
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                member_list = MEMBER_LIST.fromjson(jsonObject1);
                                memberLists.add(member_list);
                            }
                        }
                        OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, Object> params = new Hashtable<String, Object>();
        SESSION session = SESSION.getInstance();
        params.put("groupId", groupId);
        cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", session.sid).method(Constants.METHOD_POST);
        aq.ajax(cb);
    }

    public void delUser(String groupId, ArrayList<String> userIds) {
        String url = ProtocolConst.GROUP_DELUSER;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                GroupModel.this.callback(url, jo, status);
                try {
                    STATUS mstatus = STATUS.fromJson(jo.optJSONObject("status"));
                    // Only code 200 notifies listeners; other codes end without a message.
                    if (mstatus.code.equals("200")) {
                        OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        Map<String, Object> params = new Hashtable<String, Object>();
        SESSION session = SESSION.getInstance();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < userIds.size(); i++) {
            String temp = "" + userIds.get(i);
            jsonArray.put(temp);
        }
        params.put("groupId", groupId);
        params.put("userIds", userIds);
        cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", session.sid).method(Constants.METHOD_POST);
        aq.ajax(cb);
    }

    public void addUser(String groupId, ArrayList<String> userIds) {
        String url = ProtocolConst.ADD_USER;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                GroupModel.this.callback(url, jo, status);
                try {
                    // Stores the status on the shared field rather than a local, so callers can
                    // inspect the last addUser status.
                    mstatus = STATUS.fromJson(jo.optJSONObject("status"));
                    if (mstatus.code.equals("200")) {
                        OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, mstatus.message, Toast.LENGTH_SHORT).show();
                }

            }
        };
        Map<String, Object> params = new Hashtable<String, Object>();
        SESSION session = SESSION.getInstance();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < userIds.size(); i++) {
            String temp = "" + userIds.get(i);
            jsonArray.put(temp);
        }
        params.put("groupId", groupId);
        // Member ids go as a JSONArray of strings; each id is joined to an empty string first, so
        // a list ["7","9"] is sent as ["7","9"].
        params.put("userIds", jsonArray);
        // The dialog stays tied to the request, so the user sees progress while members are added.
        MyProgressDialog dialog = new MyProgressDialog(context, "正在加入班级成员....");
        cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", session.sid).method(Constants.METHOD_POST);
        aq.ajax(cb).progress(dialog);
    }

}
