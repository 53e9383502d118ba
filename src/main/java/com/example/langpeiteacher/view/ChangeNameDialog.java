/*
 * Turns the base dialog's hint-only box into a field the user can type in. The title is set once
 * the base has found its views, setTitle goes to the same label, and callers read the typed text
 * or narrow what may be typed.
 */
package com.example.langpeiteacher.view;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;

/**
 * 修改名称的dialog：LangPeiStyleDialog加上可读取的输入框
 *
 * Like its base, the methods below need show() called first.
 */
public class ChangeNameDialog extends LangPeiStyleDialog {

	public ChangeNameDialog(Context ctx) {
		super(ctx);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChangeTitle("修改名称");
	}

	@Override
	public void setTitle(CharSequence title) {
		// Goes to the layout's title label, not to Dialog's own window title.
		setChangeTitle(title.toString());
	}

	public String getEditText() {
		return changeName.getText().toString();
	}

	// 隐藏EditText
	public void hiddenEditText() {
		changeName.setVisibility(View.GONE);
	}

	public void setEditText() {
		changeName.setInputType(InputType.TYPE_CLASS_NUMBER); // 只允许输入数字
		changeName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) }); // 限制输入长度
	}

	public void setEdittextMaxLength() {
		// setFilters replaces the whole filter array, so an 11-character limit set by setEditText
		// is dropped here. The number-only input type set there stays.
		changeName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) }); // 限制输入长度
	}
}
