/*
 * Binds one push-message row. The key given at construction picks a fixed avatar icon, and setInfo
 * sets the text and a timestamp converted from seconds.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.DateUtils;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.view.CircularImage;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class PushDetailHolder {

	public CircularImage userhead;
	public TextView userName;
	public TextView chatContent;
	public TextView timesTamp;

	private Context context;
	private String key;

	public PushDetailHolder(Context context,String key) {
		this.context = context;
		this.key = key;
	}

	public void setInfo(String time,String chatContentIn){
		// A non-numeric time makes Long.valueOf throw NumberFormatException. The seconds are
		// multiplied by 1000 for Date, e.g. 60 becomes 60,000 ms.
		long seconds = Long.valueOf(time);
		long millis = seconds*1000;
		chatContent.setText(chatContentIn);
		timesTamp.setText(DateUtils.getTimestampString(new Date(millis)));
		// systemPush and schoolPush each load their own icon. classPush and any other key leave
		// the avatar as it was.
		if (key.equals("systemPush")) {
			Picasso.with(context).load(R.mipmap.pic_xiaoxi_banji).into(userhead);
		}
		if (key.equals("schoolPush")) {
			Picasso.with(context).load(R.mipmap.pic_xiaoxi_xuexiao).into(userhead);
		}
		if (key.equals("classPush")) {
		}
	

	}
	
}
