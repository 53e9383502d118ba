/*
 * Fills one friend-circle notice row: sender name, time, message text, the related image or text,
 * avatar and unread marker. The view fields are public and must be assigned by the caller before
 * setInfo.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.example.langpeiteacher.view.CircularImage;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class FriendCircleMessageHolder {
	public CircularImage friendHeadImage;
	public ImageView tvAboutImg;
	public TextView tvAboutContent;
	public TextView tvFriendName;
	public TextView tvFriendMessageTime;
	public TextView tvFriendMessageContent;
	public TextView no_read_msg;
	
	private Context context;
	public FriendCircleMessageHolder(Context context){
		this.context = context;
	}
	public void setInfo(String friendHeadImageUrl,String tvAboutImgUrl,
			String friendName,String friendMessageContentIn,long friendMessageTimeIn,boolean isRead ){
		
		tvFriendName.setText(friendName);
		// The incoming time is in seconds and Date needs milliseconds, e.g. 1500 becomes
		// 1,500,000.
		long time = friendMessageTimeIn*1000;
		tvFriendMessageTime.setText(DateUtils.getTimestampString(new Date(time)));
		tvFriendMessageContent.setText(friendMessageContentIn);
		try {
			// Not a valid URL means the text itself is shown instead of an image
			URL url = new URL(tvAboutImgUrl);
			Picasso.with(context).load(tvAboutImgUrl).into(tvAboutImg);
			tvAboutImg.setVisibility(View.VISIBLE);
			tvAboutContent.setVisibility(View.GONE);
		} catch (MalformedURLException e) {
			tvAboutContent.setText(tvAboutImgUrl);
			tvAboutImg.setVisibility(View.GONE);
			tvAboutContent.setVisibility(View.VISIBLE);
		}
		Picasso.with(context).load(friendHeadImageUrl).into(friendHeadImage);
		// Read rows use INVISIBLE, which keeps the marker's space so the layout does not shift.
		if (!isRead) {
			no_read_msg.setVisibility(View.VISIBLE);
		}else {
			no_read_msg.setVisibility(View.INVISIBLE);
		}
		
	}
	
	

}
