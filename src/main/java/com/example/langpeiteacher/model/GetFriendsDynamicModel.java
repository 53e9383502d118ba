/*
 * Fetches one page of friend-cycle posts and gathers them in list, so calls with rising page
 * numbers build up a scrolling feed. getFriendsDynamic posts the page number and a fixed page size
 * with the session id as the PHPSESSID cookie. The callback parses the status, stores the server's
 * pagination, clears list when the returned current page is "1", and appends each entity in order.
 * Listeners are notified through OnMessageResponse on codes 200 and 302. Code 300 empties the
 * list, shows the server message and starts the login screen.
 */
package com.example.langpeiteacher.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.example.langpeiteacher.activity.LoginActivity;
import com.example.langpeiteacher.protocol.COMMENTS;
import com.example.langpeiteacher.protocol.FRIENDS;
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

public class GetFriendsDynamicModel extends BaseModel 
{
	/**
	 * Replaced only when a response carries a pagination object; otherwise the earlier value is
	 * kept and used for the first-page check.
	 */
	public PAGINATION pagination;
	/**
	 * Feed gathered across pages; emptied by a page-1 response or a code 300, and grown by every
	 * other successful page.
	 */
	public List<FRIENDS> list = new ArrayList<FRIENDS>();
	public List<COMMENTS> commentses = new ArrayList<COMMENTS>();
	private SharedPreferences sf;
	private Context context;
	
	public GetFriendsDynamicModel(Context context)
	{
		super(context);
		this.context = context;
	}
	
	public void getFriendsDynamic(String page)
	{
		String url = ProtocolConst.GET_FRIEND_CYCLE_LIST;
		sf = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() 
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) 
			{
				GetFriendsDynamicModel.this.callback(url, jo, status);
				try 
				{
					STATUS mstatus = STATUS.fromJson(jo.optJSONObject("status"));
					if(mstatus.code.equals("200"))
					{
						JSONObject jsonObject = jo.optJSONObject("data");
						if(jsonObject != null)
						{
							JSONObject tem_paginatin = jsonObject.optJSONObject("pagination");
							if(tem_paginatin != null)
							{
								pagination = PAGINATION.fromJson(tem_paginatin);
							}
							// the first page replaces the list, later pages append to it
							if(pagination.currentPage.equals("1"))
							{
								list.clear();
							}
							JSONArray arr = jsonObject.optJSONArray("entities");
							if(arr != null && arr.length() > 0)
							{
								for(int i=0;i<arr.length();i++)
								{
									FRIENDS tips = FRIENDS.fromJson(arr.getJSONObject(i));
									list.add(tips);
								}
							}
						}
						// Listeners are notified after list is updated, so they can read it right
						// away; a 200 without a data object still notifies them.
						OnMessageResponse(url, jo, status);
					}else if (mstatus.code.equals("300")) 
					{
						// session no longer valid: send the user back to login
						list.clear();
						Toast.makeText(context, mstatus.message, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}else if (mstatus.code.equals("302")) 
					{
						OnMessageResponse(url, jo, status);
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		try 
		{
			// This local shadows the pagination field, so building the request leaves the stored
			// pagination untouched; only the page string is sent.
			PAGINATION pagination = new PAGINATION();
			pagination.currentPage = page;
			params.put("page", pagination.currentPage);
			// Page size is fixed at five entities, so page 3 covers entities 11 to 15.
			params.put("numPerPage", 5);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		SESSION session = SESSION.getInstance();
		cb.url(url).type(JSONObject.class).params(params)
		.cookie("PHPSESSID", session.sid)
		.method(Constants.METHOD_POST);	
		aq.ajax(cb);
	}
}
