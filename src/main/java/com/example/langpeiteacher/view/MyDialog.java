/*
 * Shows a bottom-anchored dialog with a cancel row, two action rows and a pair of male/female
 * marks. The constructor inflates the layout and sets up the window. onCreate installs that view,
 * looks up the child views and wires the click listener. Clicks either dismiss the dialog or call
 * two empty hooks that a subclass can override. Every setter works on the child views, which exist
 * only after onCreate has run, so callers must show the dialog before calling any of them.
 */
package com.example.langpeiteacher.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.example.langpeiteacher.R;

/**
 * One class serves as the listener for all three clickable rows and dispatches on the view id in
 * onClick.
 */
public class MyDialog extends Dialog implements android.view.View.OnClickListener{
	private Context context;
	
	private TextView male;
	private TextView female;
	
	private View dialogView;
	public TextView cancelBtn,exitLogin, exitAccount;
	
	public MyDialog(Context context) {
		super(context, R.style.customer_dialog);
		this.context = context;
		// rectgle receives the visible area of the dialog's own decor view. Its width sets the
		// minimum width below, for example 1080 px * 0.9 = 972 px.
		Rect rectgle = new Rect();
		Window win = getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.PopupAnimation);
		// The view is inflated without a parent and is only attached in onCreate through
		// setContentView.
		dialogView = LayoutInflater.from(context).inflate(R.layout.activity_dialog_layout, null);
		dialogView.setMinimumWidth((int)(rectgle.width() * 0.9f));
		dialogView.setMinimumHeight(LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * This constructor matches the first one except that it inflates the round-cornered layout.
	 */
	public MyDialog(Context context,int i){
		super(context, R.style.customer_dialog);
		this.context = context;
		Rect rectgle = new Rect();
		Window win = getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.PopupAnimation);
		dialogView = LayoutInflater.from(context).inflate(R.layout.activity_dialog_layout_round, null);
		dialogView.setMinimumWidth((int)(rectgle.width() * 0.9f));
		dialogView.setMinimumHeight(LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
	}
	/**
	 * 选中男
	 */
	public void chooseMale(){
		male.setVisibility(View.VISIBLE);
		female.setVisibility(View.GONE);
	}
	/**
	 * 选中女
	 */
	public void chooseFemale(){
		male.setVisibility(View.GONE);
		female.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before init, because findViewById searches the content that has
		// just been installed.
		setContentView(dialogView);
		init();
		OnClickListener();
	}
	private void init(){
		cancelBtn = (TextView)findViewById(R.id.tv_cancel_btn);
		exitLogin = (TextView)findViewById(R.id.tv_exit_login);
		exitAccount = (TextView)findViewById(R.id.tv_exit_account);
		male = (TextView)findViewById(R.id.tv_choose_male);
		female =(TextView)findViewById(R.id.tv_choose_female);
	}
	private void OnClickListener(){
		// male and female get no listener, so taps on them never reach onClick.
		cancelBtn.setOnClickListener(this);
		exitLogin.setOnClickListener(this);
		exitAccount.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel only dismisses the dialog and calls neither hook.
		case R.id.tv_cancel_btn:// 取消
			dismiss();
			break;
		case R.id.tv_exit_login:
			setExitLogin();
			break;
		case R.id.tv_exit_account:
			setExitAccount();
			break;
		}
	}
	/**
	 * Both hooks are empty here. A subclass or anonymous override supplies the behaviour, and the
	 * dialog stays open unless that override dismisses it.
	 */
	public void setExitLogin(){};
	public void setExitAccount(){};
	/**
	 * The first string goes to the exitLogin row and the second to the exitAccount row, whatever
	 * the parameter names suggest.
	 */
	public void setTexts(String takePhone,String selectImg){
		exitLogin.setText(takePhone);
		exitAccount.setText(selectImg);
	}
	public void setColor(){
		// Resources.getColor(int) resolves the colour resource against the context passed to the
		// constructor.
		exitLogin.setTextColor(context.getResources().getColor(R.color.backgroundColor));
		exitAccount.setTextColor(Color.rgb(0xff, 0x17, 0x17));
		cancelBtn.setTextColor(context.getResources().getColor(R.color.dialog_cancel));
	}
	/**
	 * Gives all three rows the same packed ARGB colour, replacing any colours set by setColor().
	 */
	public void setColor(int color){
		exitLogin.setTextColor(color);
		exitAccount.setTextColor(color);
		cancelBtn.setTextColor(color);
	}
}
