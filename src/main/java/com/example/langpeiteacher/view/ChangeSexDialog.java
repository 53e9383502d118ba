package com.example.langpeiteacher.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 修改性别的dialog
 *
 * Only the type of MySelfActivity's (unused) field; the sex itself is picked with MyDialog(ctx, 1).
 */
public class ChangeSexDialog extends Dialog {

	public ChangeSexDialog(Context context) {
		super(context);
	}
}
