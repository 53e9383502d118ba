package com.example.langpeiteacher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Static helpers of the screens. The time helpers take epoch milliseconds as text (the callers
 * append "000" to the server's seconds); dates are "yyyy-MM-dd".
 */
public class Utility {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Writes the bitmap as a PNG file at path. */
	public static void saveImage(String path, Bitmap bitmap) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads the picture at url and saves it in the phone's Pictures folder. Runs on the
	 * caller's (worker) thread; returns the picture, or null when it could not be had.
	 */
	public static Bitmap returnBitMap(Context context, String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			saveImage(new File(dir, System.currentTimeMillis() + ".png").getPath(), bitmap);
		}
		return bitmap;
	}

	public static String timeTransform(String millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis)));
	}

	public static String timeTransformYYMMdd(String millis) {
		return timeTransform(millis, "yyyy-MM-dd");
	}

	public static String timeTransformYYMMDDHHMM(String millis) {
		return timeTransform(millis, "yyyy-MM-dd HH:mm");
	}

	public static String timeTransformHHMM(String millis) {
		return timeTransform(millis, "HH:mm");
	}

	/** Whether the time lies within the last seven days. */
	public static boolean oneWeek(String millis) {
		return System.currentTimeMillis() - Long.parseLong(millis) < 7L * 24 * 60 * 60 * 1000;
	}

	/** "yyyy-MM-dd HH:mm:ss" to epoch milliseconds; 0 when the text is not such a time. */
	public static long timeStamp(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getFormerDate(String date) throws ParseException {
		return addDays(date, -1);
	}

	public static String getNextDate(String date) throws ParseException {
		return addDays(date, 1);
	}

	private static String addDays(String date, int days) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(format.parse(date));
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return format.format(calendar.getTime());
	}

	/** "yyyy-MM-dd" to its weekday, e.g. "星期一"; "" when the text is not a date. */
	public static String getDayOfWeekByDate(String date) {
		String day = weekDay(date);
		return day.length() == 0 ? "" : "星期" + day;
	}

	/** "yyyy-MM-dd" to the short weekday, e.g. "周一"; "" when the text is not a date. */
	public static String getWeekVersion2(String date) {
		String day = weekDay(date);
		return day.length() == 0 ? "" : "周" + day;
	}

	private static String weekDay(String date) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Today as "yyyy-MM-dd", the format cmpareTime compares. */
	public static String nowTime() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** True when the picked "yyyy-MM-dd" date is later than now (or is no date), i.e. to be refused. */
	public static boolean cmpareTime(String picked, String now) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return format.parse(picked).after(format.parse(now));
		} catch (ParseException e) {
			e.printStackTrace();
			return true;
		}
	}

	public static boolean containsChinese(String text) {
		return Pattern.compile("[\u4e00-\u9fa5]").matcher(text).find();
	}

	public static void hideKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Fades the title bar's background in as the list's header scrolls away: clear while the
	 * header is fully shown, opaque once headerHeight pixels have scrolled or a later row is first.
	 */
	public static void setLayoutAlpha(int firstVisibleItem, ListView list, int headerHeight, View titleBar) {
		Drawable background = titleBar.getBackground();
		if (background == null) {
			return;
		}
		int alpha = 255;
		if (firstVisibleItem == 0 && headerHeight > 0 && list.getChildCount() > 0) {
			int scrolled = -list.getChildAt(0).getTop();
			alpha = Math.min(255, Math.max(0, scrolled * 255 / headerHeight));
		}
		background.mutate().setAlpha(alpha);
	}

	/** The system crop screen for the picture at uri; it returns the cropped bitmap in "data". */
	public static Intent crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		return intent;
	}
}
