package com.example.langpeiteacher.model;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.MyProgressDialog;
import com.example.langpeiteacher.protocol.ProtocolConst;
import com.example.langpeiteacher.protocol.SESSION;
import com.example.langpeiteacher.protocol.STATUS;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads local pictures. On success urlList holds the server paths ("web/...", relative to
 * ProtocolConst.WEB_URL) in the order of the local paths. An empty list is still sent, so callers
 * that go on from the reply also go on without pictures.
 */
public class UploadFileModel extends BaseModel
{
	private Context context;
	public List<String> urlList = new ArrayList<String>();
	public UploadFileModel(Context context)
	{
		super(context);
		this.context = context;
	}

	public void uploadFile(List<String> localPaths, String progressMessage)
	{
		String url = ProtocolConst.UPLOAD_FILE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				UploadFileModel.this.callback(url, jo, status);
				try {
					STATUS mStatus = STATUS.fromJson(jo.optJSONObject("status"));
					if (mStatus.code.equals("200")) {
						// A new list: callers keep the old one as their own path list.
						List<String> urls = new ArrayList<String>();
						JSONArray array = jo.optJSONArray("data");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								urls.add(array.getString(i));
							}
						}
						urlList = urls;
						OnMessageResponse(url, jo, status);
					} else if (mStatus.code.equals("300")) {
						Toast.makeText(context, mStatus.message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < localPaths.size(); i++) {
			params.put("file" + i, new File(localPaths.get(i)));
		}
		cb.url(url).type(JSONObject.class).params(params).cookie("PHPSESSID", SESSION.getInstance().sid).method(Constants.METHOD_POST);
		if (!TextUtils.isEmpty(progressMessage)) {
			aq.progress(new MyProgressDialog(context, progressMessage)).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
}
