/*
 * every message goes to the Android log at info level under the tag evvimex.
 */
package com.evvimex.utils;

import android.util.Log;

//the app's log.
public class BT_debugger {

	public static final String TAG = "evvimex";

	public static void showIt(String message){
		Log.i(TAG, message);
	}

}//end BT_debugger
