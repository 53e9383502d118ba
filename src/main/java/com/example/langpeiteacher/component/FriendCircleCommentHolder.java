package com.example.langpeiteacher.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Binds one reply in a comment thread. initView must run before setInfo.
 */
public class FriendCircleCommentHolder {
	public TextView replyName;
	public TextView replyContent;
	public TextView replyTime;
	public TextView reciver;
	public TextView tv_for;
	private Context context;

	public FriendCircleCommentHolder(Context context) {
		this.context = context;
	}

	public void initView(View v, int replyNameResId, int replyContentResId, int replyTimeResId,
			int reciverResId, int tv_forResId) {
		replyName = (TextView) v.findViewById(replyNameResId);
		replyContent = (TextView) v.findViewById(replyContentResId);
		replyTime = (TextView) v.findViewById(replyTimeResId);
		reciver = (TextView) v.findViewById(reciverResId);
		tv_for = (TextView) v.findViewById(tv_forResId);
	}

	public void setInfo(String replyName, String replyContent, String replyTime, String reciver) {
		this.replyName.setText(replyName);
		if (reciver!=null) {
			this.reciver.setText(reciver);
		}
		
		// The receiver and the linking tv_for label are hidden when there is no receiver or when a
		// user replies to themselves, and shown again on a reused row. A null replyName throws
		// NullPointerException.
		if (replyName.equals(reciver)||reciver==null) {
			this.reciver.setVisibility(View.GONE);
			tv_for.setVisibility(View.GONE);
		} else {
			this.reciver.setVisibility(View.VISIBLE);
			tv_for.setVisibility(View.VISIBLE);
		}
		
		this.replyContent.setText(replyContent);
		this.replyTime.setText(replyTime);
	}
}
