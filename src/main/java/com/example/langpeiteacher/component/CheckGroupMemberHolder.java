/*
 * Holds one group-member row. init binds the name, avatar and header views from fixed ids and
 * builds the avatar options, and setInfo sets the nickname and loads the avatar, so init must run
 * first.
 */
package com.example.langpeiteacher.component;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.view.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CheckGroupMemberHolder {
	public CircularImage groupMemberHeadImage;
	public TextView groupMemberName;
	public ImageLoader loader;
	public DisplayImageOptions option;

	public TextView header;
	public ViewGroup deleteHolder;

	public void init(View v) {
		groupMemberName = (TextView) v
				.findViewById(R.id.tv_group_member_name);
		groupMemberHeadImage = (CircularImage) v
				.findViewById(R.id.group_member_head_image);
		loader = ImageLoader.getInstance();
		header = (TextView) v.findViewById(R.id.tv_header);
		// Avatars fall back to head_connect on an empty URI or a failed load, start after 300 ms,
		// are cached in memory and on disk, and are decoded as RGB_565.
		option = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.head_connect)
		.showImageOnFail(R.mipmap.head_connect)
		.resetViewBeforeLoading(false)
		.delayBeforeLoading(300)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	public void setInfo(String nickName, String headImage) {
		groupMemberName.setText(nickName);
		loader.displayImage(headImage, groupMemberHeadImage, option);
	}
	

}
