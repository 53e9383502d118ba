package com.example.langpeiteacher.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * My classes row: the class picture and name. Empty URIs and failed loads show default_image.
 */
public class MyClassesHolder {

	public ImageLoader loader;
	public DisplayImageOptions option;
	private Context context;

	public ImageView img;
	public TextView name;

	public MyClassesHolder(Context context)
	{
		this.context = context;
		loader = ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.resetViewBeforeLoading(false).delayBeforeLoading(300)
				.cacheOnDisc(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * The int arguments are view ids inside converView. Call initView before setInfo.
	 */
	public void initView(View converView,int img,int name)
	{
		this.img = (ImageView)converView.findViewById(img);
		this.name = (TextView)converView.findViewById(name);
	}

	public void setInfo(String url,String groupName)
	{
		this.name.setText(groupName);
		loader.displayImage(url, img, option);
	}
}
