package com.example.langpeiteacher.utils;

/**
 * Which screen last opened the photo picker: 1 new trend, 2 teaching-point pictures, 3 homework
 * pictures, 4 new class; 0 while the class-picture screen is open, and -1 (also at start) once it
 * has posted.
 */
public class StaticConstantsDynamicAndClassImage {
	public static int classImageOrDynamicImage = -1;
}
