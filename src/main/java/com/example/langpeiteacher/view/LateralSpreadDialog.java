/*
 * Shows a right-aligned menu dialog; each of its five entries opens a screen and then closes the
 * menu. All clicks go to one handler that builds the Intent. Two entries pass the logged-in user's
 * id, read from UserModel.user_info, as an int extra.
 */
package com.example.langpeiteacher.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.activity.AllTrendsActivity;
import com.example.langpeiteacher.activity.FeedBackActivity;
import com.example.langpeiteacher.activity.MentionedMeAcitivity;
import com.example.langpeiteacher.activity.SystemSetActivity;
import com.example.langpeiteacher.activity.UserAgreement;
import com.example.langpeiteacher.model.UserModel;

/**
 * 首页的侧边菜单：我的动态、提到我的、系统设置、意见反馈、用户协议
 *
 * The content is set here in the constructor, not in onCreate: the caller sizes the window with
 * getWindow().setLayout(..) before show(), and installing a floating window's content resets
 * that size.
 */
public class LateralSpreadDialog extends Dialog implements View.OnClickListener {

	public LateralSpreadDialog(Context context) {
		super(context, R.style.customer_dialog);
		setContentView(R.layout.lateral_spread_dialog);
		// Pins the window to the right edge; its size is left to the caller.
		getWindow().setGravity(Gravity.RIGHT);
		// A tap outside the menu dismisses it without starting anything.
		setCanceledOnTouchOutside(true);
		findViewById(R.id.tv_lateral_all_trends).setOnClickListener(this);
		findViewById(R.id.tv_lateral_mentioned_me).setOnClickListener(this);
		findViewById(R.id.tv_lateral_system_set).setOnClickListener(this);
		findViewById(R.id.tv_lateral_feed_back).setOnClickListener(this);
		findViewById(R.id.tv_lateral_user_agreement).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_lateral_all_trends:
			intent = new Intent(getContext(), AllTrendsActivity.class);
			// The id is stored as text and parsed here, so "12" becomes the int 12; non-numeric
			// text would throw NumberFormatException. The receiving screen has to read it as an
			// int extra.
			intent.putExtra("user_id", Integer.parseInt(UserModel.user_info.id));
			break;
		case R.id.tv_lateral_mentioned_me:
			intent = new Intent(getContext(), MentionedMeAcitivity.class);
			intent.putExtra("user_id", Integer.parseInt(UserModel.user_info.id));
			break;
		case R.id.tv_lateral_system_set:
			intent = new Intent(getContext(), SystemSetActivity.class);
			break;
		case R.id.tv_lateral_feed_back:
			intent = new Intent(getContext(), FeedBackActivity.class);
			break;
		case R.id.tv_lateral_user_agreement:
			intent = new Intent(getContext(), UserAgreement.class);
			break;
		}
		// Only the five listed ids have this listener, so intent is set whenever this runs. The
		// dialog is dismissed only after the start call.
		getContext().startActivity(intent);
		dismiss();
	}
}
