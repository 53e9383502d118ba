package com.example.langpeiteacher.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Contact row: avatar, name, letter header and call button. deleteHolder is the delete area of
 * the swipe row, set by the adapter. Empty URIs and failed loads show default_face.
 */
public class ContactHolder {

	public ImageLoader loader;
	public DisplayImageOptions option;
	private Context context;

	public ViewGroup deleteHolder;
	public ImageView img;
	public TextView name;
	public TextView header;
	public View call;

	public ContactHolder(Context context)
	{
		this.context = context;
		loader = ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_face)
				.showImageOnFail(R.drawable.default_face)
				.resetViewBeforeLoading(false).delayBeforeLoading(300)
				.cacheOnDisc(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * The int arguments are view ids inside converView. Call initView before setInfo.
	 */
	public void initView(View converView,int img,int name,int header,int call)
	{
		this.img = (ImageView)converView.findViewById(img);
		this.name = (TextView)converView.findViewById(name);
		this.header = (TextView)converView.findViewById(header);
		this.call = converView.findViewById(call);
	}

	public void setInfo(String url,String name)
	{
		this.name.setText(name);
		loader.displayImage(url, img, option);
	}
}
