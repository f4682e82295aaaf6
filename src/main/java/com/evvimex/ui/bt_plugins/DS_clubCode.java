/*
 * Runs a club-code login screen: one fragment whose layout switches between login, registration,
 * forgot-password and reset forms, plus a logged-in view with logout and continue buttons. Five
 * flags (isLoggedIn, isRegistering, isForgettingPassword, secondPhase, isLoggingIn) are the shared
 * state. Every button handler changes them and then calls animateViewsInAndOut, which slides the
 * form off, lets updateDisplay rebuild visibility from the flags, and slides it back.
 * Registration, the reset request and the reset itself post form-encoded text through performPost,
 * which blocks until its worker thread ends, and then act on the JSON reply. Login instead builds
 * a data URL and downloads it on DownloadScreenDataWorker. The text reaches parseScreenData
 * through downloadScreenDataHandler, and parseScreenData either stores the user in preferences and
 * on the root user or clears them.
 */
package com.evvimex.ui.bt_plugins;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvimex.R;
import com.evvimex.data_models.BT_item;
import com.evvimex.evvimex_appDelegate;
import com.evvimex.ui.bt_screens.BT_fragment;
import com.evvimex.utils.BT_color;
import com.evvimex.utils.BT_debugger;
import com.evvimex.utils.BT_downloader;
import com.evvimex.utils.BT_fileManager;
import com.evvimex.utils.BT_strings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen settings (URLs, placeholders, colours, and which forms show club-code fields) are
 * read from screenData's JSON in onCreateView. The last argument of each getJsonPropertyValue call
 * is the fallback used when a key is absent.
 */
public class DS_clubCode extends BT_fragment {
	
	//member variables for this screen class.
	private DownloadScreenDataWorker downloadScreenDataWorker;
	/**
	 * Decides what loginButton does (logOut when true, logIn when false) and whether updateDisplay
	 * shows the logged-in view. onCreateView copies it from the root user; parseScreenData, logOut
	 * and a successful reset change it afterwards.
	 */
	private boolean isLoggedIn = false;
	private boolean showRegistration = false;
	private boolean showForgotPasswordButtonBoolean = false;
	private boolean isRegistering = false;
	/**
	 * Written by DownloadScreenDataWorker on its own thread and read by downloadScreenDataHandler
	 * once the worker posts its message. An empty string is treated as a failed download.
	 */
	private String JSONData = "";
	private int fieldHeight = 0;
	private int fieldWidth = 0;
	private String dataURL = "";

	String clubcodePlaceholder1 = "";
	String clubcodePlaceholder2 = "";
	/**
	 * After computeClubcodeVisibility runs, the three visibility strings hold "0" or "1". The
	 * other checks in this class only test for "0", so any other value counts as visible.
	 */
	String clubcodeVisibleDuringLoggingIn,clubcodeVisibleDuringRegistration,clubcodeVisibleDuringForgotPassword,dataURLWithoutClubcode;
	/**
	 * Holds the email captured in forgotpasswordTapped. The club-code reset branch of
	 * resetButtonTapped uses it because by then updateDisplay has cleared usernameField and the
	 * second-phase form hides it.
	 */
	String emailGlobal = "";
	
	public boolean didLoadData = false;
	public boolean didCreate = false;
	
	/**
	 * The true default never reaches the screen, because onCreateView sets this to false before
	 * the first updateDisplay.
	 */
	public boolean isForgettingPassword = true;
	/**
	 * Becomes true once the server accepts a reset request. Together with isForgettingPassword it
	 * selects the new-password form and routes both register buttons to resetButtonTapped.
	 */
	Boolean secondPhase = false;
	Boolean isLoggingIn = true;
	
	String userGuid = "";
	String userDisplayName = "";
	String userEmail = "";
	String daysForVerification = "";
	String usernameFieldName = "";
	String passwordFieldName = "";
	String clubcodeFieldName = "";

	
	//style properties
	private LinearLayout usernameContainer = null;
	private LinearLayout passwordContainer = null;
	private LinearLayout nameContainer = null;		//used only for registration
	private LinearLayout clubcodeContainer = null;		//used only for club code
	private LinearLayout clubcodeContainer1 = null;		//used only for club code
	private LinearLayout clubcodeContainer2 = null;		//used only for club code
	private EditText usernameField = null;
	private EditText passwordField = null;
	private EditText nameField = null;
	private EditText clubcodeField = null;
	private EditText clubcodeField1= null;
	private EditText clubcodeField2= null;
	private Button loginButton = null;
	private Button continueToAppButton = null;
	private Button registerButton = null;
	private Button registerButton1 = null;
	private Button forgotpasswordButton = null;
	private LinearLayout subContainer = null;
	private ImageView userNameIcon = null;
	private ImageView passwordIcon = null;
	private ImageView nameIcon = null;
	private ImageView clubcodeIcon = null;
	private ImageView logoImage = null;
	private String textOnBackgroundColor = "";
	
	//animation settings
	private int offset = 0;
	/**
	 * Measured in seconds. It is replaced in onCreateView, and animateViewsInAndOut uses it both
	 * as the slide length and as the delay before the layout swap.
	 */
	private double animationDuration = 1.5;
	
	//handler for the download process
	Handler downloadScreenDataHandler = new Handler(){
		//handler for this class
		public void handleMessage(Message msg) {
			// In this branch the progress dialog is hidden here; on the other branch
			// parseScreenData hides it itself.
			if(JSONData.length() < 1){
				hideProgress();
				showAlert(getString(R.string.errorTitle), getString(R.string.errorDownloadingData));
			}else{
				parseScreenData(JSONData);
			}
		}
	};//end handler
	
	/**
	 * Reads the configuration, finds every view, applies colours and transparency, and wires the
	 * listeners. It leaves the field contents and visibility to updateDisplay, which onResume
	 * calls.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//check for logged in status here. 
		//adjust to your app if the app should take a user
		//'not logged in' to the pick region screen. 
		//Other business logic could be added here.
		
		BT_debugger.showIt(fragmentName + ":onCreateView JSON itemId: \"" + screenData.getItemId() + "\" itemType: \"" + screenData.getItemType() + "\" itemNickname: \"" + screenData.getItemNickname() + "\"");

		//get the logged in status ready here. 
		if(evvimex_appDelegate.rootApp.getRootUser().getIsLoggedIn()){
			// The flag is only ever raised here, so a user logged out in the root user keeps the
			// default false.
			isLoggedIn = true;
		}

        // The flags are reset on every view creation so that the first updateDisplay shows either
        // the logged-in view or the plain login form, never a half-finished registration or reset.
        isLoggingIn = true;
        isForgettingPassword = false;
        secondPhase = false;
        showRegistration = false;
    	showForgotPasswordButtonBoolean = false;
		isRegistering = false;
                       
		//get the view's layout as defined in it's xml -- a template that we can animate in and out as needed.
		View view = inflater.inflate(R.layout.ds_clubcode, container, false);
		
		// The three visibility values read here are partly overwritten by
		// computeClubcodeVisibility below, so all three reads must stay before that call.
		clubcodeVisibleDuringLoggingIn = BT_strings.getJsonPropertyValue (screenData.getJsonObject(), "clubcodeVisibleDuringLoggingIn", ""); 	//this can be "0" or  "1"
		BT_debugger.showIt(fragmentName + ": clubcodeVisibleDuringLoggingIn = " + clubcodeVisibleDuringLoggingIn);
	
		clubcodeVisibleDuringRegistration = BT_strings.getJsonPropertyValue (screenData.getJsonObject(), "clubcodeVisibleDuringRegistration", "");  //this can be "0" or  "1"
		BT_debugger.showIt(fragmentName + ": clubcodeVisibleDuringRegistration = " + clubcodeVisibleDuringRegistration);
			
		clubcodeVisibleDuringForgotPassword = BT_strings.getJsonPropertyValue (screenData.getJsonObject(), "clubcodeVisibleDuringForgotPassword", ""); 	//this can be "0" or  "1"
	
		// Normalises the three visibility strings before any of them is logged or used. For
		// example, login "1" forces registration and forgot-password to "1" whatever was
		// configured.
		computeClubcodeVisibility();
		BT_debugger.showIt(fragmentName + ": clubcodeVisibleDuringForgotPassword = " + clubcodeVisibleDuringForgotPassword);
	
		dataURLWithoutClubcode = BT_strings.getJsonPropertyValue (screenData.getJsonObject(), "dataURLWithoutClubcode", ""); 
		BT_debugger.showIt(fragmentName + ": dataURLWithoutClubcode = " + dataURLWithoutClubcode);
	
		dataURL = BT_strings.getJsonPropertyValue (screenData.getJsonObject(), "dataURL", "");
		
		// Sent unencoded as the days parameter of the forgot-password request. The default is "1".
		daysForVerification = BT_strings.getJsonPropertyValue (screenData.getJsonObject(), "daysForVerification", "1");
	
		textOnBackgroundColor = BT_strings.getStyleValueForScreen(screenData, "textOnBackgroundColor", "#707070");
		
		// These names become the query parameter names of the login data URL. With the defaults,
		// logIn produces
		// "?logInPassword=[userLogInPassword]&logInId=[userLogInId]&clubcodePassword=...".
		usernameFieldName = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "usernameFieldName", "logInId");
		passwordFieldName = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "passwordFieldName", "logInPassword");
		clubcodeFieldName = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "clubcodeFieldName", "clubcodePassword");
     
		String userNamePlaceholder = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "userNamePlaceholder","Username");
		String passwordPlaceholder = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "passwordPlaceholder","Password");
		String clubcodePlaceholder = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "clubcodePlaceholder","Club code");
		// Kept in fields, unlike the other placeholders, because resetButtonTapped puts them back
		// as hints after a mismatch.
		clubcodePlaceholder1 = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "clubcodePlaceholder1","Enter new club code");
		clubcodePlaceholder2 = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "clubcodePlaceholder2","Repeat new club code");
             
		// Each image name is passed to getImage, where a value beginning with "http" is downloaded
		// and cached and any other value is looked up as a cached or bundled file.
		String usernameImage = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "usernameImage","cr_user.png");
		String passwordImage = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "passwordImage","cr_lock.png");
		String clubcodeImage = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "clubcodeImage","cr_lock.png");
             
		String textFieldBackgroundColor = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "textFieldBackgroundColor","#E31212"); 
		// Parsed later with Float.parseFloat and used as alpha. For example, ".75" gives 0.75, and
		// it applies to the buttons as well as the text-field containers.
		String textFieldTransparency = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "textFieldTransparency",".75");
		String textColor = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "textColor","#FFFFFF");
		// Double.parseDouble throws NumberFormatException on a non-numeric value, which would stop
		// onCreateView. A value of "1.0" becomes a 1000 ms slide and a 1000 ms delay in
		// animateViewsInAndOut.
		animationDuration = Double.parseDouble(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "animationDuration","1.0")); 	//in SECONDS
		String buttonBackgroundColor = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "buttonBackgroundColor","#4C8CE5");
             
		// Only the value "1" turns these buttons on; any other value, including the default "0",
		// leaves them off.
		String showRegistrationButton = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "showRegistrationButton", "0");
		String showForgotPasswordButton = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "showForgotPasswordButton", "0");
             
		//set references to layout items here.
             
		usernameField = view.findViewById(R.id.username);
		passwordField = view.findViewById(R.id.password);
		nameField = view.findViewById(R.id.nameField);
		clubcodeField = view.findViewById(R.id.clubcode);
		clubcodeField1 = view.findViewById(R.id.clubcode1);
		clubcodeField2= view.findViewById(R.id.clubcode2);
			
		loginButton = view.findViewById(R.id.loginButton);
		continueToAppButton = view.findViewById(R.id.continueToApp);
		registerButton = view.findViewById(R.id.registerButton);
		registerButton1 = view.findViewById(R.id.registerButton1);
		forgotpasswordButton = view.findViewById(R.id.forgotpasswordButton);
		
		logoImage = view.findViewById(R.id.logoImage);
		subContainer = view.findViewById(R.id.subContainer);
		usernameContainer = view.findViewById(R.id.usernameContainer);
		passwordContainer = view.findViewById(R.id.passwordContainer);
		nameContainer = view.findViewById(R.id.nameContainer);
		clubcodeContainer = view.findViewById(R.id.clubcodeContainer);
		clubcodeContainer1 = view.findViewById(R.id.clubcodeContainer1);
		clubcodeContainer2 = view.findViewById(R.id.clubcodeContainer2);
		userNameIcon = view.findViewById(R.id.userNameIcon);
		passwordIcon = view.findViewById(R.id.passwordIcon);
		nameIcon = view.findViewById(R.id.nameIcon);
		clubcodeIcon = view.findViewById(R.id.clubcodeIcon);

		// Tapping the empty background removes focus from the keyboard: it hides the soft input
		// for the focused view, if there is one, and asks the window to keep it hidden.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BT_debugger.showIt(fragmentName + ": background tapped");
				View view = getActivity().getCurrentFocus();
	            if (view != null) {  
	                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	            
	        	}
	        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});//end setOnClickListener
               
		//set as needed
		if(showRegistrationButton.equalsIgnoreCase("1")){
			showRegistration = true;
		}
             	
		if(showForgotPasswordButton.equalsIgnoreCase("1")){
			showForgotPasswordButtonBoolean = true;
		}
             	
		//hint text values
               
		usernameField.setHint(userNamePlaceholder);
		passwordField.setHint(passwordPlaceholder);
		// The name hint is fixed text and has no configuration key.
		nameField.setHint("Name");
		clubcodeField.setHint(clubcodePlaceholder);
		clubcodeField1.setHint(clubcodePlaceholder1);
		clubcodeField2.setHint(clubcodePlaceholder2);
		
		//image values
               
		nameIcon.setImageDrawable(getImage(usernameImage));
		userNameIcon.setImageDrawable(getImage(usernameImage));
		passwordIcon.setImageDrawable(getImage(passwordImage));
		clubcodeIcon.setImageDrawable(getImage(clubcodeImage));
		
		//colors
              
		nameContainer.setBackgroundColor(BT_color.getColorFromHexString(textFieldBackgroundColor));
		usernameContainer.setBackgroundColor(BT_color.getColorFromHexString(textFieldBackgroundColor));
		passwordContainer.setBackgroundColor(BT_color.getColorFromHexString(textFieldBackgroundColor));
		clubcodeContainer.setBackgroundColor(BT_color.getColorFromHexString(textFieldBackgroundColor));
		clubcodeContainer1.setBackgroundColor(BT_color.getColorFromHexString(textFieldBackgroundColor));
		clubcodeContainer2.setBackgroundColor(BT_color.getColorFromHexString(textFieldBackgroundColor));
              
		registerButton.setBackgroundColor(BT_color.getColorFromHexString(buttonBackgroundColor));
		registerButton1.setBackgroundColor(BT_color.getColorFromHexString(buttonBackgroundColor));
		forgotpasswordButton.setBackgroundColor(BT_color.getColorFromHexString(buttonBackgroundColor));
		loginButton.setBackgroundColor(BT_color.getColorFromHexString(buttonBackgroundColor));
		continueToAppButton.setBackgroundColor(BT_color.getColorFromHexString(buttonBackgroundColor));
	
                                             
		//transparency
             
		nameContainer.setAlpha(Float.parseFloat(textFieldTransparency));
		usernameContainer.setAlpha(Float.parseFloat(textFieldTransparency));
		passwordContainer.setAlpha(Float.parseFloat(textFieldTransparency));
		clubcodeContainer.setAlpha(Float.parseFloat(textFieldTransparency));
		clubcodeContainer1.setAlpha(Float.parseFloat(textFieldTransparency));
		clubcodeContainer2.setAlpha(Float.parseFloat(textFieldTransparency));
		
		registerButton.setAlpha(Float.parseFloat(textFieldTransparency));
		registerButton1.setAlpha(Float.parseFloat(textFieldTransparency));
		forgotpasswordButton.setAlpha(Float.parseFloat(textFieldTransparency));
		loginButton.setAlpha(Float.parseFloat(textFieldTransparency));
		continueToAppButton.setAlpha(Float.parseFloat(textFieldTransparency));
	
                                             
		//text colors
               
		nameField.setTextColor(BT_color.getColorFromHexString(textColor));
		usernameField.setTextColor(BT_color.getColorFromHexString(textColor));
		passwordField.setTextColor(BT_color.getColorFromHexString(textColor));
		clubcodeField.setTextColor(BT_color.getColorFromHexString(textColor));
		clubcodeField1.setTextColor(BT_color.getColorFromHexString(textColor));
		clubcodeField2.setTextColor(BT_color.getColorFromHexString(textColor));
		  
		registerButton.setTextColor(BT_color.getColorFromHexString(textColor));
		registerButton1.setTextColor(BT_color.getColorFromHexString(textColor));
		forgotpasswordButton.setTextColor(BT_color.getColorFromHexString(textColor));
		loginButton.setTextColor(BT_color.getColorFromHexString(textColor));
		continueToAppButton.setTextColor(BT_color.getColorFromHexString(textColor));
              
		nameField.setHintTextColor(BT_color.getColorFromHexString(textColor)); 
		usernameField.setHintTextColor(BT_color.getColorFromHexString(textColor));
		passwordField.setHintTextColor(BT_color.getColorFromHexString(textColor));
		clubcodeField.setHintTextColor(BT_color.getColorFromHexString(textColor));
		clubcodeField1.setHintTextColor(BT_color.getColorFromHexString(textColor));
		clubcodeField2.setHintTextColor(BT_color.getColorFromHexString(textColor));
              		
		//button listeners
               
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isLoggedIn == true){
					logOut();
				}else{
					logIn();
				}//end if
			}
		});//end setOnClickListener
        
		// In the reset second phase this button carries the reset label, so taps go to
		// resetButtonTapped. Otherwise it drives the two-tap registration flow.
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(secondPhase == true && isForgettingPassword == true){
					//show the forgot password view flow for second phase
					resetButtonTapped();
				}else{
					//default to register step 1
					registerButtonTapped();
				}
			}
		});//end setOnClickListener
        
		// Has the same routing as registerButton; updateDisplay keeps it GONE in every form it
		// builds.
		registerButton1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(secondPhase == true && isForgettingPassword == true){
						//show the forgot password view flow for the 2nd phase
						resetButtonTapped();
					}else{
						//default to register
						registerButtonTapped();
					}
				}
			});//end setOnClickListener
        
		forgotpasswordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				forgotpasswordTapped();
			}
		});//end setOnClickListener
			
		logoImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logoImageTapped();
			}
		});//end setOnClickListener
             
		//if user is logged in they can continue into the 
		//app if they reach here.

		continueToAppButton.setOnClickListener(new View.OnClickListener() {
			// Reachable only from the logged-in view, which is the only form in updateDisplay that
			// makes this button visible.
			public void onClick(View v) {
				loadNextScreen();
			}
		});//end setOnClickListener
         
		didCreate = true;

		return view;
	}//end onCreateView
	
	
	@Override 
	public void onResume() {
	    // updateDisplay runs first so that the form already matches the flags while it is still
	    // off screen.
	    super.onResume();     
		updateDisplay();
		
		//now animate views off-screen and back in place.
		moveViewsOffScreen(0.0);
		// Moving off screen with a zero duration is a jump, and it records offset from the
		// layout's own margin. The slide back then uses a fixed 1.5 seconds, not the configured
		// animationDuration.
		animateViewsIntoPlace(1.5);
	}//end onResume

	@Override 
	public void onDestroy() {
		super.onDestroy();
	    //make sure the thread's result is not handled -- without waiting for it.
	    //this prevents problems if the fragment is called or swiped away 
	    //when the loading of the data process is still going on
		if(downloadScreenDataWorker != null){
            // setThreadRunning is synchronized on the worker, the same lock the worker holds while
            // it checks the flag, so the worker either sees false and sends nothing or has already
            // sent its message.
            downloadScreenDataWorker.setThreadRunning(false);
            // Removing pending messages also drops a result the worker queued just before the flag
            // was cleared, so parseScreenData never runs on a destroyed fragment.
            downloadScreenDataHandler.removeCallbacksAndMessages(null);
        }//end if
	}//end onDestroy
	
	/**
	 * Chooses the screen to open on a logo tap in this order: an item id, then a nickname, then an
	 * inline logoLoadScreenObject. When all are missing it shows an alert.
	 */
	public void logoImageTapped(){ 	//can override in a 'derived' class
			
		BT_debugger.showIt(fragmentName + ": logoImageTapped");
		
		//check to see if the logoScreenToLoadItemId and logoScreenToLoadNickname values are blank
		String logoScreenToLoadItemId = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "logoScreenToLoadItemId", "");
		String logoScreenToLoadNickname = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "logoScreenToLoadNickname", "");
		
		// An id of "none" ends the tap silently, with no alert, which sets it apart from an
		// unconfigured logo.
		if(logoScreenToLoadItemId.equalsIgnoreCase("none")){
			return;
		}
			
		//other logic
		BT_item nextScreen = null;
		
		//we have a item id or nickname  value. we need to find a id to load, then launch it
		if(logoScreenToLoadItemId.length() > 1 && logoScreenToLoadItemId.equalsIgnoreCase("none") != true){
			//load the item here by id. Loads any screen without the need to create an object.
			BT_debugger.showIt(fragmentName + ":handleItemTap loads screen with itemId: \"" + logoScreenToLoadItemId + "\"");
			// A value must be longer than one character to count. For example, an id of "7" is
			// ignored and the nickname is tried instead.
			nextScreen = evvimex_appDelegate.rootApp.getScreenDataByItemId(logoScreenToLoadItemId);
		}else if(logoScreenToLoadNickname.length() > 1){
			//load it here by nickname. loads any screen without the need to create an object. 
			BT_debugger.showIt(fragmentName + ":handleItemTap loads screen with nickname: \"" + logoScreenToLoadNickname + "\"");
			nextScreen = evvimex_appDelegate.rootApp.getScreenDataByItemNickname(logoScreenToLoadNickname);
		}else{
			//do we have createscreen object with a custom screen object to load?
			try{
				// The inline object builds a new BT_item from whichever of itemId, itemNickname
				// and itemType it contains; absent keys are left unset on the item.
				JSONObject btnData = screenData.getJsonObject();
				if(btnData.has("logoLoadScreenObject") == true){
					BT_debugger.showIt(fragmentName + ":handleItemTap button loads screen object configured with JSON object.");
					JSONObject obj = btnData.getJSONObject("logoLoadScreenObject");
					nextScreen = new BT_item();
		        	if(obj.has("itemId") == true){
		        		nextScreen.setItemId(obj.getString("itemId"));
		        	}
		        	if(obj.has("itemNickname") == true){
		        		nextScreen.setItemNickname(obj.getString("itemNickname"));
		        	}
		        	if(obj.has("itemType") == true){
		        		nextScreen.setItemType(obj.getString("itemType"));
		        	}
		        	if(btnData.has("logoLoadScreenObject") == true){
		        		nextScreen.setJsonObject(obj);
		        	}
				}
			}catch(Exception ex){
				// A JSON error here only logs. If it happened before the item was created,
				// nextScreen stays null and the alert below follows.
				BT_debugger.showIt(fragmentName + ":handleItemTap EXCEPTION reading screen-object for item: " + ex.toString());
			}//end try
		}//end if
		
		//load the next screen if need be. 
		if(nextScreen != null){
			// Passes this screen as the parent so the framework can navigate from it.
			loadScreenObject(screenData, nextScreen);
		}else{
			BT_debugger.showIt(fragmentName + ":handleItemTap ERROR. No screen is connected to this item?");
			showAlert(evvimex_appDelegate.getApplication().getString(R.string.errorTitle), evvimex_appDelegate.getApplication().getString(R.string.errorNoScreenConnected));
		}//end if
		
	}//end logoImageTapped

	/**
	 * Returns false as soon as any character falls outside ASCII letters and digits. "ab1" passes
	 * and "a b" and "né" fail, while an empty string passes, so blank checks must come separately.
	 */
	public boolean stringIsAlphanumeric(String str){
		   return !Pattern.compile("[^a-zA-Z0-9]").matcher(str).find();
	}
	
	///registration button tapped   
	public void registerButtonTapped(){
		// The first tap only switches to the registration form. The second tap, made with
		// isRegistering true, validates the fields and posts an ADDUSER request.
		BT_debugger.showIt(fragmentName + ": registerButonTapped");
				   
		String name = null;
		String email = null;
		String password = null;
		String clubcode = null;
		String clubcode1 = null;
		String clubcode2 = null;
					   
		// All three flags are cleared before validation, so if validation fails updateDisplay
		// matches no form, keeps the current visibility and only empties the fields.
		if(isRegistering == true){
				isRegistering = false;
				isForgettingPassword = false;
				isLoggingIn = false;
		
				name = nameField.getText().toString();
				email = usernameField.getText().toString();
				password = passwordField.getText().toString();
				clubcode = clubcodeField.getText().toString();
				clubcode1 = clubcodeField1.getText().toString();
				clubcode2 = clubcodeField2.getText().toString();
				 
				BT_debugger.showIt(fragmentName + ": clubcode = [hidden]");
				
				// The email is not checked for letters and digits here; it is checked only for
				// being blank.
				boolean nameNotAlphanumeric = ! stringIsAlphanumeric(name);
				boolean passwordNotAlphanumeric = ! stringIsAlphanumeric(password);
				boolean clubcodeNotAlphanumeric = ! stringIsAlphanumeric(clubcode);
			  						  
				boolean dataNotAlphanumeric = false; 
						    
				// With "0" the club code takes no part. For example, a name "Ann" with password
				// "x1" passes, while the same input with club code "a-b" fails only when the club
				// code is visible.
				if(clubcodeVisibleDuringRegistration.equalsIgnoreCase("0")){
					dataNotAlphanumeric = !((!nameNotAlphanumeric) && (!passwordNotAlphanumeric));
				}else{
					dataNotAlphanumeric = !((!nameNotAlphanumeric) && (!passwordNotAlphanumeric) && (!clubcodeNotAlphanumeric));
				} 
						   
				if(dataNotAlphanumeric == true){
			  	  showAlert("Error", "Invalid data for registering entered -- data not alphanumeric");
			  	  BT_debugger.showIt(fragmentName + ": name or password or club code not alphanumeric:" + name);
			  	  animateViewsInAndOut();
			  	  return;
				}//end if
							  
				//check for blank values and alert if need be. 
				boolean nameEmpty = false;
				boolean emailEmpty = false;
				boolean passwordEmpty = false;
				boolean clubcodeEmpty = false;
		
				// Blank checks follow the character checks because an empty field passes
				// stringIsAlphanumeric.
				if(name.length() < 1){
					nameEmpty = true;
				}
			
				if(email.length() < 1){
					emailEmpty = true;
				}
			
				if(password.length() < 1){
					passwordEmpty = true;
				}
				
				if(clubcode.length() < 1){
					clubcodeEmpty = true;
				}
			
				boolean dataEmpty = false;
				
				if(clubcodeVisibleDuringRegistration.equalsIgnoreCase("0")){
					dataEmpty = (nameEmpty == true  ||  emailEmpty == true  || passwordEmpty == true); 
				}else{
					dataEmpty = (nameEmpty == true  ||  emailEmpty == true  || passwordEmpty == true || clubcodeEmpty == true); 
				}
				
				if(dataEmpty == true){
					showAlert("Error", "No data for registering entered");
					BT_debugger.showIt(fragmentName + ": No data entered -- blank data");
					animateViewsInAndOut();
					return;
				}//end if
		
			    // The server receives each confirm field as a copy of the same value, so no second
			    // entry is compared on the device. The app id is appended without encoding.
			    String encodedString = "newUserDisplayName=" + BT_strings.getURLEncodedString(name)
				  		+ "&newUserEmailAddress=" + BT_strings.getURLEncodedString(email)
				  		+ "&newUserEmailAddressConfirm=" + BT_strings.getURLEncodedString(email)
				  		+ "&newUserPassword=" + BT_strings.getURLEncodedString(password)
				  		+ "&newUserPasswordConfirm=" + BT_strings.getURLEncodedString(password)
				  		+ "&newUserClubcode=" + BT_strings.getURLEncodedString(clubcode)
				  		+ "&command=ADDUSER"
				  		+ "&appGuid=" + evvimex_appDelegate.rootApp.getBuzztouchAppId();
			  
			  	  //get the URL for registering
			  	  String urlString = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "registerURL", "");
					
			  	  BT_debugger.showIt(fragmentName + ": posting registerURL data to URL:" + urlString);
			  	  // An empty registerURL posts nothing and gives the "no registration script"
			  	  // alert.
			  	  if(urlString.length() > 0){
			  		//do basic locked down post here
			  		String response = performPost(encodedString, urlString);
			
				  	//parse the results and allow login if need be. 			  
				  	try {
				  		// performPost returns exception text when the connection fails, which is
				  		// not JSON, so that case ends in the JSONException branch with the generic
				  		// alert.
				  		JSONObject jsonObj = new JSONObject(response);
						String result = BT_strings.getJsonPropertyValue(jsonObj, "result", "");
						String message = BT_strings.getJsonPropertyValue(jsonObj, "reason", "");
							
						// Registration replies use "failure"/"success" with a reason, whereas the
						// reset and forgot-password replies use "failed"/"valid".
						if(result.equalsIgnoreCase("failure")){
							
								if(message.equalsIgnoreCase("invalidName")){
									showAlert("Error", "Invalid name specified");
								}else if(message.equalsIgnoreCase("invalidEmail")){
									showAlert("Error", "Invalid email specified");
								}else if(message.equalsIgnoreCase("invalidPassword")){
									showAlert("Error", "Invalid password specified");
								}else if(message.equalsIgnoreCase("invalidClubcode")){
										showAlert("Error", "Invalid club code specified");
								}else if(message.equalsIgnoreCase("duplicateName")){
									showAlert("Error", "Someone with your name has already registered");
								}else if(message.equalsIgnoreCase("duplicateEmail")){
									showAlert("Error", "Someone with your email has already registered");
								}else{
									showAlert("Unknown error", message);
								}
							
						}else if(result.equalsIgnoreCase("success")){
							showAlert("Success", "You successfully registered!");
							// Success returns to the login form through logOut, which also clears
							// any stored user so the new account has to log in.
							logOut();
						}else{
							showAlert("Error", "An unknown error has occurred (register)");
						}//end if
						
						animateViewsInAndOut();
				
					} catch (JSONException e) {
						e.printStackTrace();
						showAlert("Error", "An unknown issue has occurred.");
						animateViewsInAndOut();
					}//end try
			  	  }else{
			  		  showAlert("Error", "No registration script is connected to this app!");
			  		  animateViewsInAndOut();
			  	  }//end if
			}else{
				//move to the registration fields here. 
				isRegistering = true;
				// First tap: only isRegistering and isLoggingIn change, and the animation swaps in
				// the registration form.
				isLoggingIn = false;
				animateViewsInAndOut();
			}//end if
		}//end register button tapped
	 
	///reset button tapped
	
	public void resetButtonTapped(){
		
		// Runs only in the second phase of a forgotten password. It checks the new password
		// against its repeat and, when the club code is visible, also checks the new club code
		// against its repeat, before posting a RESETUSER request.
		BT_debugger.showIt(fragmentName + ": resetButtonTapped");
		String name = null;
		String email = null;
		String password = null;
		String clubcode = null;
		String clubcode1 = null;
		String clubcode2 = null;
		String encodedString = null;
		String urlString = null;
		
		// The register buttons call this only when isForgettingPassword is already true, so the
		// else branch at the end is reached only through other callers.
		if(isForgettingPassword == true)
		{
			// With "0" the form shows just the password field and clubcodeField, whose hint
			// updateDisplay sets to "Repeat new password".
			if(clubcodeVisibleDuringForgotPassword.equalsIgnoreCase("0"))
			{
				isForgettingPassword = false;
				isLoggingIn = false;
				
				// In this form clubcodeField holds the repeated new password, not a club code.
				password = passwordField.getText().toString();
				clubcode = clubcodeField.getText().toString();
				
				BT_debugger.showIt(fragmentName + ": resetButtonTapped password = [hidden]");
				BT_debugger.showIt(fragmentName + ": resetButtonTapped clubcode = [hidden]");
				
				if(!stringIsAlphanumeric(password) || !(stringIsAlphanumeric(clubcode) )){
			  	  showAlert("Error", "Invalid data for registering entered -- data not alphanumeric");
			  	  BT_debugger.showIt(fragmentName + ": resetButtonTapped name or password or club code not alphanumeric");
			  	  // Clearing secondPhase on bad characters sends the user back to the email-entry
			  	  // form instead of the new-password form.
			  	  secondPhase = false;
			  	  isForgettingPassword = true;
			  	  isLoggingIn = false;
			  	  animateViewsInAndOut();
			  	  return;
				}//end if
				
				// Blank entries keep secondPhase, so the new-password form returns with empty
				// fields.
				if(password.length() < 1 || clubcode.length() < 1 ){
				showAlert("Error", "No data for registering entered");
				BT_debugger.showIt(fragmentName + ": resetButtonTapped No data entered -- blank data");
			  	isForgettingPassword = true;
			  	isLoggingIn = false;
				animateViewsInAndOut();
				return;
				}//end if
			
				// The repeat check runs last, so a mismatch is reported only when both entries are
				// non-empty and contain only letters and digits.
				if(!password.contentEquals(clubcode)){
					showAlert("Error", "The passwords are not the same");
					BT_debugger.showIt(fragmentName + ": resetButtonTapped The passwords are not the same");
					passwordField.setHint("Repeat new password");
					clubcodeField.setHint("Repeat new password");
					clubcodeField1.setHint(clubcodePlaceholder1);
					clubcodeField2.setHint(clubcodePlaceholder2);
					
					isForgettingPassword = true;
					isLoggingIn = false;
					animateViewsInAndOut();
					return;
				}//end if
					
				// This request carries only the new password, the command and the app id; it names
				// no user and no club code.
				encodedString = "newUserPassword=" + BT_strings.getURLEncodedString(password)
							+ "&command=RESETUSER"
							+ "&appGuid=" + evvimex_appDelegate.rootApp.getBuzztouchAppId();
				
				//get the URL for resetting
				urlString = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "resetPasswordURLWithouClubcode", "");
					
				// The key is read as "resetPasswordURLWithouClubcode", spelled that way, so the
				// configuration must use that exact name.
				BT_debugger.showIt(fragmentName + ": resetPasswordURLWithoutClubcode = " + urlString);
					
				BT_debugger.showIt(fragmentName + ": posting data to URL:\n" + urlString);
				if(urlString.length() > 0){
					//do basic locked down post here
				String response = performPost(encodedString, urlString);
			  
				//parse the results and allow login if need be. 
				BT_debugger.showIt(fragmentName + ": resetButtonTapped response:" + response);
				try {
					JSONObject jsonObj = new JSONObject(response);
					String result = BT_strings.getJsonPropertyValue(jsonObj, "result", "");
					BT_debugger.showIt(fragmentName + ": resetButtonTapped result:" + result);
					
					// "valid" resets the flags to the login form, while "failed" or an unknown
					// result leaves all flags false, so updateDisplay keeps the current layout and
					// empties the fields.
					if(result.equalsIgnoreCase("failed"))
					{
						showAlert("Failure", "Your password was not reset, try again");
					}
					
					else if(result.equalsIgnoreCase("valid")){
						showAlert("Success", "You have successfully reset your password!");
						isLoggingIn = true;
						isRegistering = false;
						isLoggedIn = false;
						isForgettingPassword = false;
			  	  	}else{
			  	  		showAlert("Error", "An unknown error has occurred (reset)");
			  	  	}//end if
					
					animateViewsInAndOut();
			
				} catch (JSONException e) {
					e.printStackTrace();
					showAlert("Error", "An unknown issue has occurred.");
					animateViewsInAndOut();
				}//end try
			  	  }else{
			  		  showAlert("Error", "No registration script is connected to this app!");
			  		  animateViewsInAndOut();
			  }//end if
			}
			else //clubcodeVisibleDuringForgotPassword = "1"
			{
				// With the club code visible the form has four inputs: the new password, its
				// repeat in clubcodeField, and the new club code twice in clubcodeField1 and
				// clubcodeField2.
				isForgettingPassword = false;
				isLoggingIn = false;
					 
				name = nameField.getText().toString();
				// usernameField is hidden and already cleared by now, so the email comes from the
				// value saved in forgotpasswordTapped.
				email = emailGlobal;
				
				password = passwordField.getText().toString();
				clubcode = clubcodeField.getText().toString();
				clubcode1 = clubcodeField1.getText().toString();
				clubcode2 = clubcodeField2.getText().toString();
				 
				BT_debugger.showIt(fragmentName + ": resetButtonTapped name = " + name );
				BT_debugger.showIt(fragmentName + ": resetButtonTapped email = " + email );
				 
				BT_debugger.showIt(fragmentName + ": resetButtonTapped password = [hidden]");
				BT_debugger.showIt(fragmentName + ": resetButtonTapped clubcode = [hidden]");
				
				// The name is read but not checked here. Only the password and the three club-code
				// fields must contain letters and digits only.
				if(!stringIsAlphanumeric(password) || !(stringIsAlphanumeric(clubcode) && stringIsAlphanumeric(clubcode1) && stringIsAlphanumeric(clubcode2))){
			  	  showAlert("Error", "Invalid data for registering entered -- data not alphanumeric");
			  	  BT_debugger.showIt(fragmentName + ": resetButtonTapped name or password or club code not alphanumeric:" + name);
			  	  secondPhase = false;
			  	  isForgettingPassword = true;
			  	  isLoggingIn = false;
			  	  animateViewsInAndOut();
			  	  return;
				}//end if
				
				if(password.length() < 1 || clubcode.length() < 1 || clubcode1.length() < 1 || clubcode2.length() < 1 ){
				showAlert("Error", "No data for registering entered");
				BT_debugger.showIt(fragmentName + ": resetButtonTapped No data entered -- blank data");
			  	isForgettingPassword = true;
			  	isLoggingIn = false;
				animateViewsInAndOut();
				return;
				}//end if
			
				if(!password.contentEquals(clubcode)){
					showAlert("Error", "The passwords are not the same");
					BT_debugger.showIt(fragmentName + ": resetButtonTapped The passwords are not the same");
					passwordField.setHint("Repeat new password");
					clubcodeField.setHint("Repeat new password");
					clubcodeField1.setHint(clubcodePlaceholder1);
					clubcodeField2.setHint(clubcodePlaceholder2);
					
					isForgettingPassword = true;
					isLoggingIn = false;
					animateViewsInAndOut();
					return;
				}//end if
				
				// This runs after the password check, so with both pairs wrong only the password
				// mismatch is reported.
				if(!clubcode1.contentEquals(clubcode2)){
					showAlert("Error", "The club codes are not the same");
					BT_debugger.showIt(fragmentName + ": resetButtonTapped The club codes are not the same");
					passwordField.setHint("Enter new password");
					clubcodeField.setHint("Repeat new password");
					clubcodeField1.setHint("Enter new club code");
					clubcodeField2.setHint("Repeat new club code");
					
					isForgettingPassword = true;
					isLoggingIn = false;
					animateViewsInAndOut();
					return;
				}//end if
				 // The new club code sent is clubcode1, which the previous check made equal to
				 // clubcode2.
				 encodedString = "newUserDisplayName=" + BT_strings.getURLEncodedString(name)	
						
					  		+ "&newUserEmailAddress=" + BT_strings.getURLEncodedString(emailGlobal)
					  		+ "&newUserEmailAddressConfirm=" + BT_strings.getURLEncodedString(emailGlobal)
					  		+ "&newUserPassword=" + BT_strings.getURLEncodedString(password)
					  		+ "&newUserPasswordConfirm=" + BT_strings.getURLEncodedString(password)
					  		+ "&newUserClubcode=" + BT_strings.getURLEncodedString(clubcode1)
					  		+ "&command=RESETUSER"
					  		+ "&appGuid=" + evvimex_appDelegate.rootApp.getBuzztouchAppId();
					
			  	 //get the URL for resetting
			  	  urlString = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "resetPasswordURL", "");
					
			  	  BT_debugger.showIt(fragmentName + ": resetPasswordURL = " + urlString);
				
					BT_debugger.showIt(fragmentName + ": posting data to URL:\n" + urlString);
					if(urlString.length() > 0){
						//do basic locked down post here
				  	  String response = performPost(encodedString, urlString);
			  	  //parse the results and allow login if need be. 
			  	  BT_debugger.showIt(fragmentName + ": resetButtonTapped response:" + response);
			  	  try {
						JSONObject jsonObj = new JSONObject(response);
						String result = BT_strings.getJsonPropertyValue(jsonObj, "result", "");
						BT_debugger.showIt(fragmentName + ": resetButtonTapped result:" + result);
						
						if(result.equalsIgnoreCase("failed"))
						{
							showAlert("Failure", "Your password was not reset, try again");
						}
						
						else if(result.equalsIgnoreCase("valid")){
							showAlert("Success", "You have successfully reset your password and club code!");
							isLoggingIn = true;
							isRegistering = false;
							isLoggedIn = false;
							isForgettingPassword = false;
						}else{
							showAlert("Error", "An unknown error has occurred (reset)");
						}//end if
						
						animateViewsInAndOut();
				
					} catch (JSONException e) {
						e.printStackTrace();
						showAlert("Error", "An unknown issue has occurred.");
						animateViewsInAndOut();
					}//end try
			  	  }else{
			  		  showAlert("Error", "No registration script is connected to this app!");
			  		  animateViewsInAndOut();
			  	  }//end if
		
			}//end if
		}else{
			// Entering from any other state just switches to the email-entry form for a reset.
			isForgettingPassword = true;
			isLoggingIn = false;
			animateViewsInAndOut();
		}//end if
	 
	}//end reset button tapped

	///forgot password tapped
	
	public void forgotpasswordTapped(){
		// Is a two-state handler. From the login form it switches to the email-entry form; from
		// that form it posts the reset request and, on "valid", moves to the second phase.
		BT_debugger.showIt(fragmentName + ": forgotpasswordTapped");
		
		// The email is saved before any animation runs, because updateDisplay clears usernameField
		// and the later reset step still needs it.
		emailGlobal = usernameField.getText().toString();
		
		BT_debugger.showIt(fragmentName + ": forgotpasswordTapped email = " + emailGlobal);
		
		secondPhase = false;
		
		
		// The flags are cleared right after the animation is scheduled. updateDisplay runs only
		// after the delay, by which time the reply below has set the flags it will read.
		if(isForgettingPassword == true){
			animateViewsInAndOut();
			
			isForgettingPassword = false;
			isLoggingIn = false;
			
			String email = usernameField.getText().toString();
			
			
			if(email.length() < 6){
				showAlert("Error", "No email address for resetting password entered");
				BT_debugger.showIt(fragmentName + ":  No email address for resetting password entered -- blank data");
				animateViewsInAndOut();
				return;
			}//end if
				
			// days is sent as configured and is not URL-encoded; only the email is encoded.
			String encodedString = "logInId=" + BT_strings.getURLEncodedString(email)
					+ "&days=" + daysForVerification   //the param is days as an INTEGER
					+ "&appGuid=" + evvimex_appDelegate.rootApp.getBuzztouchAppId();
			
			//get the URL for finish registration from portal
			String urlString = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "forgotPasswordURL", "");
			// finishRegistrationURL is read here only to be logged; the request goes to
			// forgotPasswordURL.
			String finishURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "finishRegistrationURL", "");
			BT_debugger.showIt(fragmentName + ":\n forgotpasswordTapped finishRegistrationURL: " + finishURL);
			
			
			if(urlString.length() > 0){
				//do basic locked down post here
				String response = performPost(encodedString, urlString);

				//parse the results and allow login if need be. 
				BT_debugger.showIt(fragmentName + ": forgotpasswordTapped response:\n" + response);
				try {
					JSONObject jsonObj = new JSONObject(response);
					BT_debugger.showIt(fragmentName + ": forgotpasswordTapped jsonResponse:\n" + jsonObj);
					String result = BT_strings.getJsonPropertyValue(jsonObj, "result", "");
					BT_debugger.showIt(fragmentName + ": forgotpasswordTapped result = " + result);
					
					if(result.equalsIgnoreCase("failed")){
						showAlert("Error", "Invalid email address specified");
					}else if(result.equalsIgnoreCase("valid")){
						showAlert("Success", "Request to reset your password sent to the email address you entered.\nPlease click on the link in that message to reset password.\nAfter the click, come back here to enter the new password.");
						
						// Setting secondPhase with isForgettingPassword makes the next
						// updateDisplay show the new-password form and routes the register buttons
						// to resetButtonTapped.
						secondPhase = true;
						isForgettingPassword = true;
						isLoggingIn = false;
						animateViewsInAndOut();
					}else{
						showAlert("Error", "An unknown error has occurred (forgot password)");
					}//end if
					animateViewsInAndOut();
				} catch (JSONException e) {
					e.printStackTrace();
					showAlert("Error", "An unknown issue has occurred.");
					animateViewsInAndOut();
				}//end try
			}else{
				showAlert("Error", "No registration script is connected to this app!");
				animateViewsInAndOut();
			}//end if
			}else{
				// From any other state the tap only opens the email-entry form; nothing is posted.
				isForgettingPassword = true;
				isLoggingIn = false;
				animateViewsInAndOut();
		}//end if
	}//end forgot password
	
	/**
	 * Resolves an image name to a Drawable. URLs go through the cache, keyed by a file name
	 * derived from the URL, and other names are tried in the cache before being loaded by name.
	 */
	public Drawable getImage(String imageName){
		Drawable img = null;
	
		// The first four characters decide the route, so a name shorter than four characters
		// throws StringIndexOutOfBoundsException.
		String prefix = imageName.substring(0,4);
		BT_debugger.showIt(fragmentName + ": pathBeginning = "  + prefix);
		
		if(prefix.equalsIgnoreCase("http")){
			
			String fileName = BT_strings.getSaveAsFileNameFromURL(imageName);
			// The cache is checked first, so a URL image is fetched only once and later calls read
			// the saved copy.
			if(BT_fileManager.doesCachedFileExist(fileName) == true){
				img = BT_fileManager.getDrawableFromCache(fileName);
			}else{
				// The download blocks the calling thread until it finishes. The result is wrapped
				// and also written to the cache under the derived name.
				Bitmap imgBitmap = downloadImageFromURL(imageName);
				img = new BitmapDrawable(getResources(), imgBitmap);
				BT_fileManager.saveImageToCache(imgBitmap, fileName);
			}//end if
		}else{
			//use whats defined in the frarmework in the xml file
			
			if(BT_fileManager.doesCachedFileExist(imageName) == true){
				// A bundled name can be overridden by a cached file with the same name.
				img = BT_fileManager.getDrawableFromCache(imageName);
			}else{
				img = BT_fileManager.getDrawableByName(imageName);
			}//end if
		}//end if
		return img;
	}//end getImage
	
	////-----download image from URL
	 private Bitmap imgresponse = null;
	
	 /**
	  * Fetches and decodes a bitmap on a new thread, waits for it with join, and returns it
	  * through the imgresponse field, so the caller receives the image synchronously.
	  */
	 public Bitmap downloadImageFromURL(final String theURL){
	     Thread thread = new Thread(new Runnable() {
	     public void run() {
	    	 BT_debugger.showIt(fragmentName + ": getImageFromURL: " + theURL);
			      try {
			          imgresponse = BitmapFactory.decodeStream((InputStream)new URL(theURL).getContent());
			      } catch (Exception e) {
			         BT_debugger.showIt(fragmentName + ": An exception occurred trying to get an image from a URL: " + e.toString());
				  }//end try
	     	}//end run
		});//end thread object
		      
		 //call the thread and WAIT for the thread to finish before moving on.
		 thread.start();
		 try {
			 // join makes the method wait for the download. If the wait is interrupted, the stack
			 // trace is printed and whatever imgresponse holds is returned.
			 thread.join();
		 } catch (InterruptedException e) {
			 e.printStackTrace();
		 }//end try
		      
		 return imgresponse;
	 }//end downloadImageFromURL
	 
	///views off screen
	
	public void moveViewsOffScreen(double timeInSeconds){
		// Slides subContainer far enough up to leave the screen by animating its top margin, after
		// saving the current margin as the point to return to.
		BT_debugger.showIt(fragmentName + ": moveViewsOffScreen");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)subContainer.getLayoutParams();
	    //record the current offset for the subContainer.
	    offset = params.topMargin;
	    int subContainerHeight = params.height;
	    int measuredHeight = subContainer.getMeasuredHeight();
	    // For example, a top margin of 40, a layout height of 600 and a measured height of 600
	    // give -(40 + 600 + 100 + 600) = -1340.
	    int offscreenMargin = (offset + subContainerHeight + 100 + measuredHeight) * -1;
	    
	    BT_debugger.showIt(fragmentName + ": setting top margin to:" + offscreenMargin + " from " + subContainerHeight + " + " +  offset + " + 100 +" + measuredHeight);
	    
	    //now move the margin offscreen
	    ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, offscreenMargin);
	    // Each animation frame writes the margin into the shared layout params and requests a
	    // layout, because changing params alone does not move the view.
	    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	            params.topMargin = (Integer) animation.getAnimatedValue();
	            subContainer.requestLayout();
	        }
	    });
	    
	    // A duration of 0.0 seconds gives 0 ms, so the view jumps to the end value.
	    animator.setDuration((int)(timeInSeconds * 1000)); //milliseconds
	    animator.start();
	}//end moveViewsOffScreen

	///aimate into place
	
	public void animateViewsIntoPlace(double durationInSeconds){
		// Animates the top margin from wherever it is now back to offset, so it relies on
		// moveViewsOffScreen having run first.
		BT_debugger.showIt(fragmentName + ": animateViewsIntoPlace");
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)subContainer.getLayoutParams();
	    
	    //now move the margin into place
	    ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, offset);
	    // Works like the slide-out listener, writing each animated margin into the same params
	    // object and requesting layout.
	    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	    @Override
	    public void onAnimationUpdate(ValueAnimator animation) {
	            params.topMargin = (Integer) animation.getAnimatedValue();
	            subContainer.requestLayout();
	        }
	    });
	    animator.setDuration((int)(durationInSeconds * 1000)); //milliseconds
	    animator.start();
	}//end animateViewsIntoPlace

	///update display 
	
	 public void updateDisplay(){
	               
		// Builds the visible form from the flags, checked in this priority: logged in,
		// registering, forgetting a password (second phase or email entry), then logging in. When
		// none is set, only the field texts change.
		BT_debugger.showIt(fragmentName + ": updateDisplay");
	               
		// Every input is emptied on each redraw, so values a later step needs (such as the reset
		// email) must be copied out before the next animation.
		nameField.setText("");
		usernameField.setText("");
		passwordField.setText("");
		clubcodeField.setText("");
		clubcodeField1.setText("");
        clubcodeField2.setText("");
		
		// Logged in wins over all other flags; only the logout label and the continue button are
		// shown.
		if(isLoggedIn == true){
			//show log out
			BT_debugger.showIt(fragmentName + ": Showing logged in display");
			loginButton.setText("LOGOUT");
			loginButton.setVisibility(View.VISIBLE);
			continueToAppButton.setVisibility(View.VISIBLE);
			usernameContainer.setVisibility(View.INVISIBLE);
			passwordContainer.setVisibility(View.INVISIBLE);
			registerButton.setVisibility(View.GONE);
			registerButton1.setVisibility(View.GONE);
			forgotpasswordButton.setVisibility(View.GONE);
			nameContainer.setVisibility(View.GONE);
			clubcodeContainer.setVisibility(View.GONE);
			clubcodeContainer1.setVisibility(View.GONE);
			clubcodeContainer2.setVisibility(View.GONE);
		}else{
			// The registration form reuses usernameContainer for the email and shows
			// clubcodeContainer only when the registration visibility is not "0".
			if(isRegistering == true){
				isLoggingIn = false;
				isForgettingPassword = false;
				BT_debugger.showIt(fragmentName + ": show registration view");
				nameContainer.setVisibility(View.VISIBLE);
				usernameContainer.setVisibility(View.VISIBLE);
				passwordContainer.setVisibility(View.VISIBLE);
				continueToAppButton.setVisibility(View.GONE);
				registerButton.setVisibility(View.VISIBLE);
				registerButton1.setVisibility(View.GONE);
				forgotpasswordButton.setVisibility(View.GONE);
				loginButton.setVisibility(View.GONE);
					   
				if(clubcodeVisibleDuringRegistration.equalsIgnoreCase("0")){
					clubcodeContainer.setVisibility(View.GONE);
				}else{
					clubcodeContainer.setVisibility(View.VISIBLE);
				}//end if
					   
			}else if(isForgettingPassword == true){
				// isLoggingIn is cleared so that a later redraw cannot fall through to the login
				// form while a reset is in progress.
				isLoggingIn = false;
				// In the second phase clubcodeField is relabelled as the repeat of the new
				// password, and clubcodeField1 and clubcodeField2 become the pair for the new club
				// code.
				if(secondPhase == true){
					
					BT_debugger.showIt(fragmentName + ": show registration second phase");
					nameContainer.setVisibility(View.GONE);
					usernameContainer.setVisibility(View.GONE);
					passwordContainer.setVisibility(View.VISIBLE);
					continueToAppButton.setVisibility(View.GONE);
					registerButton.setVisibility(View.VISIBLE);
					registerButton1.setVisibility(View.GONE);
					forgotpasswordButton.setVisibility(View.INVISIBLE);
					loginButton.setVisibility(View.GONE);
					registerButton.setText("Reset password and club code");
					registerButton1.setText("Reset club code");
					// With "0" only the repeat-password field is shown; the club-code pair gets
					// its hints but stays GONE.
					if(clubcodeVisibleDuringForgotPassword.equalsIgnoreCase("0")){
						clubcodeContainer.setVisibility(View.VISIBLE);
						clubcodeField.setHint("Repeat new password");
						
						clubcodeContainer1.setVisibility(View.GONE);
						clubcodeField1.setHint("Enter new club code");
					
						clubcodeContainer2.setVisibility(View.GONE);
						clubcodeField2.setHint("Repeat new club code");
						
					}else{
						clubcodeContainer.setVisibility(View.VISIBLE);
						clubcodeField.setHint("Repeat new password");
						
						clubcodeContainer1.setVisibility(View.VISIBLE);
						clubcodeField1.setHint("Enter new club code");
					
						clubcodeContainer2.setVisibility(View.VISIBLE);
						clubcodeField2.setHint("Repeat new club code");
						
					}//end if
				}else{
					// The first phase shows only the email field and the forgot button, relabelled
					// so that its next tap sends the request.
					BT_debugger.showIt(fragmentName + ": show reset password view");	
					nameContainer.setVisibility(View.GONE);
					usernameContainer.setVisibility(View.VISIBLE);
					passwordContainer.setVisibility(View.GONE);
					continueToAppButton.setVisibility(View.GONE);
					registerButton.setVisibility(View.GONE);
					registerButton1.setVisibility(View.GONE);
					forgotpasswordButton.setText("Enter email address to reset password");
					forgotpasswordButton.setVisibility(View.VISIBLE);
					
					clubcodeContainer.setVisibility(View.GONE);
					clubcodeContainer1.setVisibility(View.GONE);
					clubcodeContainer2.setVisibility(View.GONE);
					loginButton.setVisibility(View.GONE);
					
				}//end if	   
			}else if(isLoggingIn == true){
				// Reached after logOut or a successful reset. It clears the other two modes so the
				// login form is the stable state.
				isForgettingPassword = false;
				isRegistering = false;
				loginButton.setText("LOGIN");
				   
				BT_debugger.showIt(fragmentName + ": showing login screen");
				   
				registerButton.setText("Register");
				forgotpasswordButton.setText("Forgot password?");
				forgotpasswordButton.setVisibility(View.VISIBLE);
			
				loginButton.setVisibility(View.VISIBLE);
				continueToAppButton.setVisibility(View.GONE);
				nameContainer.setVisibility(View.GONE);
               	usernameContainer.setVisibility(View.VISIBLE);     // show
               	passwordContainer.setVisibility(View.VISIBLE);  	// show
               	
               	
				// The hints are reset to fixed "Club code" text, not the configured placeholder,
				// undoing the relabelling done in the reset form.
				clubcodeField.setHint("Club code");
				clubcodeField1.setHint("Club code");
				clubcodeField2.setHint("Club code");
		
       		    
               	clubcodeContainer.setVisibility(View.GONE);
               	clubcodeContainer1.setVisibility(View.GONE);
               	clubcodeContainer2.setVisibility(View.GONE);
               
               	if(showRegistration == true){
               		registerButton.setVisibility(View.VISIBLE);
               		registerButton1.setVisibility(View.GONE);
               	}else{
               		registerButton.setVisibility(View.GONE);
               		registerButton1.setVisibility(View.GONE);
               	}//end if
                   
               	if(showRegistration == true){
               		BT_debugger.showIt(fragmentName + ": showRegistration true");
               	}else{
               		BT_debugger.showIt(fragmentName + ": showRegistration false");
               	}//end if
                          
               	// This overrides the VISIBLE set a few lines above, so the configured switch alone
               	// decides whether the button shows.
               	if(showForgotPasswordButtonBoolean == true){
               		forgotpasswordButton.setVisibility(View.VISIBLE);
               		BT_debugger.showIt(fragmentName + ": forgotpasswordButton true");
               	}else{
               		forgotpasswordButton.setVisibility(View.GONE);
               		BT_debugger.showIt(fragmentName + ": forgotpasswordButton false");
               	}//end if
               
               	// Only clubcodeContainer ever appears on the login form; the two extra club-code
               	// containers stay GONE.
               	if(clubcodeVisibleDuringLoggingIn.equalsIgnoreCase("0")){
               		clubcodeContainer.setVisibility(View.GONE);
               	}else{
               		clubcodeContainer.setVisibility(View.VISIBLE);
               	}//end if
			}//end if
		}//end if
	}//end updateDisplay

	///load next screen
	
	public void loadNextScreen(){
		// Resolves the screen behind the continue button using the same order as logoImageTapped,
		// but with loadScreenWithItemId, loadScreenWithNickname and loadScreenObject as the keys.
		BT_debugger.showIt(fragmentName + ": loadNextScreen");
		//check to see if the screenToLoadItemId and screenToLoadNickname values are blank
		String screenToLoadItemId = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "loadScreenWithItemId", "");
		String screenToLoadNickname = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "loadScreenWithNickname", "");
		
		// "none" ends the tap without an alert.
		if(screenToLoadItemId.equalsIgnoreCase("none")){
			return;
		}
			
		//other logic
		BT_item nextScreen = null;
			
		//we have a item id or nickname  value. we need to find a id to load, then launch it
		if(screenToLoadItemId.length() > 1 && screenToLoadItemId.equalsIgnoreCase("none") != true){
			//load the item here by id. Loads any screen without the need to create an object.
			BT_debugger.showIt(fragmentName + ":handleItemTap loads screen with itemId: \"" + screenToLoadItemId + "\"");
			// As with the logo, a one-character id is ignored and the nickname is tried.
			nextScreen = evvimex_appDelegate.rootApp.getScreenDataByItemId(screenToLoadItemId);
		}else if(screenToLoadNickname.length() > 1){
			//load it here by nickname. loads any screen without the need to create an object. 
			BT_debugger.showIt(fragmentName + ":handleItemTap loads screen with nickname: \"" + screenToLoadNickname + "\"");
			nextScreen = evvimex_appDelegate.rootApp.getScreenDataByItemNickname(screenToLoadNickname);
		}else{
			//do we have createscreen object with a custom screen object to load?
			try{
				// The inline object fills only the fields it contains on a new BT_item. An
				// exception while reading it is logged and may leave nextScreen null.
				JSONObject btnData = screenData.getJsonObject();
				if(btnData.has("loadScreenObject") == true){
					BT_debugger.showIt(fragmentName + ":handleItemTap button loads screen object configured with JSON object.");
					JSONObject obj = btnData.getJSONObject("loadScreenObject");
					nextScreen = new BT_item();
		        	if(obj.has("itemId") == true){
		        		nextScreen.setItemId(obj.getString("itemId"));
		        	}
		        	if(obj.has("itemNickname") == true){
		        		nextScreen.setItemNickname(obj.getString("itemNickname"));
		        	}
		        	if(obj.has("itemType") == true){
		        		nextScreen.setItemType(obj.getString("itemType"));
		        	}
		        	if(btnData.has("loadScreenObject") == true){
		        		nextScreen.setJsonObject(obj);
		        	}
				}
			}catch(Exception ex){
				BT_debugger.showIt(fragmentName + ":handleItemTap EXCEPTION reading screen-object for item: " + ex.toString());
			}//end try
		}//end if
	
		//load the next screen if need be. 
		if(nextScreen != null){
			loadScreenObject(screenData, nextScreen);
		}else{
			BT_debugger.showIt(fragmentName + ":handleItemTap ERROR. No screen is connected to this item?");
			showAlert(evvimex_appDelegate.getApplication().getString(R.string.errorTitle), evvimex_appDelegate.getApplication().getString(R.string.errorNoScreenConnected));
		}//end if
	}//end loadNextScreen
	
	////-----do basic post to url
	 
	 private String response = "";
	
	 /**
	  * Sends encodedData as an application/x-www-form-urlencoded POST on a new thread and waits
	  * for it. The reply, or an exception's text, comes back through the response field.
	  */
	 public String performPost(final String encodedData, final String theURL){
	     Thread thread = new Thread(new Runnable() {
	     public void run() {
	    	 BT_debugger.showIt(fragmentName + ": performPost ");
	    	 
	    	 HttpURLConnection conn = null;
	 		 DataOutputStream os = null;
	 		 
	 		 BufferedReader br = null;
	 		 
	 		 StringBuilder sb = new StringBuilder();
             String line;
	
	 		try {
	 		BT_debugger.showIt(fragmentName + ": posting to:" + theURL);
	 		BT_debugger.showIt(fragmentName + ": data length: " + encodedData.length());
	
	 		// Connect to the URL.
	 		conn = (HttpURLConnection) new URL(theURL).openConnection();	
	 		// With doOutput set, the connection sends a request body, which getOutputStream below
	 		// opens.
	 		conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setAllowUserInteraction(false);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						
				// Set up the POST parameters to be sent.
				os = new DataOutputStream(conn.getOutputStream());
				// writeBytes writes one byte per char, the low eight bits of each.
				os.writeBytes(encodedData);
				os.close();
						
		        // Open a stream to read the server response.
		        br = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8096);
		        // Lines are rejoined with "\n" after each one, so the returned text always ends
		        // with a newline when anything was read.
		        while ((line = br.readLine()) != null) {
		        	BT_debugger.showIt(line);
                   sb.append(line + "\n"); 
		        }//end while
                
		        response = sb.toString();
		        br.close();

			} catch (ProtocolException e) {
				// ProtocolException is a subclass of IOException, so it must be caught first.
				// Either way the exception text replaces the reply, and callers then fail to parse
				// it as JSON.
				response = e.toString(); 
			} catch (IOException e) {
				response = e.toString(); 
			} finally {
		        try {
		        	if(br != null){
		        		br.close();
		        	}//end if
		        	
			    } catch (IOException ex) {
			    	response = ex.toString(); 
			    }//end try
		        // The connection is released whether the request succeeded or failed.
		        if(conn != null){
		        	conn.disconnect();
		        }//end if
			}//end try 
			 
			
		 }// end thread
	    });//end thread object
			
	    //call the thread and WAIT for the thread to finish before moving on.
	    thread.start();
	    try {
			// Waiting here makes the post synchronous for the caller, which then reads response on
			// its own thread.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}//end try
		
	    return response;
	 }//end perform post

	 ///log in------
	 
	 public void logIn(){
		 // Requires a non-empty login id and password, stores the entries, builds the data URL and
		 // starts DownloadScreenDataWorker. The result arrives later in parseScreenData.
		 BT_debugger.showIt(fragmentName + ":logIn");
		 if(usernameField.getText().length() < 1 || passwordField.getText().length() < 1){
			 showAlert(getString(R.string.errorTitle), getString(R.string.logInIdAndPasswordRequired));
		 }else{
			 //set the local store per this login.
			 BT_strings.setPrefString("userLogInId", usernameField.getText().toString());
			 // The entries are stored before the URL is built, because the club-code branch below
			 // reads userClubcode back from preferences.
			 BT_strings.setPrefString("userLogInPassword", passwordField.getText().toString());
			 BT_strings.setPrefString("userClubcode", clubcodeField.getText().toString());
			 BT_strings.setPrefString("userClubcode1", clubcodeField1.getText().toString());
			 BT_strings.setPrefString("userClubcode2", clubcodeField2.getText().toString());

						 
			 //now copy an pass the vals to our current app.
			 evvimex_appDelegate.rootApp.getRootUser().setUserLogInId(usernameField.getText().toString());
			 evvimex_appDelegate.rootApp.getRootUser().setUserLogInPassword(passwordField.getText().toString());
			 evvimex_appDelegate.rootApp.getRootUser().setUserClubcode(clubcodeField.getText().toString());
					
			 //refresh the data from data url and pass data back to ds_login/jsondata.
			 //start the thread processor.

			 if(dataURL.length() > 1){
				 
				 // Read back only for the log line that follows; the URL takes the club code from
				 // preferences.
				 String clubcodeString = evvimex_appDelegate.rootApp.getRootUser().getUserClubcode();
			       BT_debugger.showIt(fragmentName + "--->> clubcodeString = [hidden]");
			       
			  // The login visibility decides which base URL is used: dataURLWithoutClubcode when
			  // the club code is hidden, otherwise the configured dataURL plus the club code.
			  if(clubcodeVisibleDuringLoggingIn.equalsIgnoreCase("0"))
				   {
				   
					   // The bracketed tokens are not filled in here; the worker passes the URL
					   // through mergeBTVariablesInString before downloading. Only the club code
					   // is inserted directly, URL-encoded.
					   dataURL = dataURLWithoutClubcode + "?" + passwordFieldName + "=[userLogInPassword]&" + usernameFieldName + "=[userLogInId]&" + "&appGuid=[buzztouchAppId]";
					   BT_debugger.showIt(fragmentName + "--->> DATA URL without club code field= \n" + dataURL);
				   }else{
					   String clubcodePassword = BT_strings.getPrefString("userClubcode");
					   
					   //build from the configured URL so a repeated login does not append the query twice
					   dataURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "dataURL", "") + "?" + passwordFieldName + "=[userLogInPassword]&" + usernameFieldName + "=[userLogInId]&" + clubcodeFieldName + "=" + BT_strings.getURLEncodedString(clubcodePassword) +"&appGuid=[buzztouchAppId]";
					   BT_debugger.showIt(fragmentName + "--->> clubcodeString = [hidden]");
					   BT_debugger.showIt(fragmentName + "--->> DATA URL with club code field set");
				   }
					
				 // The dialog stays up until the handler or parseScreenData hides it.
				 showProgress(null, null);
					    
				 //start the thread processor
				 downloadScreenDataWorker = new DownloadScreenDataWorker();
				 // The URL is copied into the worker, but run() reads the fragment's dataURL field
				 // instead. An empty save-as name is passed to the worker.
				 downloadScreenDataWorker.setDownloadURL(dataURL);
				 downloadScreenDataWorker.setSaveAsFileName("");
				 downloadScreenDataWorker.setThreadRunning(true);
				 downloadScreenDataWorker.start();
			}else{
				showAlert(getString(R.string.errorTitle), getString(R.string.errorNoURL));
				BT_debugger.showIt(fragmentName + ":refreshScreenData NO DATA URL for this screen? Not downloading.");
			}//end if
		 }//end if
	 }//end logIn
	 
	    //log out now
	    public void logOut(){
					   
	    		// Clears the stored user from preferences and from the root user, resets the flags
	    		// to the login form, empties the inputs and animates the change.
	    		BT_debugger.showIt(fragmentName + ":logOut");
	    		//clear out the locals.  	   
	    		BT_strings.setPrefString("userId", "");
	    		BT_strings.setPrefString("userGuid", "");
	    		BT_strings.setPrefString("userDisplayName", "");
	    		BT_strings.setPrefString("userEmail", "");
	    		BT_strings.setPrefString("userLogInId", "");
	    		BT_strings.setPrefString("userLogInPassword", "");
	    		BT_strings.setPrefString("userClubcode", "");
	       
	    		//now copy an pass the vals to our current app.
	    		evvimex_appDelegate.rootApp.getRootUser().setIsLoggedIn(false);
	    		// The root user is cleared field by field to match the preference keys emptied
	    		// above.
	    		evvimex_appDelegate.rootApp.getRootUser().setUserId("");
	    		evvimex_appDelegate.rootApp.getRootUser().setUserDisplayName("");
	    		evvimex_appDelegate.rootApp.getRootUser().setUserEmail("");
	    		evvimex_appDelegate.rootApp.getRootUser().setUserLogInId("");
	    		evvimex_appDelegate.rootApp.getRootUser().setUserLogInPassword("");
	    		evvimex_appDelegate.rootApp.getRootUser().setUserClubcode("");
	       
	    		// These flags make the next updateDisplay show the login form, since isLoggedIn is
	    		// false and neither registering nor forgetting is set.
	    		isLoggingIn = true;
	    		isLoggedIn = false;
				isRegistering = false;
			    isForgettingPassword = false;
							   
				passwordField.setText("");
			    usernameField.setText("");
			    clubcodeField.setText("");
			    clubcodeField1.setText("");
			    clubcodeField2.setText("");
			    
			    animateViewsInAndOut();
	    }//end log out
	    
		/**
		 * Slides the form off, waits animationDuration, then redraws and slides it back in. The
		 * redraw happens while the form is off screen, so the user never sees the fields switch.
		 */
		public void animateViewsInAndOut(){
			
			BT_debugger.showIt(fragmentName + ": animateViewsInAndOut");
			//now animate the views off and back into place. 
		    moveViewsOffScreen(animationDuration);
		
		    //use a handler to delay for the animation duration before returning views into place.
		    long delayInMillis = (long)(animationDuration * 1000);
		    // The Handler is created on the calling thread's Looper, so the delayed redraw runs on
		    // the same thread that started the animation.
		    Handler handler = new Handler(); 
		    handler.postDelayed(new Runnable() { 
		         public void run() { 
		        	 // updateDisplay must run before the slide-in so that the form returns already
		        	 // matching the flags.
		        	 updateDisplay();
		        	 animateViewsIntoPlace(animationDuration);
		         } 
		    }, delayInMillis); 
		}//end animateViewsInAndOut
	 	
		
	 /// parse screen data -- call this after the data is downloaded from the specified URL
		    
		    public void parseScreenData(String theJSONData){
								    	
		        //hide the progress dialog
				hideProgress();
			      
			//declare a local JSON Object
		    JSONObject jsonObj;
			JSONObject localUserObj;
			       
		    // Login succeeds only when the reply is at least ten characters long and parses to an
		    // object whose "result" object has status "valid", for example
		    // {"result":{"status":"valid","userGuid":"g1"}}. Every other reply counts as a failed
		    // login.
		    boolean opSuccess = false;
			        
			try {
			//local data references
		       jsonObj = null;
		       localUserObj = null;
			        	  
		       //ready the JSONObject from our raw data receives as arguments.
		       if(theJSONData.length() >= 10){
			        	    
		    	   // Text shorter than ten characters skips parsing entirely, leaves opSuccess
		    	   // false and leads to the failed-login branch.
		    	   jsonObj = new JSONObject(theJSONData);
							  		
		       	   //LOGIN Case
		    	   if(jsonObj.has("result")){
		    		    // If "result" is not a JSON object, getJSONObject throws, and control
		    		    // jumps to the generic alert at the end without clearing anything.
		    		    localUserObj = jsonObj.getJSONObject("result");
						  				
		    		    if(localUserObj.has("status")){
						  					
		    		    	// The status is compared without regard to case, so "VALID" also
		    		    	// succeeds.
		    		    	String resultStr = localUserObj.getString("status");
						  					
		    		    	if(	resultStr.equalsIgnoreCase("valid")){
		    		    		opSuccess = true;
		    		    	}//end if
						  					
			        	 } else {
					   	    opSuccess = false;
						      }//end if
			        	  
		       	   
		    		    //get the attributes of the user that we want to store
		    		    if(opSuccess == true){
			     
							// Missing user attributes keep the values the fields already hold,
							// which are empty on a fresh instance.
							if(localUserObj.has("userGuid")){
								userGuid = localUserObj.getString("userGuid");
							}//end if
				        
							if(localUserObj.has("userDisplayName")){
								userDisplayName = localUserObj.getString("userDisplayName");
							}//end if
				        
							if(localUserObj.has("userEmail")){
								userEmail = localUserObj.getString("userEmail");
							}//end if
				        
		    		    }//end if
				}//end if
		       }//end if
				        
				if(opSuccess == true){
					    //store the key vals in the internal 
					    BT_strings.setPrefString("userId", userGuid);
					    BT_strings.setPrefString("userGuid", userGuid);
					    BT_strings.setPrefString("userDisplayName", userDisplayName);
					    BT_strings.setPrefString("userEmail", userEmail);
					    // The entries are still in the fields here, because updateDisplay clears
					    // them only after the animation delay that starts below.
					    BT_strings.setPrefString("userLogInId", usernameField.getText().toString());
					    BT_strings.setPrefString("userLogInPassword", passwordField.getText().toString());
					    BT_strings.setPrefString("userClubcode", clubcodeField.getText().toString());
					    BT_strings.setPrefString("userClubcode1", clubcodeField1.getText().toString());
					    BT_strings.setPrefString("userClubcode2", clubcodeField2.getText().toString());
					    
					    //now copy an pass the vals to our current app.
					    evvimex_appDelegate.rootApp.getRootUser().setIsLoggedIn(true);
					    evvimex_appDelegate.rootApp.getRootUser().setUserId(userGuid);
					    evvimex_appDelegate.rootApp.getRootUser().setUserDisplayName(userDisplayName);
					    evvimex_appDelegate.rootApp.getRootUser().setUserEmail(userEmail);
					    evvimex_appDelegate.rootApp.getRootUser().setUserLogInId(usernameField.getText().toString());
					    evvimex_appDelegate.rootApp.getRootUser().setUserLogInPassword(passwordField.getText().toString());
					    evvimex_appDelegate.rootApp.getRootUser().setUserClubcode(clubcodeField.getText().toString());
					    //wipe out the password and club code text fields
					    passwordField.setText("");
					    clubcodeField.setText("");
					    clubcodeField1.setText("");
					    clubcodeField2.setText("");
					    
					    isLoggedIn = true;
					    animateViewsInAndOut();
					}else{
						//clear the member variables for the user 
						BT_strings.setPrefString("userId", "");
						BT_strings.setPrefString("userGuid", "");
						BT_strings.setPrefString("userDisplayName", "");
						BT_strings.setPrefString("userEmail", "");
						BT_strings.setPrefString("userLogInId", "");
						BT_strings.setPrefString("userLogInPassword", "");
						BT_strings.setPrefString("userClubcode", "");
						//now copy an pass the vals to our current app.
						evvimex_appDelegate.rootApp.getRootUser().setIsLoggedIn(false);
						evvimex_appDelegate.rootApp.getRootUser().setUserId("");
						evvimex_appDelegate.rootApp.getRootUser().setUserDisplayName("");
						evvimex_appDelegate.rootApp.getRootUser().setUserEmail("");
						evvimex_appDelegate.rootApp.getRootUser().setUserLogInId("");
						evvimex_appDelegate.rootApp.getRootUser().setUserLogInPassword("");
						evvimex_appDelegate.rootApp.getRootUser().setUserClubcode("");
						
						showAlert(getString(R.string.logInFailedTitle), getString(R.string.logInFailedDescription));
						
						isLoggedIn = false;
					}//end if
	
			}catch (Exception ex) {
				// Any exception during parsing shows this alert and leaves isLoggedIn and the
				// stored values as they were before the call.
				showAlert("Error", "An unknown issue has occurred.");
			}//end try
		 }//end parseScreenData

		   ///thread class
	
		    public class DownloadScreenDataWorker extends Thread{
		        /**
		         * Cleared by onDestroy and by run() itself; a message is sent only while it is
		         * still true.
		         */
		        boolean threadRunning = false;
		        String downloadURL = "";
		        String saveAsFileName = "";
		        
		        //setters
		        synchronized void setThreadRunning(boolean n){ this.threadRunning = n; }
		        /**
		         * Stored for the thread, but run() does not read downloadURL or saveAsFileName.
		         */
		        void setDownloadURL(String n){this.downloadURL = n;}
		        void setSaveAsFileName(String n){ this.saveAsFileName = n; }
	
		         /**
		          * Runs off the UI thread: it records the current screen, merges variables into
		          * the fragment's dataURL, downloads the text into JSONData and notifies the
		          * handler once.
		          */
		         public void run() {
		        	 //square away a reference to the screen data in the framework
		        	 evvimex_appDelegate.rootApp.setCurrentScreenData(screenData);
		        	 
		        	 //watch for BT_ variables and swap out if need be. This allows use 
		        	 //of variables like [buzztouchWebServiceURL] and [buzztouchWebServiceURLQueryStringForApp]
		        	 //inside buzz urls and get/post data strings. 
		        	 String dataURL = BT_strings.mergeBTVariablesInString(DS_clubCode.this.dataURL);
		        	 // The local dataURL shadows the field and holds the merged copy; the field
		        	 // keeps its bracketed tokens.
		        	 BT_debugger.showIt(fragmentName + ":downloading login result");
		        	 
		        	//download the file with out local downloader
		        	 BT_downloader dl1 = new BT_downloader(dataURL);
		        	 dl1.setSaveAsFileName("");
		        	 // JSONData is written before the lock is taken, so the handler always reads
		        	 // this download's result.
		        	 JSONData = dl1.downloadTextData();
		        	 
		        	 //call the handler, unless the screen was destroyed while downloading
		        	 synchronized(this){
		        		 // Checking and clearing the flag under the worker's lock means at most
		        		 // one message is sent, and none after onDestroy has cleared the flag.
		        		 if(threadRunning){
		        			 setThreadRunning(false);
		        			 downloadScreenDataHandler.sendMessage(downloadScreenDataHandler.obtainMessage());
		        		 }//end if
		        	 }//end synchronized
		         }//end run
		    }//end class


			/**
			 * Derives the registration and forgot-password visibility from the login setting. A
			 * visible club code at login makes it visible everywhere; otherwise forgot-password
			 * follows registration.
			 */
			public void computeClubcodeVisibility() {
				
				BT_debugger.showIt(fragmentName + ": computeClubcodeVisibility duringLoggingIn = " + clubcodeVisibleDuringLoggingIn + " duringRegistration = " + clubcodeVisibleDuringRegistration);
				
				// For example, login "0" with registration "0" gives forgot "0", while login "0"
				// with registration "" gives forgot "1", since only an exact "0" counts as hidden.
				if(clubcodeVisibleDuringLoggingIn.equalsIgnoreCase("1")){
					clubcodeVisibleDuringRegistration = "1";
					clubcodeVisibleDuringForgotPassword = "1";
				}else{
					if(clubcodeVisibleDuringRegistration.equalsIgnoreCase("0")){
						clubcodeVisibleDuringForgotPassword = "0";
					}else{
						clubcodeVisibleDuringForgotPassword = "1";
					}//end if
				}//end if
				
			}//end computeClubcodeVisibility
}//end DS_clubCode class
