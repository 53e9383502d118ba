/*
 * Caches the views of one notice row and prepares an image loader and display options that use
 * pic_nav_head for an empty or failed avatar. The caller must call initView before using the
 * views, loader or options, because they are set only there.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.view.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SystemNoticeHolder {
	public CircularImage img;
	public TextView name,commit,haveAgree,haveDisagree,content,reason;
	private Context context;
	public ImageLoader loader; 
	public DisplayImageOptions options;
	public SystemNoticeHolder(Context _context) {
		context = _context;
	}
	/**
	 * The caller passes the resource ids, so the same holder can serve any layout that has views
	 * of these types; content and reason are not looked up here.
	 */
	public void initView(View itemView,int _img,int _name,int _commit,int _haveAgree,int _haveDisagree) {
		img = (CircularImage) itemView.findViewById(_img);
		name = (TextView) itemView.findViewById(_name);
		commit = (TextView) itemView.findViewById(_commit);
		haveAgree = (TextView) itemView.findViewById(_haveAgree);
		haveDisagree = (TextView) itemView.findViewById(_haveDisagree);
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.pic_nav_head)
				.showImageForEmptyUri(R.mipmap.pic_nav_head).showImageOnFail(R.mipmap.pic_nav_head).cacheInMemory(true)
				.resetViewBeforeLoading(false).build();
	}
	public void setInfo() {
	}

}
