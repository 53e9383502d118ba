package com.ZalteZa.model;

import com.androidquery.callback.AjaxCallback;
import com.example.langpeiteacher.protocol.ProtocolConst;

/** An AQuery callback whose relative request path is sent to ProtocolConst.WEB_URL. */
public class BeeCallback<T> extends AjaxCallback<T> {

	@Override
	public AjaxCallback<T> url(String url) {
		return super.url(url.startsWith("http") ? url : ProtocolConst.WEB_URL + url);
	}
}
