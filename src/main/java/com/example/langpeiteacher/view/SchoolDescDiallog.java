/*
 * Edits a school description in a dialog made of a title, one EditText, and confirm and cancel
 * buttons. onCreate installs the inflated layout, binds the views, sets the default title and
 * hint, and wires both buttons. The public setters change the bound views, so they are valid only
 * after the dialog has been shown. Confirm calls the empty setSureBtn hook for a subclass to fill
 * in, and cancel restores the outer TextView's hint and closes the dialog. showSoftkey, the
 * input-type methods and the length methods adjust the EditText for particular uses.
 */
package com.example.langpeiteacher.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.langpeiteacher.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 学校介绍的dialog
 * 
 * 
 * 
 */
public class SchoolDescDiallog extends Dialog implements android.view.View.OnClickListener {

	private Context context;

	private TextView sureBtn, cancelBtn, changeTitle;

	private View dialogView;
	public EditText changeName;
	/**
	 * A TextView owned by the caller. Cancel writes a fixed hint into it.
	 */
	private TextView view;

	/**
	 * view is set only here; the int constructor leaves it null, and the cancel button then leaves
	 * the hint alone. The minimum width is 85% of the visible frame, e.g. 1080 px gives 918 px.
	 */
	public SchoolDescDiallog(Context context, TextView view) {
		super(context, R.style.customer_dialog);
		this.context = context;
		this.view = view;
		Rect rectgle = new Rect();
		Window win = getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.activity_changename_dialog, null);
		dialogView.setMinimumWidth((int) (rectgle.width() * 0.85f));
		dialogView.setMinimumHeight(LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * type is not read. The only difference from the other constructor is the second layout.
	 */
	public SchoolDescDiallog(Context context, int type) {
		super(context, R.style.customer_dialog);
		this.context = context;
		Rect rectgle = new Rect();
		Window win = getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.activity_changename_dialog_two, null);
		dialogView.setMinimumWidth((int) (rectgle.width() * 0.85f));
		dialogView.setMinimumHeight(LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run after setContentView so that findViewById can find the inflated children.
		setContentView(dialogView);
		init();
		OnClickListener();
	}

	// Dialog时弹出输入法
	public void showSoftkey() {
		changeName.setFocusable(true);
		changeName.requestFocus();

		// 延时弹出软键盘
		Timer timer = new Timer();
		// The keyboard is requested after 500 ms instead of at once, giving the dialog window time
		// to take focus. The Timer is a new one on each call.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) changeName
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager
						.showSoftInput(changeName, 0);
			}
		}, 500);
	}

	private void init() {
		changeName = (EditText) findViewById(R.id.et_change_name);
		// This default hint and the title below are applied on every onCreate, so setHint and
		// setChangeTitle must be called after it to take effect.
		changeName.setHint("请输入学校介绍");
		sureBtn = (TextView) findViewById(R.id.tv_sure_btn);
		cancelBtn = (TextView) findViewById(R.id.tv_cancel_btn);
		changeTitle = (TextView) findViewById(R.id.tv_change_title);
		changeTitle.setText("学校介绍");
	}

	private void OnClickListener() {
		sureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure_btn:
			// Confirm does not dismiss the dialog, so the setSureBtn override has to close it when
			// needed.
			setSureBtn();
			break;
		case R.id.tv_cancel_btn:
			// When the int constructor was used, view is null and only the dismiss happens.
			if (view != null)
				view.setHint("请输入学校介绍，让大家更好的了解学校信息（200字以内）");
			dismiss();
			break;
		}
	}

	// 设置各种文字
	public void setSureBtnText(String sureBtnText) {
		sureBtn.setText(sureBtnText);
	}

	public void setChangeTitle(String title) {
		changeTitle.setText(title);
	}

	public void setHint(String hint) {
		changeName.setHint(hint);
	}

	// 不能编辑
	public void setEnabled() {
		changeName.setEnabled(false);
	}

	/**
	 * Empty here. It is the hook that a subclass or anonymous override implements for the confirm
	 * button.
	 */
	public void setSureBtn() {
	};

	public String getEditText() {
		// Returns the current text, which is empty and not null if nothing was typed.
		return changeName.getText().toString();
	}

	public void setEditText() {
		// setFilters replaces the whole filter array. Calling setEdittextMaxLength afterwards
		// swaps this 11-character limit for 200.
		changeName.setInputType(InputType.TYPE_CLASS_NUMBER); // 只允许输入数字
		changeName
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) }); // 限制输入长度

	}

	public void setEdittextMaxLength() {
		changeName
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						200) }); // 限制输入长度

	}

	// 隐藏EditText
	public void hiddenEditText() {
		changeName.setVisibility(View.GONE);
	}

	public void setIputType() {
		// The listener accepts only the 36 characters listed, lowercase a–z and 0–9, and drops
		// every other key. It reports TYPE_NULL as the input type.
		changeName.setKeyListener(new NumberKeyListener() {
			protected char[] getAcceptedChars() {
				char[] numberChars = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
						'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
						't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3',
						'4', '5', '6', '7', '8', '9' };
				return numberChars;
			}

			public int getInputType() {

				return InputType.TYPE_NULL;
			}
		});
	}
}
