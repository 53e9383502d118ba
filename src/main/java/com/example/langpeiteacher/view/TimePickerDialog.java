/*
 * Shows a date picker whose earliest date is yearRange years before today, above a sure and a
 * cancel button. Cancel dismisses the dialog; sure only forwards the click to the listener.
 * getTime reads the picked date as zero-padded text, and both getTime and setChangeTitle work only
 * after onCreate has found the views.
 */
package com.example.langpeiteacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.langpeiteacher.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 选择日期（生日）的dialog
 *
 * The sure button only calls the listener, which reads getTime() and dismisses the dialog itself.
 */
public class TimePickerDialog extends Dialog implements View.OnClickListener {

	/** 确定按钮的监听 */
	public interface PickerDialogButtonListener {
		void onClick(View v);
	}

	private PickerDialogButtonListener buttonListener;
	/** how many years back from today the picker reaches */
	private int yearRange;
	private DatePicker datePicker;
	private TextView changeTitle;

	public TimePickerDialog(Context context, int themeResId, PickerDialogButtonListener listener, int yearRange) {
		super(context, themeResId);
		this.buttonListener = listener;
		this.yearRange = yearRange;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_time_picker);
		changeTitle = (TextView) findViewById(R.id.tv_change_title);
		datePicker = (DatePicker) findViewById(R.id.dp_birthday);
		Calendar earliest = Calendar.getInstance();
		// With yearRange 100 the minimum is the same calendar day 100 years back; with 0 today
		// becomes the earliest date.
		earliest.add(Calendar.YEAR, -yearRange);
		datePicker.setMinDate(earliest.getTimeInMillis());
		findViewById(R.id.tv_sure_btn).setOnClickListener(this);
		findViewById(R.id.tv_cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure_btn:
			buttonListener.onClick(v);
			break;
		case R.id.tv_cancel_btn:
			dismiss();
			break;
		}
	}

	/** 选中的日期，格式与Utility.nowTime()相同：yyyy-MM-dd */
	public String getTime() {
		// DatePicker months are 0-based, hence the + 1: month index 0 and day 7 format as "01" and
		// "07". Locale.US keeps ASCII digits whatever the device locale is.
		return String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth());
	}

	public void setChangeTitle(String title) {
		changeTitle.setText(title);
	}
}
