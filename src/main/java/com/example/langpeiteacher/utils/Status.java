package com.example.langpeiteacher.utils;

import android.content.Context;
import android.widget.Toast;

import com.example.langpeiteacher.protocol.STATUS;

/**
 * Sends a reply's STATUS to handStatusSuccess (code "200") or handStatusFail (any other code,
 * which shows the server's message). The models override both and call super.
 */
public class Status {
	private final Context statusContext;
	private STATUS lastStatus;

	public Status(Context context) {
		statusContext = context;
	}

	public void getStatus(STATUS replyStatus) {
		lastStatus = replyStatus;
		if ("200".equals(replyStatus.code)) {
			handStatusSuccess();
		} else {
			handStatusFail();
		}
	}

	/** Nothing to show on success: the overrides take the reply's data. */
	public void handStatusSuccess() {
	}

	public void handStatusFail() {
		Toast.makeText(statusContext, lastStatus.message, Toast.LENGTH_SHORT).show();
	}
}
