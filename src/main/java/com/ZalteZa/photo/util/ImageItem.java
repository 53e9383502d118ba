package com.ZalteZa.photo.util;

import android.graphics.Bitmap;

import java.io.Serializable;

/** One picked picture: its file and its decoded bitmap (not serialized). */
public class ImageItem implements Serializable {
	private String imagePath;
	private transient Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
