/*
 * base class of every plug-in screen: it keeps the screen's BT_item, wraps Android's alert and
 * progress dialogs, and hands navigation to BT_activity_host. Its methods use getActivity(), so
 * they hold only while the fragment is attached.
 */
package com.evvimex.ui.bt_screens;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;

import com.evvimex.data_models.BT_item;
import com.evvimex.utils.BT_debugger;

//base of the app's screens: the screen's data, alerts, progress and loading the next screen.
public class BT_fragment extends Fragment {

	/**
	 * taken from the runtime class, so a DS_clubCode screen logs as "DS_clubCode".
	 */
	public String fragmentName = getClass().getSimpleName();
	public BT_item screenData = null;
	private ProgressDialog progressDialog = null;

	public void showAlert(String title, String message){
		BT_debugger.showIt(fragmentName + ":showAlert " + title + ": " + message);
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}

	public void showProgress(String title, String message){
		// only one progress dialog is tracked; a second call dismisses the first instead of
		// leaving it on screen.
		hideProgress();
		progressDialog = ProgressDialog.show(getActivity(), title, message, true);
	}

	public void hideProgress(){
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}//end if
	}

	//makes the next screen current and shows it in the host activity.
	public void loadScreenObject(BT_item parentScreenData, BT_item nextScreenData){
		// the host must be a BT_activity_host; the next screen gets a back-stack entry, so back
		// returns to the parent screen, which is used here only in the log.
		BT_debugger.showIt(fragmentName + ":loadScreenObject from \"" + parentScreenData.getItemId() + "\" to \"" + nextScreenData.getItemId() + "\" itemType: \"" + nextScreenData.getItemType() + "\"");
		((BT_activity_host)getActivity()).showScreen(nextScreenData, true);
	}

}//end BT_fragment
