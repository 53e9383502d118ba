/*
 * Holds static state shared across screens: a number that starts at 9 and that other code
 * reassigns, and a list of activities.
 */
package com.ZalteZa.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static int num = 9;
	public static List<Activity> activityList = new ArrayList<Activity>();
}
