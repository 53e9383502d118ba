/*
 * Binds one row of a friend-invite list. The constructor prepares the ImageLoader and options, and
 * initView looks up the views by ids the caller passes. setInfo then sets the name and avatar,
 * while header and choice are left for the caller to drive.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.view.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InviteFriendHolder {

	public ImageLoader loader;
	public DisplayImageOptions option;
	private Context context;
	
	public CircularImage img;
	public TextView name;
	public TextView header;
	public ImageView choice;
	
	public InviteFriendHolder(Context context)
	{
		this.context = context;
		loader = ImageLoader.getInstance();
		// default_face shows for an empty URI or a failed load. Images are cached in memory and on
		// disk and decoded as RGB_565.
		option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_face)
				.showImageOnFail(R.drawable.default_face)
				.resetViewBeforeLoading(false).delayBeforeLoading(300)
				.cacheOnDisc(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public void initView(View converView,int img,int name,int header,int choice)
	{
		this.img = (CircularImage)converView.findViewById(img);
		this.name = (TextView)converView.findViewById(name);
		this.header = (TextView)converView.findViewById(header);
		this.choice = (ImageView)converView.findViewById(choice);
	}
	
	public void setInfo(String url,String name)
	{
		this.name.setText(name);
		loader.displayImage(url, img, option);
	}
}
