/*
 * Binds one row about a comment on a post: commenter, time, comment text, the post's text and
 * photo, the commenter's avatar and the post's comment list. The view fields are public and are
 * assigned by the caller before setInfo.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.Utils.TimeUtil;
import com.example.langpeiteacher.adpter.FriendCircleCommentAdapter;
import com.example.langpeiteacher.model.UserModel;
import com.example.langpeiteacher.protocol.COMMENTS;
import com.example.langpeiteacher.view.CircularImage;
import com.example.langpeiteacher.view.ShowAllitemListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MentionedHodler {

	public TextView tv_msgUser;
	public TextView delete_mood;
	public CircularImage iv_img;
	public ImageView gv_photo;
	public ShowAllitemListView commentListView;
	public TextView tv_name;
	public TextView tv_time;
	public TextView tv_content;
	public TextView saySayContent;
	
	public Context context;
	public String type;
	public Handler handler;
	private FriendCircleCommentAdapter friendCircleCommentAdapter;
	public int currentUserId;

	/**
	 * parseInt throws NumberFormatException if UserModel.user_info.id is not numeric, so the user
	 * info must be loaded first.
	 */
	public MentionedHodler(Context context,String type,Handler handler)
	{
		this.context = context;
		this.type = type;
		this.handler = handler;
		currentUserId = Integer.parseInt(UserModel.user_info.id);
	}
	public void setInfo(String tvToAbout,String commentUserName,String commentTime,String commentContent,String photoContent,
			String friendPhoto,String userPhoto,List <COMMENTS> comments){
		tv_name.setText(commentUserName);
		// The target's name is shown with a trailing colon, as in "name:".
		tv_msgUser.setText(tvToAbout+":");
		tv_time.setText(TimeUtil.timeAgo(commentTime));
		tv_content.setText(commentContent);
		saySayContent.setText(photoContent);
		Picasso.with(context).load(userPhoto).into(iv_img);
		// Only the empty string hides the photo view; a photo shows it again on a reused row. A null
		// friendPhoto throws on equals.
		if (!friendPhoto.equals("")) {
			gv_photo.setVisibility(View.VISIBLE);
			Picasso.with(context).load(friendPhoto).into(gv_photo);
		}else {
			gv_photo.setVisibility(View.GONE);
		}
		// A new adapter is built on each bind, so the list always shows the comments passed in
		// this call.
		friendCircleCommentAdapter = new FriendCircleCommentAdapter(context, comments);
	
		commentListView.setAdapter(friendCircleCommentAdapter);
	}

}
