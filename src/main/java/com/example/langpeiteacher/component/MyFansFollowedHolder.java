/*
 * Binds one row of a fans or followed list. init looks up fixed view ids, and setInfo sets the
 * name and avatar and picks one of two follow buttons from a status code.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.view.CircularImage;
import com.squareup.picasso.Picasso;

public class MyFansFollowedHolder {

	public CircularImage ci_head;
	public TextView name;
	public TextView fansFollowed;
	public TextView notFansFollowed;
	
	private Context context;
	
	public MyFansFollowedHolder(Context context){
		this.context = context;
	}
	
	public void init(View view){
		name = (TextView)view.findViewById(R.id.tv_name);
		ci_head = (CircularImage)view.findViewById(R.id.ci_head);
		fansFollowed = (TextView)view.findViewById(R.id.tv_fans_followed);
		notFansFollowed = (TextView)view.findViewById(R.id.tv_not_fans);
	}
	public void setInfo(String nameIn,String fansFollowedIn,String headImageUrl){
		name.setText(nameIn);
		// "1" means already followed and shows the unfollow button "取消关注". Any other value shows
		// "+关注". A null code throws on equals.
		if (fansFollowedIn.equals("1")) {
			this.fansFollowed.setText("取消关注");
			this.fansFollowed.setVisibility(View.VISIBLE);
			this.notFansFollowed.setVisibility(View.GONE);
		}else {
			fansFollowed.setVisibility(View.GONE);
			notFansFollowed.setVisibility(View.VISIBLE);
			this.notFansFollowed.setText("+关注");
		}

		Picasso.with(context).load(headImageUrl).into(ci_head);
	}
	
}
