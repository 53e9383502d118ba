/*
 * Holds one class-image row. init binds the views from fixed ids and rounds the image corners.
 * setInfo fills the name, teacher and formatted time, and loads the picture with Picasso through
 * the constructor's context.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.utils.Utility;
import com.example.langpeiteacher.view.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

public class ClassImageHolder {
	public TextView classImageTimePerList;
	public TextView classImageTime;
	public TextView deleteClassImageTextView;
	public SelectableRoundedImageView classImageImageView;
	public TextView classImageTeacherName;
	public TextView classImageName;
	private Context context;

	public ClassImageHolder(Context context) {
		this.context = context;
	}

	public void init(View v) {
		// classImageTimePerList and deleteClassImageTextView are looked up here, but setInfo never
		// writes to them; the owner must fill them.
		classImageTimePerList = (TextView) v
				.findViewById(R.id.tv_class_image_time);
		classImageTime = (TextView) v.findViewById(R.id.tv_image_time);

		classImageImageView = (SelectableRoundedImageView) v
				.findViewById(R.id.iv_class_image);
		// Sets the 10 dp radius on all four corners once, at bind time, so every reuse of the row
		// keeps it.
		classImageImageView.setCornerRadiiDP(10, 10, 10, 10);
		classImageTeacherName = (TextView) v
				.findViewById(R.id.tv_image_class_teacher_name);
		classImageName = (TextView) v.findViewById(R.id.tv_image_name);
		deleteClassImageTextView = (TextView) v
				.findViewById(R.id.tv_delete_class_image);
	}

	public void setInfo(String classImageName, String classImageTeacherName, String classImageTime, String imagePath) {
		// Appending "000" scales the timestamp by 1000 before formatting it with date and
		// hour-minute.
		this.classImageTime.setText(Utility.timeTransformYYMMDDHHMM(classImageTime + "000"));
		this.classImageName.setText(classImageName);
		this.classImageTeacherName.setText(classImageTeacherName);
		Picasso.with(context).load(imagePath).into(classImageImageView);
	}
}
