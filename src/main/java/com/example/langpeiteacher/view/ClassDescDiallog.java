package com.example.langpeiteacher.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 班级介绍的dialog
 *
 * Only the type of LordGroupDetailActivity's (unused) field; the class description is edited in
 * EditClassDescActivity.
 */
public class ClassDescDiallog extends Dialog {

	public ClassDescDiallog(Context context) {
		super(context);
	}
}
