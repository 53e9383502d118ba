/*
 * Holds one class-image child row. It has no init, so the owner must assign the four public views
 * before calling setInfo, which sets the text and loads the image with Picasso.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ClassImageChildHolder {
	public ImageView classImageImageView;
	public TextView classImageTime;
	public TextView classImageName;
	public TextView classImageTeacherName;
	private Context context;

	public ClassImageChildHolder(Context context) {
		this.context = context;
	}

	public void setInfo(String classImageName, String classImageTeacherName, String classImageTime, String imagePath) {
		this.classImageName.setText(classImageName);
		this.classImageTeacherName.setText(classImageTeacherName);
		// The time is shown exactly as passed in, with no conversion.
		this.classImageTime.setText(classImageTime);
		Picasso.with(context).load(imagePath).into(classImageImageView);
	}
}
