/*
 * hosts every screen as a fragment in the window's content area, choosing the fragment class by
 * name at run time.
 */
package com.evvimex.ui.bt_screens;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.evvimex.data_models.BT_item;
import com.evvimex.evvimex_appDelegate;
import com.evvimex.utils.BT_debugger;

//the launcher: shows the configuration's first screen, and the screens that it loads after it.
public class BT_activity_host extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// the first screen goes in without a back-stack entry, so back from it leaves the
		// activity.
		showScreen(evvimex_appDelegate.rootApp.getScreens().get(0), false);
	}//end onCreate

	//makes a screen current and shows it with the plug-in class that its itemType names in com.evvimex.ui.bt_plugins.
	public void showScreen(BT_item screen, boolean addToBackStack){
		evvimex_appDelegate.rootApp.setCurrentScreenData(screen);
		try{
			// itemType "DS_clubCode" loads com.evvimex.ui.bt_plugins.DS_clubCode; the class needs
			// a no-argument constructor and must extend BT_fragment, and an unknown name or a
			// wrong type ends in the catch below, after the current screen has already been
			// changed.
			BT_fragment fragment = (BT_fragment)Class.forName("com.evvimex.ui.bt_plugins." + screen.getItemType()).getDeclaredConstructor().newInstance();
			// set before the commit, so the fragment has its data when it builds its view.
			fragment.screenData = screen;
			FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(android.R.id.content, fragment);
			if(addToBackStack){
				transaction.addToBackStack(null);
			}//end if
			transaction.commit();
		}catch(Exception e){
			BT_debugger.showIt("BT_activity_host: EXCEPTION showing screen \"" + screen.getItemId() + "\" itemType: \"" + screen.getItemType() + "\": " + e.toString());
		}//end try
	}//end showScreen

}//end BT_activity_host
