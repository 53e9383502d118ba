package com.ZalteZa.photo.util;

import android.content.Context;

/** Called by each screen that takes or picks pictures, before it does: sets up the picture folder. */
public class Res {

	public static void init(Context context) {
		FileUtils.init(context.getApplicationContext());
	}
}
