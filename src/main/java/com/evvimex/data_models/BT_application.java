/*
 * parses the configuration JSON once into the app id and an ordered list of screens, and finds a
 * screen by id or nickname. Each screen keeps the very JSONObject it was read from, so later puts
 * into that object are what the screens see. The root user starts empty and is the one user object
 * the rest of the app reads and changes.
 */
package com.evvimex.data_models;

import com.evvimex.utils.BT_debugger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//the app as its configuration describes it: its id, its screens, the current screen and the root user.
public class BT_application {

	private String buzztouchAppId = "";
	private ArrayList<BT_item> screens = new ArrayList<BT_item>();
	private BT_item currentScreenData = null;
	private BT_user rootUser = new BT_user();

	//configData: {"buzztouchAppId": "...", "screens": [{"itemId": "...", "itemType": "...", "itemNickname": "...", ...}]}
	public BT_application(String configData) throws JSONException {
		JSONObject config = new JSONObject(configData);
		// getString and getJSONArray throw JSONException when the key is missing, so the app id
		// and the screens list are required, while each screen's own fields fall back to an empty
		// string.
		buzztouchAppId = config.getString("buzztouchAppId");
		JSONArray screenList = config.getJSONArray("screens");
		for(int i = 0; i < screenList.length(); i++){
			JSONObject obj = screenList.getJSONObject(i);
			BT_item screen = new BT_item();
			screen.setItemId(obj.optString("itemId", ""));
			screen.setItemType(obj.optString("itemType", ""));
			screen.setItemNickname(obj.optString("itemNickname", ""));
			screen.setJsonObject(obj);
			screens.add(screen);
		}//end for
		BT_debugger.showIt("BT_application: parsed " + screens.size() + " screens for app " + buzztouchAppId);
	}

	public String getBuzztouchAppId(){ return buzztouchAppId; }
	public ArrayList<BT_item> getScreens(){ return screens; }
	public BT_user getRootUser(){ return rootUser; }
	public void setCurrentScreenData(BT_item currentScreenData){ this.currentScreenData = currentScreenData; }

	/**
	 * a linear scan that compares ignoring case, so of two screens with the same id the first
	 * wins, and "Members" finds "members"; a null itemId matches nothing and ends in the log line
	 * and null. The nickname lookup below keeps the same rules.
	 */
	public BT_item getScreenDataByItemId(String itemId){
		for(BT_item screen : screens){
			if(screen.getItemId().equalsIgnoreCase(itemId)){
				return screen;
			}//end if
		}//end for
		BT_debugger.showIt("BT_application: getScreenDataByItemId no screen with itemId: \"" + itemId + "\"");
		return null;
	}

	public BT_item getScreenDataByItemNickname(String itemNickname){
		for(BT_item screen : screens){
			if(screen.getItemNickname().equalsIgnoreCase(itemNickname)){
				return screen;
			}//end if
		}//end for
		BT_debugger.showIt("BT_application: getScreenDataByItemNickname no screen with nickname: \"" + itemNickname + "\"");
		return null;
	}

}//end BT_application
