/*
 * Sends the teacher-side course requests to the server and keeps their parsed results in public
 * fields. Each request method builds a parameter map, adds the session id from SESSION as the
 * PHPSESSID cookie and posts it through the inherited aq. Every response callback first hands the
 * reply to the base class callback, then reads the "status" object. The result fields are filled
 * before OnMessageResponse is called, so a listener reached through that call sees the new data.
 * Status codes other than "200" change no field and notify no one, except in getCourseCommentList,
 * which also handles "300" and "302".
 */
package com.example.langpeiteacher.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.example.langpeiteacher.activity.LoginActivity;
import com.example.langpeiteacher.protocol.CALLTHEROLLLIST;
import com.example.langpeiteacher.protocol.COURSE;
import com.example.langpeiteacher.protocol.GETCOURSECOMMENTLIST;
import com.example.langpeiteacher.protocol.PAGINATION;
import com.example.langpeiteacher.protocol.PREPARECOURSE;
import com.example.langpeiteacher.protocol.PREPARECOURSENAME;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.SESSION;
import com.example.langpeiteacher.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseModel extends BaseModel {
	/**
	 * Holds the courses from the latest successful getCourseList reply; cleared before each
	 * refill, and also emptied by a successful getPrepareLesson reply.
	 */
	public ArrayList<COURSE> courses = new ArrayList<COURSE>();
	/**
	 * Appended by getCallTheRollList and never cleared in this class, so calling it twice keeps
	 * the entries of both replies.
	 */
	public ArrayList<CALLTHEROLLLIST> calltherolllistArrayList = new ArrayList<CALLTHEROLLLIST>();
	/**
	 * Comment entries across pages: a reply for page "1" resets it, later pages append, and status
	 * "300" empties it.
	 */
	public ArrayList<GETCOURSECOMMENTLIST> getCourseCommentArraylist = new ArrayList<GETCOURSECOMMENTLIST>();
	/**
	 * Last "data" array seen by checkCourse or getCourseList; null when that reply had no such
	 * array.
	 */
	public JSONArray data;
	public COURSE course;
	private CALLTHEROLLLIST calltherolllist;
	private SharedPreferences sf;

	/**
	 * Pagination of the latest comment-list reply that carried one; a reply without it leaves the
	 * previous value in place.
	 */
	public PAGINATION pagination;

	public PREPARECOURSENAME prepareCourseInfo;
	public PREPARECOURSE preparecourse;
	private String TAG = "CourseModel+Demo";
	private Context context;

	public CourseModel(Context context) {
		super(context);
		this.context = context;
	}

	public ArrayList<String> mCourseList = new ArrayList<String>();
	/**
	 * Becomes true once any roll-call entry has been parsed, and is never set back to false in
	 * this class.
	 */
	private boolean mhasCallTheRollList = false;

	public boolean getMHasCallTheRollList() {
		return mhasCallTheRollList;
	}

	/**
	 * Posts with an empty parameter map, so only the session cookie accompanies the request.
	 */
	public void checkCourse() {
		String url = ProtocolConst.CHECK_COURSE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					// A failure in the base callback is logged and does not stop the status
					// parsing below.
					CourseModel.this.callback(url, jo, status);
				} catch (Exception e) {
					Log.e(TAG, "callback " + e);
				}
				try {
					STATUS mstatus = STATUS.fromJson(jo
							.optJSONObject("status"));
					// Only status "200" clears and refills mCourseList and notifies; any other
					// code leaves the previous list as it was.
					if (mstatus.code.equals("200")) {
						mCourseList.clear();
						data = jo.optJSONArray("data");
						if (data != null) {
							mCourseList.clear();
							// Turns the JSON array into plain strings by printing it, stripping
							// quotes and brackets and splitting on commas: ["x","y"] becomes x,y
							// and then two items. An empty array prints as [] and leaves a single
							// empty string in the list.
							String[] date = data.toString().replace("\"", "")
									.replace("[", "").replace("]", "")
									.split(",");
							for (String temp : date) {
								mCourseList.add(temp);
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
		String cookie = session.sid;
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", cookie).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}

	/**
	 * @param date
	 *            日期，type 固定为3
	 */
	public void getCourseList(String date) {
		String url = ProtocolConst.COURSE_LIST_ACCORDING_TIME;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					CourseModel.this.callback(url, jo, status);
				} catch (Exception e) {
				}
				try {
					STATUS mstatus = STATUS.fromJson(jo
							.optJSONObject("status"));
					// The old courses are dropped first, so if "data" is missing the list ends
					// empty while OnMessageResponse still fires.
					if (mstatus.code.equals("200")) {
						courses.clear();
						data = jo.optJSONArray("data");
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject jsonObject = data.getJSONObject(i);
								course = COURSE.fromJson(jsonObject);
								courses.add(course);
							}
						}
						OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};

		// Hashtable rejects null values, so a null date throws NullPointerException at put, before
		// any request is sent.
		Map<String, Object> params = new Hashtable<String, Object>();
		SESSION session = SESSION.getInstance();
		String cookie = session.sid;

		params.put("date", date);
		params.put("type", 3);
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", cookie).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}

	/**
	 * @param courseId
	 *            课程Id
	 * @param type
	 *            课程类型
	 */
	public void getPrepareLesson(String courseId, String type) {
		String url = ProtocolConst.GET_PREPARE_COURSE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					CourseModel.this.callback(url, jo, status);
				} catch (Exception e) {
				}
				try {
					STATUS mstatus = STATUS.fromJson(jo
							.optJSONObject("status"));
					if (mstatus.code.equals("200")) {
						// A successful prepare-lesson reply also empties courses, so a course list
						// loaded earlier is gone after this returns.
						courses.clear();
						// optJSONObject gives null when "data" is absent, and that null is handed
						// to fromjson unchanged.
						preparecourse = PREPARECOURSE.fromjson(jo
								.optJSONObject("data"));
						OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};

		Map<String, Object> params = new Hashtable<String, Object>();
		SESSION session = SESSION.getInstance();
		String cookie = session.sid;

		params.put("courseId", courseId);
		params.put("type", type);
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", cookie).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}

	public void getCallTheRollList(String groupId, String courseId) {
		String url = ProtocolConst.GET_NAMED_LIST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					CourseModel.this.callback(url, jo, status);
				} catch (Exception e) {

				}
				try {
					STATUS mstatus = STATUS.fromJson(jo
							.optJSONObject("status"));
					if (mstatus.code.equals("200")) {
						// This local data shadows the field, so the roll-call reply never changes
						// the data field.
						JSONArray data = jo.optJSONArray("data");
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject jsonObject = data.getJSONObject(i);
								CALLTHEROLLLIST calltherolllist = CALLTHEROLLLIST
										.fromjson(jsonObject);
								calltherolllistArrayList.add(calltherolllist);
								mhasCallTheRollList = true;
							}
						}
						OnMessageResponse(url, jo, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new Hashtable<String, Object>();
		SESSION session = SESSION.getInstance();
		String cookie = session.sid;
		params.put("groupId", groupId);
		params.put("courseId", courseId);
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", cookie).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}

	/**
	 * 提交点名结果
	 * 
	 * @param callTheRollList
	 *            点名列表
	 */

	public void callTheRoll(ArrayList<String> callTheRollList) {
		// Submits the roll-call list as a single parameter; nothing from the reply is stored, and
		// only status "200" reaches OnMessageResponse.
		String url = ProtocolConst.CREATECALLTHEROLL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					CourseModel.this.callback(url, jo, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					STATUS mstatus = STATUS.fromJson(jo
							.optJSONObject("status"));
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
		String cookie = session.sid;

		// 添加参数
		params.put("callTheRollList", callTheRollList);
		// 发送AJAX
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", cookie).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}

	/**
	 * 获取课程评论列表
	 * 
	 * @param page
	 *            //当前页码
	 * @param action
	 *            //action值
	 * @param numPerPage
	 *            //每页条数
	 * @param courseId
	 *            //课程Id，为""时不作为参数发送
	 */
	public void getCourseCommentList(String page, String action,
			String numPerPage, String courseId) {
		String url = ProtocolConst.GET_COURSE_COMMENT_LIST;
		sf = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// Unlike the other callbacks this base call has no try block, so an exception
				// thrown there leaves this callback before any status parsing.
				CourseModel.this.callback(url, jo, status);
				try {
					STATUS responseStatus = STATUS.fromJson(jo
							.optJSONObject("status"));
					if (responseStatus.code.equals("200")) {
						JSONObject jsonObject = jo
								.optJSONObject("data");
						if (jsonObject != null) {
							JSONObject object = jsonObject
									.optJSONObject("pagination");
							if (object != null) {
								pagination = PAGINATION.fromJson(object);
							}

							// Page "1" restarts the list and later pages append: a first page of
							// 10 entries gives 10, page 2 with 10 more gives 20, and reloading
							// page 1 drops back to 10.
							if (pagination.currentPage.equals("1")) {
								getCourseCommentArraylist.clear();
							}
							JSONArray jsonArray = jsonObject
									.optJSONArray("entities");
							if (jsonArray != null) {

								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										GETCOURSECOMMENTLIST tips = GETCOURSECOMMENTLIST
												.fromjson(jsonArray
														.getJSONObject(i));
										getCourseCommentArraylist.add(tips);
									}
								}

							}
						}
						OnMessageResponse(url, jo, status);
					} else if (responseStatus.code.equals("300")) {
						getCourseCommentArraylist.clear();
						Toast.makeText(context, responseStatus.message, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					} else if (responseStatus.code.equals("302")) {
						OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		// HashMap accepts null values, so a null page, action or numPerPage is stored instead of
		// throwing as Hashtable.put would.
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			// This local PAGINATION only carries the page number and shadows the field, which
			// keeps the last reply's pagination.
			PAGINATION pagination = new PAGINATION();
			pagination.currentPage = page;
			params.put("page", pagination.currentPage);
			// courseId is sent only when one is given; "" asks for every course. A null courseId
			// throws here and is caught, which also skips adding action and numPerPage.
			if (!courseId.equals("")) {
				params.put("courseId", courseId);
			}

			params.put("action", action);
			params.put("numPerPage", numPerPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SESSION session = SESSION.getInstance();
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", session.sid).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}

	/**
	 * 创建课件
	 * 
	 * @param courseId
	 * @param type
	 * @param jsonArray
	 *            课件内容列表
	 */
	public void createPrepareLessons(String courseId, String type,
			JSONArray jsonArray) {
		String url = ProtocolConst.CREATE_PREPARE_COURSE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					CourseModel.this.callback(url, jo, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					STATUS mstatus = STATUS.fromJson(jo
							.optJSONObject("status"));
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
		String cookie = session.sid;

		// 添加参数
		params.put("courseId", courseId);
		params.put("type", type);
		// The content array is put into the map as a JSONArray object; like callTheRoll, nothing
		// from the reply is stored.
		params.put("contentList", jsonArray);
		// 发送AJAX
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", cookie).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
}
