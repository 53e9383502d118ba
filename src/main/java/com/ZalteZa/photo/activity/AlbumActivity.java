/*
 * Lets the user pick pictures from the phone's media store in a grid, working on a private copy of
 * the shared selection, so that "取消" leaves Bimp.tempSelectBitmap as it was. loadPaths fills paths
 * once in onCreate. The adapter draws each path and ticks it when indexOf finds it in picked. A
 * grid tap goes through toggle, which adds or removes the path, redraws the grid and updates the
 * count. Only "完成" decodes bitmaps for the new picks and then replaces the shared list's contents
 * with picked.
 */
package com.ZalteZa.photo.activity;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.photo.util.Bimp;
import com.ZalteZa.photo.util.ImageItem;
import com.ZalteZa.photo.util.PublicWay;
import com.example.langpeiteacher.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The phone's pictures in a grid. The pictures already in Bimp.tempSelectBitmap start ticked;
 * the user ticks up to PublicWay.num in all, and "完成" makes the ticked ones the selection and
 * closes. The screen that opened it shows the selection again in onRestart.
 */
public class AlbumActivity extends Activity {
	/** Longest side, in pixels, of a picked picture's decoded bitmap. */
	private static final int MAX_SIDE = 1024;

	/**
	 * Grid position i is index i here, since the adapter's count and items come straight from this
	 * list.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * The list holds the same ImageItem objects as the shared list, but adding to or removing from
	 * it leaves Bimp.tempSelectBitmap alone until "完成".
	 */
	private ArrayList<ImageItem> picked;
	private TextView okButton;
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// A copy rather than the shared list itself, so cancelling drops every change made on this
		// screen.
		picked = new ArrayList<ImageItem>(Bimp.tempSelectBitmap);
		loadPaths();

		TextView back = (TextView) findViewById(R.id.tv_album_back);
		back.setText("取消");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_album_title)).setText("相册");
		// The count text needs okButton, so showCount can only run after this assignment.
		okButton = (TextView) findViewById(R.id.tv_album_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pictures picked on this screen have no bitmap yet; items that already carry one
				// are not decoded again.
				for (ImageItem item : picked) {
					if (item.getBitmap() == null) {
						item.setBitmap(decode(item.getImagePath()));
					}
				}
				// Clearing and refilling keeps the same list object that the other screens read
				// through the static field.
				Bimp.tempSelectBitmap.clear();
				Bimp.tempSelectBitmap.addAll(picked);
				finish();
			}
		});
		showCount();

		GridView grid = (GridView) findViewById(R.id.gv_album);
		adapter = new AlbumAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggling by path, not position, so a picture is matched to its entry in picked
				// by file path.
				toggle(paths.get(position));
			}
		});
	}

	/** The file paths of the pictures in the phone's media store, newest first. */
	private void loadPaths() {
		// Only the DATA column is asked for, so getString(0) reads the file path; a null cursor
		// leaves the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null) {
					paths.add(path);
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Linear search by file path, returning -1 when absent; getView calls it for every visible
	 * cell.
	 */
	private int indexOf(String path) {
		for (int i = 0; i < picked.size(); i++) {
			if (path.equals(picked.get(i).getImagePath())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * With PublicWay.num 9 and 9 picked, tapping an unticked picture shows the toast and changes
	 * nothing, while tapping a ticked one still removes it.
	 */
	private void toggle(String path) {
		int index = indexOf(path);
		if (index >= 0) {
			picked.remove(index);
		} else if (picked.size() >= PublicWay.num) {
			Toast.makeText(this, "最多只能选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			ImageItem item = new ImageItem();
			item.setImagePath(path);
			picked.add(item);
		}
		adapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		// With 3 picked and PublicWay.num 9 this reads "完成(3/9)".
		okButton.setText("完成(" + picked.size() + "/" + PublicWay.num + ")");
	}

	/** The picture at path, scaled down by powers of two until its longest side fits MAX_SIDE. */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without loading any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// A 4000x3000 picture gives 4000, then 2000, then 1000, so sample is 4 and the result is
		// about 1000x750; an unreadable file leaves the sizes at -1 and sample at 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is false again and this second decode loads pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell still shows an older picture and tick, so both are set again on
			// every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_album_grid, parent, false);
			}
			String path = paths.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_album_image);
			ImageLoader.getInstance().displayImage("file://" + path, image);
			((CheckBox) convertView.findViewById(R.id.cb_album_check)).setChecked(indexOf(path) >= 0);
			return convertView;
		}
	}
}
