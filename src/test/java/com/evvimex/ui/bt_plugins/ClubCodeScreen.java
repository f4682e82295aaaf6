/*
 * base for the screen tests: launch() builds and starts a fresh BT_activity_host, lets the main
 * looper run, and returns the DS_clubCode fragment it shows. The view, type, tap and shows helpers
 * always act on whichever fragment is current, so they follow navigation.
 */
package com.evvimex.ui.bt_plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvimex.evvimex_appDelegate;
import com.evvimex.ui.bt_screens.BT_activity_host;

import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

//drives the app as a person would: starts the launcher activity and taps and types in the screen it shows.
public abstract class ClubCodeScreen {

	protected ActivityController<BT_activity_host> controller;
	protected BT_activity_host activity;

	//the configuration's first screen, to change before launch().
	protected static JSONObject firstScreen(){
		// the live JSONObject that the screen reads, so puts here reach the next launch() in the
		// same test.
		return evvimex_appDelegate.rootApp.getScreens().get(0).getJsonObject();
	}

	protected DS_clubCode launch(){
		controller = Robolectric.buildActivity(BT_activity_host.class).setup();
		activity = controller.get();
		settle();
		return shownScreen();
	}

	protected DS_clubCode shownScreen(){
		// the cast throws ClassCastException when the current screen is of another plug-in type.
		return (DS_clubCode)activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	//runs the main looper's posted and delayed work: the screen's animations and display updates.
	protected static void settle(){
		// advances the paused main looper's clock by ten seconds and runs every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id){
		return (T)shownScreen().getView().findViewById(id);
	}

	protected boolean shows(int id){
		// looks only at the view's own visibility, not at its parents'.
		return view(id).getVisibility() == View.VISIBLE;
	}

	protected void type(int id, String text){
		this.<TextView>view(id).setText(text);
	}

	protected void tap(int id){
		view(id).performClick();
		settle();
	}

	protected static String alertMessage(){
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// the latest alert of the whole test, so an earlier one still counts; null only when none
		// has been shown.
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

}//end ClubCodeScreen
