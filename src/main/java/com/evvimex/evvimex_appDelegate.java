/*
 * Android creates this Application object before any activity, and its onCreate stores itself and
 * parses the bundled configuration into rootApp, which every screen then reads.
 */
package com.evvimex;

import android.app.Application;

import com.evvimex.data_models.BT_application;
import com.evvimex.utils.BT_debugger;
import com.evvimex.utils.BT_fileManager;

public class evvimex_appDelegate extends Application {

	//the app's configuration file in the assets folder.
	public static final String configFileName = "config.json";

	//the running app and its data (screens, root user) read from the configuration.
	private static evvimex_appDelegate theApplication = null;
	public static BT_application rootApp = null;

	public static evvimex_appDelegate getApplication(){
		return theApplication;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		// set first, so that BT_fileManager and BT_strings, which reach the cache folder,
		// resources and preferences through getApplication(), work from here on.
		theApplication = this;
		BT_debugger.showIt("evvimex_appDelegate: onCreate loading " + configFileName);
		try{
			// any failure to open, read or parse the file is only logged, leaving rootApp null.
			rootApp = new BT_application(new String(BT_fileManager.readStream(getAssets().open(configFileName)), "UTF-8"));
		}catch(Exception e){
			BT_debugger.showIt("evvimex_appDelegate: EXCEPTION loading " + configFileName + ": " + e.toString());
		}//end try
	}//end onCreate

}//end evvimex_appDelegate
