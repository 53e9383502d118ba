/*
 * Lists, reads, uploads, edits and deletes class images and announcements on the server for a
 * class group. Each method posts its parameters with the session id as the PHPSESSID cookie
 * through the inherited aq, and each callback first passes the reply to the base class callback
 * before reading the "status" object. Paged list results build up in
 * classImageAndAnnouncementsList and a single item read lands in classimageandannouncement; both
 * are filled before OnMessageResponse runs. Status "300" shows the server message in a Toast in
 * the list, delete and edit paths, and "302" reaches listeners in those same paths.
 */
package com.example.langpeiteacher.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.example.langpeiteacher.activity.LoginActivity;
import com.example.langpeiteacher.protocol.CLASSIMAGEANDANNOUNCEMENT;
import com.example.langpeiteacher.protocol.PAGINATION;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.SESSION;
import com.example.langpeiteacher.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClassImageModel extends BaseModel {
	
	
	
	/**
	 * Grows page by page; a reply for page "1" or status "300" clears it, and a delete does not
	 * remove the item from it.
	 */
	public List<CLASSIMAGEANDANNOUNCEMENT> classImageAndAnnouncementsList = new ArrayList<CLASSIMAGEANDANNOUNCEMENT>();
	private Context context;
	/**
	 * Pagination of the latest list reply that carried one; kept from earlier replies otherwise.
	 */
	public PAGINATION pagination;
	/**
	 * Set only by a successful getClassAnnouncementDetail reply.
	 */
	public CLASSIMAGEANDANNOUNCEMENT classimageandannouncement;
	private SharedPreferences sf;
	
	public GetClassImageModel(Context context) {
		super(context);
		this.context = context;
	}

	public void getClassImageAndAnnouncement(String page, String type,String groupId) {
		
		String url = ProtocolConst.GET_CLASS_IMAGE_OR_ANNOUNCEMENT;
		sf = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// Called outside the try block, so an exception from the base callback ends this
				// callback before the status is read.
				GetClassImageModel.this.callback(url, jo, status);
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
							
							// Page "1" starts the list over and later pages append: 8 items on
							// page 1, then 8 on page 2, give 16; asking for page 1 again leaves 8.
							if (pagination.currentPage.equals("1")) {
								classImageAndAnnouncementsList.clear();
							}
							JSONArray jsonArray = jsonObject
									.optJSONArray("entities");
							if (jsonArray != null) {

								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										CLASSIMAGEANDANNOUNCEMENT tips = CLASSIMAGEANDANNOUNCEMENT
												.fromjson(jsonArray
														.getJSONObject(i));
										classImageAndAnnouncementsList.add(tips);
									}
								}

							}
						}
						OnMessageResponse(url, jo, status);
					} else if (responseStatus.code.equals("300")) {
						// Status "300" empties the list, shows the server message and opens
						// LoginActivity, with no OnMessageResponse call.
						classImageAndAnnouncementsList.clear();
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

		// HashMap keeps null values, so null arguments are stored rather than making put throw.
		Map<String,Object> params = new HashMap<String,Object>();
		try {
			// Local object that only carries the page number; it shadows the pagination field,
			// which this request leaves alone.
			PAGINATION pagination = new PAGINATION();
			pagination.currentPage = page;
			params.put("page", pagination.currentPage);
			params.put("type", type);
			params.put("groupId", groupId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		SESSION session = SESSION.getInstance();
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", session.sid).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
	
	/**
	 * 删除 班级图片或者公告的 
	 * @param classContentId 此条图片或公告的id
	 */
	public void delClassImageAndAnnouncement(String classContentId) {
		// Removes one item on the server only; the local list still holds it until a reply for
		// page "1" rebuilds the list.
		String url = ProtocolConst.DELET_CLASS_IMAGE;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				GetClassImageModel.this.callback(url, jo, status);
				try {
					STATUS responseStatus = STATUS.fromJson(jo
							.optJSONObject("status"));
					// "200" and "302" call OnMessageResponse, and "300" just shows the message.
					if (!responseStatus.code.equals("200")) {
						if (responseStatus.code.equals("300")) {
							Toast.makeText(context, responseStatus.message, Toast.LENGTH_SHORT).show();
						} else if (responseStatus.code.equals("302")) {
							OnMessageResponse(url, jo, status);
						}
					} else {
						OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("classContentId", classContentId);
		SESSION session = SESSION.getInstance();
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", session.sid).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
	
	/**
	 * 编辑的点击保存 
	 * @param classContentId 图片或公告的id
	 * @param title 标题
	 * @param content 内容
	 */
	public void editClassAnnouncement(String classContentId, String title, String content) {
		String url = ProtocolConst.EDITCLASSCONTENT;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				GetClassImageModel.this.callback(url, jo, status);
				try {
					STATUS responseStatus = STATUS.fromJson(jo
							.optJSONObject("status"));
					if (responseStatus.code.equals("200")) {
						// Shows a fixed success text rather than the server's message.
						Toast.makeText(context, "编辑成功", Toast.LENGTH_SHORT).show();
					} else if (responseStatus.code.equals("300")) {
						Toast.makeText(context, responseStatus.message, Toast.LENGTH_SHORT).show();
					} else if (responseStatus.code.equals("302")) {
						
					}
					// OnMessageResponse runs for every status code here, including codes other
					// than "200", "300" and "302", so listeners are notified whatever the outcome.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("classContentId", classContentId);
		params.put("title", title);
		params.put("content", content);
		SESSION session = SESSION.getInstance();
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", session.sid).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}
	
	/**
	 * 
	 * @param content 内容
	 * @param type 当前对象的类型
	 * @param title 
	 * @param groupId 班级id
	 * @param pic 图片，可为null
	 */
	public void uploadImage(String content,String type,String title,String groupId,String pic) {
		String url = ProtocolConst.UPLOAD_IMAGE_OR_ANNOUNCET;
		sf = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				GetClassImageModel.this.callback(url, jo, status);
				try {
					STATUS mStatus = STATUS.fromJson(jo
							.optJSONObject("status"));
					// Only status "200" shows the server message and notifies listeners; other
					// codes end silently.
					if (mStatus.code.equals("200")) {
						
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
						OnMessageResponse(url, jo, status);
					}

				} catch (JSONException e) {
					Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		// Both branches leave a "pic" key in the map; a null picture is stored as a null value,
		// which HashMap permits.
		if (pic==null) {
			params.put("pic", null);
		}else{
			params.put("pic", pic);
		}
		
		params.put("title", title);
		params.put("groupId", groupId);
		params.put("type", type);
		cb.url(url).type(JSONObject.class).params(params)
				.cookie("PHPSESSID", SESSION.getInstance().sid).method(Constants.METHOD_POST);
		aq.ajax(cb);
	}

	public void getClassAnnouncementDetail(String classContentId){
		String url= ProtocolConst.GET_CLASS_IMAGE_OR_ANNOUNCEMENT_DETAIL;
		sf = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				GetClassImageModel.this.callback(url, jo, status);
				try {
					STATUS mStatus = STATUS.fromJson(jo
							.optJSONObject("status"));
					if (mStatus.code.equals("200")) {
						if (jo != null) {
							// getJSONObject throws JSONException when "data" is missing, which
							// lands in the catch below and shows the retry message instead of
							// notifying.
							classimageandannouncement = CLASSIMAGEANDANNOUNCEMENT.fromjson(jo.getJSONObject("data"));
						}
						OnMessageResponse(url, jo, status);
					}

				} catch (JSONException e) {
					Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("classContentId", classContentId);
		// The cookie takes the session id straight from SESSION, as uploadImage does.
		cb.url(url).type(JSONObject.class).params(params)
		.cookie("PHPSESSID", SESSION.getInstance().sid).method(Constants.METHOD_POST);
aq.ajax(cb);
		
	}
}
