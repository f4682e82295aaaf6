/*
 * turns configured color strings into Android color ints, e.g. "#E31212" to the opaque 0xFFE31212.
 */
package com.evvimex.utils;

import android.graphics.Color;

public class BT_color {

	//"#RRGGBB" or "#AARRGGBB" to a color int.
	public static int getColorFromHexString(String hexString){
		return Color.parseColor(hexString);
	}

}//end BT_color
