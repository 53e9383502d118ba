/*
 * Holds one course-comment row. init binds the avatar, name, time, content and rating views by
 * fixed ids. setInfo loads the avatar with Picasso, shows the time as a day label from dateShow
 * followed by hour and minute, and sets the text and the star rating.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.CircularImage;
import com.squareup.picasso.Picasso;

import java.text.ParseException;

public class CourseCommentHolder {
	public CircularImage head;
	public TextView name;
	public TextView time;
	public TextView content;
	public RatingBar score;
	private Context context;

	public CourseCommentHolder(Context context) {
		this.context = context;
	}

	public void init(View v) {
		head = (CircularImage) v.findViewById(R.id.ci_head);
		name = (TextView) v.findViewById(R.id.tv_name);
		time = (TextView) v.findViewById(R.id.tv_time);
		content = (TextView) v.findViewById(R.id.tv_content);
		score = (RatingBar) v.findViewById(R.id.rb_balance_score);

	}

	public void setInfo(String nickName, String commongTime, String conText, String rating, String headImage) {
		Picasso.with(context).load(headImage).into(head); // 加载头像
		name.setText(nickName); // 设置名称
		// Both parts take commongTime scaled by 1000 with "000"; the "HH: mm" pattern keeps a
		// space after the colon.
		time.setText(dateShow(commongTime + "000") + " " + Utility.timeTransform(commongTime + "000", "HH: mm")); // 设置时间
		content.setText(conText); // 设置留言内容
		// rating must be a numeric string. Anything else throws NumberFormatException, and null throws
		// NullPointerException.
		score.setRating(Float.parseFloat(rating)); // 设置评分

	}

	/**
	 * 替换日期
	 */
	public String dateShow(String time) {
		// Both times are formatted by timeTransformYYMMdd, so equal strings mean the same day. A
		// match with today gives 今天, and a match with the day before curr, via getFormerDate,
		// gives 昨天. Any other time returns the formatted date as it is.
		String curr = Utility.timeTransformYYMMdd("" + System.currentTimeMillis());
		String date = Utility.timeTransformYYMMdd(time);
		try {
			if (curr.equals(date)) {
				date =  "今天";
			} else {
				if (date.equals(Utility.getFormerDate(curr))) {
					date =  "昨天";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}
}
