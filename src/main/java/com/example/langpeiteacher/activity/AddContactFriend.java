/*
 * Sends the phone's contact numbers to the server through AddressBookModel and lists those that
 * belong to registered users. The adapter is bound once to the registered list, so each reply
 * refills that same list and notifies the adapter rather than binding a new one. onClick is only
 * set on the back button here, so any click finishes the screen.
 */
package com.example.langpeiteacher.activity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.example.langpeiteacher.LangPeiApp;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.adpter.AddContactFtriendAdapter;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.USERINFO;
import com.example.langpeiteacher.utils.ContactUtils;

/** 手机联系人：通讯录里已注册的号码，可加为好友 */
public class AddContactFriend extends BaseActivity implements OnClickListener, BusinessResponse {
	private AddressBookModel model;
	private AddContactFtriendAdapter adapter;
	/**
	 * The adapter keeps this exact list, so it must be changed in place and never replaced.
	 */
	private ArrayList<USERINFO> registered = new ArrayList<USERINFO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LangPeiApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_contact_friend);
		findViewById(R.id.ll_back_btn).setOnClickListener(this);
		model = new AddressBookModel(this);
		// The listener is added before the request at the end of onCreate, so the reply is not
		// missed.
		model.addResponseListener(this);
		adapter = new AddContactFtriendAdapter(this, model);
		adapter.bindData(registered);
		((ListView) findViewById(R.id.lv_contact_friend)).setAdapter(adapter);
		model.getContactsFriend(ContactUtils.getPhoneNumbers(this));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// endsWith matches the request path whether or not the url carries the server prefix.
		if (url.endsWith(ProtocolConst.GET_CONTACT_FRIENDS)) {
			// the reply has an entry for each number; only those of users (with an id) are listed
			registered.clear();
			for (USERINFO user : model.userinfolist) {
				// An id of 0 marks a number with no account; such entries are left out.
				if (user.id != 0) {
					registered.add(user);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
