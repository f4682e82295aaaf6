/*
 * string helpers shared by the screens: reading a screen's JSON properties with defaults, naming
 * cache files after URLs, storing values in the app's private preferences and filling the
 * placeholders of request URLs. The preference and placeholder helpers need the Application and
 * rootApp to exist.
 */
package com.evvimex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvimex.data_models.BT_item;
import com.evvimex.data_models.BT_user;
import com.evvimex.evvimex_appDelegate;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BT_strings {

	//the app's stored values (logged in user and such).
	public static final String prefsName = "evvimex";

	//a property of a JSON object, or the default when the object does not have it.
	public static String getJsonPropertyValue(JSONObject obj, String key, String defaultValue){
		// optString turns values of other types into text, so a number 0 comes back as "0"; a null
		// obj gives the default.
		if(obj != null && obj.has(key)){
			return obj.optString(key, defaultValue);
		}//end if
		return defaultValue;
	}

	//a style property of a screen, or the default when the screen does not set it.
	public static String getStyleValueForScreen(BT_item screenData, String key, String defaultValue){
		return getJsonPropertyValue(screenData.getJsonObject(), key, defaultValue);
	}

	//the file name a downloaded URL is saved as: its last path segment without the query.
	public static String getSaveAsFileNameFromURL(String theURL){
		String fileName = theURL.split("[?#]")[0];
		return fileName.substring(fileName.lastIndexOf('/') + 1);
	}

	public static void setPrefString(String key, String value){
		// apply() changes the in-memory values at once and writes to disk in the background, so
		// getPrefString sees the value straight away.
		getPrefs().edit().putString(key, value).apply();
	}

	public static String getPrefString(String key){
		// an absent key reads as an empty string, the same as a stored empty one.
		return getPrefs().getString(key, "");
	}

	private static SharedPreferences getPrefs(){
		return evvimex_appDelegate.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	//a value as it is sent in a query string or form body, so that '+', '&' and such arrive as typed.
	public static String getURLEncodedString(String value){
		try{
			return URLEncoder.encode(value, "UTF-8");
		}catch(UnsupportedEncodingException e){
			// every Java platform supports UTF-8, so this fallback is not reached in practice.
			return value;
		}//end try
	}

	//swaps [userLogInId], [userLogInPassword] (URL-encoded) and [buzztouchAppId] for the current values.
	public static String mergeBTVariablesInString(String theString){
		BT_user rootUser = evvimex_appDelegate.rootApp.getRootUser();
		return theString.replace("[userLogInId]", getURLEncodedString(rootUser.getUserLogInId()))
				.replace("[userLogInPassword]", getURLEncodedString(rootUser.getUserLogInPassword()))
				.replace("[buzztouchAppId]", evvimex_appDelegate.rootApp.getBuzztouchAppId());
	}

}//end BT_strings
