package com.ZalteZa.photo.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The folder where camera pictures are kept before they are uploaded. */
public class FileUtils {
	/** The folder path, ending in "/"; set by Res.init. */
	public static String SDPATH;

	/** Points SDPATH at the "photo" folder in the app's external files (or else its cache) dir. */
	static void init(Context context) {
		File dir = context.getExternalFilesDir("photo");
		if (dir == null) {
			dir = new File(context.getCacheDir(), "photo");
		}
		SDPATH = dir.getAbsolutePath() + "/";
	}

	/** Writes the bitmap as SDPATH + name + ".png". */
	public static void saveBitmap(Bitmap bm, String name) {
		File dir = new File(SDPATH);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
