/*
 * Holds one image cell in a course grid: init binds the image view by a fixed id, and setIonfo
 * then loads the URL into it with Picasso.
 */
package com.example.langpeiteacher.component;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.example.langpeiteacher.R;
import com.squareup.picasso.Picasso;

public class CourseImagePointHolder {
	public ImageView gridImage;
	private Context context;

	public CourseImagePointHolder(Context context) {
		this.context = context;
	}

	public void init(View v) {
		gridImage = (ImageView) v.findViewById(R.id.item_grida_image);
	}
	
	public void setIonfo(String imageUrl) {
		Picasso.with(context).load(imageUrl).into(gridImage);
	}
}
