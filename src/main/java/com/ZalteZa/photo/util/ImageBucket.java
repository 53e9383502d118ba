/*
 * Holds a named list of image items together with a separately stored count.
 */
package com.ZalteZa.photo.util;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
