/*
 * Holds the time, image and content views of one trends row. The constructor fetches the shared
 * ImageLoader and builds its options. initView binds the views by the ids the caller passes, and
 * setInfo fills them, so initView must come before setInfo.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AllTrendsHolder {
	public ImageView img;
	public TextView content;
	public TextView time;
	private Context context;
	private ImageLoader loader;
	private DisplayImageOptions option;

	public AllTrendsHolder(Context context) {
		this.context = context;
		initImageLoader();
	}

	/**
	 * The ids come from the caller, so any layout that has these three views can use this holder.
	 */
	public void initView(View v, int timeResId, int imgResId, int contentResId) {
		time = (TextView) v.findViewById(timeResId);
		img = (ImageView) v.findViewById(imgResId);
		content = (TextView) v.findViewById(contentResId);
	}

	public void setInfo(String time, String img, String content) {
		this.time.setText(time);
		// An empty URL hides the image view instead of loading it; a URL shows it again on a
		// reused row. A null URL throws NullPointerException.
		if (img.equals("")) {
			this.img.setVisibility(View.GONE);
		} else {
			this.img.setVisibility(View.VISIBLE);
			loader.displayImage(img, this.img, option);
		}
		this.content.setText(content);
	}

	public void initImageLoader() {

		loader = ImageLoader.getInstance();
		// Images fall back to pictures_no on an empty URI or a failed load and start after a 300
		// ms delay. They are cached on disk and in memory and decoded as RGB_565, which takes 2
		// bytes per pixel instead of 4.
		option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pictures_no)
				.showImageOnFail(R.drawable.pictures_no)
				.resetViewBeforeLoading(false).delayBeforeLoading(300)
				.cacheOnDisc(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

}
