/*
 * Holds a view holder for friend-circle message rows. getCount returns 0, so an AdapterView using
 * it shows no rows.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.FriendCircleMessageHolder;
import com.example.langpeiteacher.view.CircularImage;

public class FriendCircleMessageAdapter extends BaseAdapter {
	private Context context;

	public FriendCircleMessageAdapter(Context context) {
		this.context = context;

	}
	@Override
	public int getCount() {
		// Fixed at zero, whatever data exists.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 FriendCircleMessageHolder holder;
		// Views are looked up once per inflated row and kept in the holder through the tag.
		if (convertView == null) {
			holder = new FriendCircleMessageHolder(context);
			convertView = LayoutInflater.from(context).inflate(R.layout.item_friendcircle_message, null);
		
			holder.friendHeadImage = (CircularImage) convertView.findViewById(R.id.friend_head_image);
			holder.tvAboutImg = (ImageView) convertView.findViewById(R.id.tv_about_img);
			holder.tvFriendName = (TextView) convertView.findViewById(R.id.tv_friend_name);
			holder.tvFriendMessageTime = (TextView) convertView.findViewById(R.id.tv_friend_message_time);
			holder.tvFriendMessageContent = (TextView) convertView.findViewById(R.id.tv_friend_message_content);
			holder.tvAboutContent = (TextView) convertView.findViewById(R.id.tv_about_content);
			holder.no_read_msg = (TextView) convertView.findViewById(R.id.no_read_msg);
			convertView.setTag(holder);
		} else {
			 holder = (FriendCircleMessageHolder) convertView.getTag();
		}
		
		
		
		// Returns the row without binding any data to its views.
		return convertView;
	}

	
}
