package com.example.langpeiteacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.langpeiteacher.R;

/**
 * 朗培风格的确认dialog：标题、提示文字（显示为不可编辑EditText的hint）、确定和取消
 *
 * Callers subclass it anonymously and override setSureBtn / setCancelBtn. Those bodies use their
 * outer class's finish(), runOnUiThread, model, dialog, context …, so this class declares no member
 * under such names. Views are found in onCreate; setChangeTitle, setHint and setEnabled need
 * show() called first.
 */
public class LangPeiStyleDialog extends Dialog implements View.OnClickListener {

	private View dialogView;
	private TextView sureBtn, cancelBtn, changeTitle;
	EditText changeName;

	public LangPeiStyleDialog(Context ctx) {
		super(ctx, R.style.customer_dialog);
		dialogView = LayoutInflater.from(ctx).inflate(
				R.layout.activity_changename_dialog, null);
		// 宽度为屏幕宽度的85%
		dialogView.setMinimumWidth((int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.85f));
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(dialogView);
		changeName = (EditText) findViewById(R.id.et_change_name);
		sureBtn = (TextView) findViewById(R.id.tv_sure_btn);
		cancelBtn = (TextView) findViewById(R.id.tv_cancel_btn);
		changeTitle = (TextView) findViewById(R.id.tv_change_title);
		changeTitle.setText("提示");
		sureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure_btn:
			setSureBtn();
			break;
		case R.id.tv_cancel_btn:
			dismiss();
			setCancelBtn();
			break;
		}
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

	/** 确定按钮，由子类覆写 */
	public void setSureBtn() {
	}

	/** 取消按钮（dialog已关闭后调用），由子类覆写 */
	public void setCancelBtn() {
	}
}
