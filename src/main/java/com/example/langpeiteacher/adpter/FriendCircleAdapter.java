/*
 * Lists posts and reuses row views through a FriendCircleHolder tagged on each view. Each holder
 * is built with the type, handler and history flag given to the adapter. Each bind passes the
 * post's content, time, author nickname, the post itself, its comments and its position to the
 * holder. The list is kept by reference.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.FriendCircleHolder;
import com.example.langpeiteacher.protocol.FRIENDS;

import java.util.List;

public class FriendCircleAdapter extends BaseAdapter {
	private List<FRIENDS> list;
	private Context context;
	private boolean isHistory;
	private String type;
	private Handler hand;
	public FriendCircleAdapter(Context context, String  type, List<FRIENDS> list,Handler hand,boolean isHistory) {
		this.context = context;
		this.list = list;
		this.type = type;
		this.hand = hand;
		this.isHistory = isHistory;
	}

	@Override
    public int getCount() {
		// size() is never negative, so both branches return list.size(). The list must be
		// non-null.
		if (list.size() <= 0) {
			return 0;
		} else {
			return list.size();
		}
    }

	@Override
    public Object getItem(int position) {
	    return null;
    }

	@Override
    public long getItemId(int position) {
	    return position;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		FriendCircleHolder holder;
		
		FRIENDS friends = list.get(position);
		if (convertView == null) {
			// type, hand and isHistory are fixed when the holder is created and stay with the
			// recycled view.
			holder = new FriendCircleHolder(context,type,hand,isHistory);
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_friend_circle, null);
			holder.initView(convertView, R.id.iv_img, R.id.tv_name,R.id.tv_content, R.id.tv_time, R.id.iv_comment, R.id.list_comment,R.id.gv_photo,R.id.pinlun_layout,R.id.send_mood,R.id.close_key,R.id.delete_mood);
			convertView.setTag(holder);
		} else {
			holder = (FriendCircleHolder) convertView.getTag();
		}
		
		// Rows whose post has a null content or creatTime are not rebound.
		if(friends.content != null && friends.creatTime != null){
			// The position is passed along with the comments so the holder knows which row it is
			// serving.
			holder.setInfo(friends.content, friends.creatTime,
							list.get(position).user.nickName,  friends, 
							list.get(position).comments,position
							);
		}
		return convertView;
    }
	
}
