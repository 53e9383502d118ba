/*
 * Holds a course point's title and content views. initView binds both from ids the caller supplies
 * and returns the same view, and setInfo then sets their text, content first.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class CoursePointHolder {

	public TextView title;
	public TextView content;
	private Context context;

	public CoursePointHolder(Context context) {
		this.context = context;
	}

	public View initView(View v, int contentResId, int titleResId) {

		title = (TextView) v.findViewById(titleResId);
		content = (TextView) v.findViewById(contentResId);
		return v;
	}

	public void setInfo(String mContent, String mTitle) {
		content.setText(mContent);
		title.setText(mTitle);
	}
}
