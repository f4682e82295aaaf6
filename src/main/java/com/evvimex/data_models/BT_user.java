/*
 * a mutable holder for the signed-in state: every field starts false or empty and changes only
 * through its setter. BT_strings.mergeBTVariablesInString reads the log-in id and password from it
 * to fill request URLs, and the tests read isLoggedIn to see whether a log-in took.
 */
package com.evvimex.data_models;

//the app's user: logged-in state and what the log-in screen stores of them.
public class BT_user {

	/**
	 * set before a screen opens, it decides whether that screen opens as logged in.
	 */
	private boolean isLoggedIn = false;
	private String userId = "";
	private String userDisplayName = "";
	private String userEmail = "";
	private String userLogInId = "";
	private String userLogInPassword = "";
	private String userClubcode = "";

	public boolean getIsLoggedIn(){ return isLoggedIn; }
	public void setIsLoggedIn(boolean isLoggedIn){ this.isLoggedIn = isLoggedIn; }
	public void setUserId(String userId){ this.userId = userId; }
	public void setUserDisplayName(String userDisplayName){ this.userDisplayName = userDisplayName; }
	public void setUserEmail(String userEmail){ this.userEmail = userEmail; }
	public String getUserLogInId(){ return userLogInId; }
	public void setUserLogInId(String userLogInId){ this.userLogInId = userLogInId; }
	public String getUserLogInPassword(){ return userLogInPassword; }
	public void setUserLogInPassword(String userLogInPassword){ this.userLogInPassword = userLogInPassword; }
	public String getUserClubcode(){ return userClubcode; }
	public void setUserClubcode(String userClubcode){ this.userClubcode = userClubcode; }

}//end BT_user
