package com.ZalteZa.photo.util;

import java.util.ArrayList;

/** The pictures picked for the post being edited, shared by the picker, the preview and the editing screens. */
public class Bimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
	/** Reset with the selection by the editing screens. */
	public static int max = 0;
}
