/*
 * Shows at most six comments of a post. Each row shows the sender's name, the content, the time
 * converted by TimeUtil.timeAgo, and the receiver's name when there is one. Rows are reused
 * through a FriendCircleCommentHolder stored in the view tag.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ZalteZa.Utils.TimeUtil;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.FriendCircleCommentHolder;
import com.example.langpeiteacher.protocol.COMMENTS;

import java.util.List;

/**
 * 朋友圈评论列表适配器
 */

public class FriendCircleCommentAdapter extends BaseAdapter {

	private Context context;
	private List<COMMENTS> list;

	public FriendCircleCommentAdapter(Context context, List<COMMENTS> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Caches the count that getCount last returned.
	 */
	int showCount = 0;

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		} else {
			// For example, 10 comments give 6 rows, 4 comments give 4 rows, and a null list gives
			// 0.
			if (list.size() > 6) {
				showCount = 6;
			} else {
				showCount = list.size();
			}
			return showCount;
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
		FriendCircleCommentHolder holder;
		if (convertView == null) {
			holder = new FriendCircleCommentHolder(context);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_friend_circle_comment, null);
			holder.initView(convertView, R.id.tv_reply_name, R.id.comment,
					R.id.tv_time, R.id.tv_reciver, R.id.tv_for);
			convertView.setTag(holder);
		} else {
			holder = (FriendCircleCommentHolder) convertView.getTag();
		}
		COMMENTS comments = list.get(position);
		// Each comment must have a non-null sender.
		String name = comments.sender.name;
		String time = TimeUtil.timeAgo(comments.createTime);
		String content = comments.content;
		// Stays null for a comment without a receiver, and that null goes to the holder.
		String reciver = null;
		if (comments.receiver != null) {
			reciver = comments.receiver.name;
		}
		holder.setInfo(name, content, time, reciver);

		return convertView;
	}
}
