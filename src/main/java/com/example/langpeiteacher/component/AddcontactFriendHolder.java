/*
 * Holds the views of one row in an add-contact list: init(View) looks up the name, add button,
 * status label, header and avatar views by fixed ids and builds the avatar options, and setInfo
 * then fills them, so init must run first. A status of "1" or "2" hides the add button and shows a
 * status label. Any other value leaves both views as they were, so a reused row keeps its earlier
 * button and label state.
 */
package com.example.langpeiteacher.component;

import android.view.View;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.view.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AddcontactFriendHolder {

	public TextView tv_add_header;
	public CircularImage addImg;
	public TextView addFriendName;
	public TextView addBtn;
	public TextView addStatus;
	private DisplayImageOptions options;
	private ImageLoader loader;

	public void init(View v) {
		addFriendName = (TextView) v
				.findViewById(R.id.tv_add_friend_name);
		addBtn = (TextView) v.findViewById(R.id.iv_add_btn);
		addStatus = (TextView) v.findViewById(R.id.iv_add_status);
		tv_add_header = (TextView) v.findViewById(R.id.tv_add_header);
		addImg = (CircularImage) v.findViewById(R.id.iv_add_img);
		// Avatars fall back to the pic_nav_head placeholder when the URI is empty or the load
		// fails, and are cached in memory.
		loader = ImageLoader.getInstance();
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.pic_nav_head)
		.showImageForEmptyUri(R.mipmap.pic_nav_head)
		.showImageOnFail(R.mipmap.pic_nav_head)
		.cacheInMemory(true)
		.resetViewBeforeLoading(false)
				.build();
	}

	public void setInfo(String headImage, String nickName, String status) {
		// A null status throws NullPointerException.
		if (status.equals("1")) {
			addBtn.setVisibility(View.GONE);
			addStatus.setVisibility(View.VISIBLE);
			addStatus.setText("已添加");
		} else if (status.equals("2")) {
			addBtn.setVisibility(View.GONE);
			addStatus.setVisibility(View.VISIBLE);
			addStatus.setText("等待验证");
		}
		addFriendName.setText(nickName);	
		loader.displayImage(headImage, addImg, options);
	}

}
