/*
 * Fills one row of the friend search results: the nickname, a round avatar loaded through
 * ImageLoader, and either an add button or an "already added" label. init caches the row's views
 * and must run before setInfoSearchFriend, which writes to those cached fields.
 */
package com.example.langpeiteacher.component;

import android.view.View;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.view.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SeachGoodFriendHolder {
	public TextView searchUser;
	public CircularImage searchFriendImg;
	public TextView addBtn,addStatus; 
	public TextView searchAddFriend,searchFriendState;
	/** 异步加载图片 */
	private ImageLoader loader;
	/** 加载配置信息 */
	private DisplayImageOptions options;

	/**
	 * Looks the views up once so the row can be refilled without searching again; only these four
	 * fields are set here.
	 */
	public void init(View view){
		searchUser = (TextView) view.findViewById(R.id.tv_search_user);
		searchFriendImg = (CircularImage) view.findViewById(R.id.ci_search_friend);
		addBtn = (TextView) view.findViewById(R.id.iv_add_btn);
		addStatus = (TextView) view.findViewById(R.id.iv_add_status);
	}
	/**
	 * 设置数据显示
	 * @param nickName
	 * @param userPic
	 * @param isFriend
	 */
	public void setInfoSearchFriend(String nickName,String userPic,String isFriend){
		// The display options are rebuilt on every call, and head_connect is shown when the avatar
		// URI is empty or the load fails.
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.head_connect)
				.showImageForEmptyUri(R.mipmap.head_connect).showImageOnFail(R.mipmap.head_connect).cacheInMemory(true)
				.resetViewBeforeLoading(false).build();
		searchUser.setText(nickName);
		// "1" hides the button and shows the label, and "0" does the reverse. Any other value
		// leaves both views as they were, for example from an earlier fill of the same row, and a
		// null isFriend throws NullPointerException.
		if(isFriend.equals("1")){
			addBtn.setVisibility(View.GONE);
			addStatus.setVisibility(View.VISIBLE);
			addStatus.setText("已添加");
		}
		else if(isFriend.equals("0")){
			addBtn.setVisibility(View.VISIBLE);
			addStatus.setVisibility(View.GONE);
			addBtn.setText("添加");
		}
		ImageLoader.getInstance().displayImage(userPic, searchFriendImg,
				options);
	}
}
