package com.ZalteZa.view;

import android.app.ProgressDialog;
import android.content.Context;

/** A waiting dialog with a message. */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
		setCancelable(false);
	}
}
