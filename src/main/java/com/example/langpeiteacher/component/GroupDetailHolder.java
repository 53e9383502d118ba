/*
 * Shows a group member's avatar through the shared ImageLoader. init finds the avatar view and
 * builds the loader and options, so it must run before setIonfo.
 */
package com.example.langpeiteacher.component;

import android.graphics.Bitmap;
import android.view.View;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.view.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GroupDetailHolder {
	public CircularImage memberHeadImage;
	public CircularImage groupImage;
	public CircularImage classAdviser;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;
	
	public void init(View view){
		this.memberHeadImage = (CircularImage)view.findViewById(R.id.member_head_image);

		
		imageLoader = ImageLoader.getInstance();
		// default_image shows for an empty URI or a failed load. Images are cached on disk only,
		// since cacheInMemory is not set.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.resetViewBeforeLoading(false).delayBeforeLoading(300)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}
	public void setIonfo(String memberHeadImageUrlIn){
		imageLoader.displayImage(memberHeadImageUrlIn, memberHeadImage, displayImageOptions);
	}

}
