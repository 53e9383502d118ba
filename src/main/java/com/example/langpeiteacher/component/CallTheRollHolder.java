/*
 * Holds one roll-call row: a student's avatar, name, three attendance check boxes (in class, class
 * over, leave) with their labels, and a call button. initView binds the views from ids the caller
 * supplies. setInfo then loads the avatar with Picasso, colours each label, picks a ticked or
 * unticked background for each flag and locks ticked boxes against clicks. The constructor's
 * context serves resource lookups, Picasso and starting the call.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.view.CircularImage;
import com.squareup.picasso.Picasso;

public class CallTheRollHolder {

	public CheckBox inClassImageView;
	public CheckBox classOverImageView;
	public CheckBox leaveImageView;
	public ImageView call;
	private CircularImage headImage;
	private TextView name;
	private TextView inClass;
	private TextView finishClass;
	private TextView leave;
	private Context context;

	public CallTheRollHolder(Context context) {
		this.context = context;
	}

	/**
	 * Returns v unchanged, so a caller can bind and return the row in one expression.
	 */
	public View initView(View v, int leaveImageViewResId,
			int classOverImageViewResId, int inClassImageViewResId,
			int nameResId, int headImageResId, int callResId,
			int inClassResId, int finishClassResId, int leaveResId) {
		inClass = (TextView) v.findViewById(inClassResId);
		finishClass = (TextView) v.findViewById(finishClassResId);
		leave = (TextView) v.findViewById(leaveResId);
		headImage = (CircularImage) v.findViewById(headImageResId);
		name = (TextView) v.findViewById(nameResId);
		inClassImageView = (CheckBox) v.findViewById(inClassImageViewResId);
		classOverImageView = (CheckBox) v
				.findViewById(classOverImageViewResId);
		leaveImageView = (CheckBox) v.findViewById(leaveImageViewResId);
		call = (ImageView) v.findViewById(callResId);
		return v;
	}

	public void setInfo(final String mName, String mHeadImage,
			String mInClass, String mFinishClass, String mLeave,
			final String mPhone) {

		Picasso.with(context).load(mHeadImage).into(headImage);
		name.setText(mName);

		/**
		 * 是否进班
		 */
		if ("1".equals(mInClass)) {
			// Only a flag of exactly "1" marks the step done: the label turns round_next_style,
			// the box shows the ticked icon and stops taking clicks. Any other value, null
			// included, restores the unticked, clickable state, which also resets a reused row.
			inClass.setTextColor(context.getResources().getColor(
					R.color.round_next_style));
			inClassImageView
					.setBackgroundResource(R.mipmap.icon_dianming_gxk_gou2);
			inClassImageView.setClickable(false);
		} else {
			inClass.setTextColor(context.getResources().getColor(
					R.color.call_the_roll_name));
			inClassImageView.setBackgroundResource(R.mipmap.icon_dianming_gxk);
			inClassImageView.setClickable(true);
		}

		/**
		 * 是否结课
		 */
		if ("1".equals(mFinishClass)) {
			finishClass.setTextColor(context.getResources().getColor(
					R.color.round_next_style));
			classOverImageView
					.setBackgroundResource(R.mipmap.icon_dianming_gxk_gou2);
			classOverImageView.setClickable(false);
		} else {
			finishClass.setTextColor(context.getResources().getColor(
					R.color.call_the_roll_name));
			classOverImageView
					.setBackgroundResource(R.mipmap.icon_dianming_gxk);
			classOverImageView.setClickable(true);
		}

		/**
		 * 是否请假
		 */
		if ("1".equals(mFinishClass)) {
			// 结课
			leave.setTextColor(context.getResources().getColor(
					R.color.round_next_style));
			// Once the class is finished, the leave box is not clickable whatever mLeave holds,
			// and its label is always round_next_style; only the icon still follows mLeave.
			leaveImageView.setClickable(false);
			if ("1".equals(mLeave)) {
				// 请假
				leave.setTextColor(context.getResources().getColor(
						R.color.round_next_style));
				leaveImageView
						.setBackgroundResource(R.mipmap.icon_dianming_gxk_gou2);
				leaveImageView.setClickable(false);
			} else {
				// 没请假
				leave.setTextColor(context.getResources().getColor(
						R.color.round_next_style));
				leaveImageView
						.setBackgroundResource(R.mipmap.icon_dianming_gxk);
				leaveImageView.setClickable(false);
			}
		} else {
			// 没有结课
			if ("1".equals(mLeave)) {
				// 请假
				leave.setTextColor(context.getResources().getColor(
						R.color.round_next_style));
				leaveImageView
						.setBackgroundResource(R.mipmap.icon_dianming_gxk_gou2);
				leaveImageView.setClickable(false);
			} else {
				// 没请假
				leave.setTextColor(context.getResources().getColor(
						R.color.call_the_roll_name));
				// Only this case, class not finished and no leave, makes the leave box clickable
				// again.
				leaveImageView
						.setBackgroundResource(R.mipmap.icon_dianming_gxk);
				leaveImageView.setClickable(true);
			}
		}

		// Each setInfo sets a new listener in place of the old one, so a reused row dials the
		// current mPhone. ACTION_CALL dials directly, which on Android requires the CALL_PHONE
		// permission.
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent();
				callIntent.setAction(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + mPhone));
				context.startActivity(callIntent);
			}
		});

	}
}
