/*
 * holds one screen's id, type and nickname beside the JSONObject with all its properties.
 * BT_activity_host turns itemType into a class name. The getter hands out the stored JSONObject
 * itself, so a put into it changes the screen.
 */
package com.evvimex.data_models;

import org.json.JSONObject;

//one screen of the app: its ids and the JSON object that holds its properties.
public class BT_item {

	private String itemId = "";
	private String itemType = "";
	private String itemNickname = "";
	private JSONObject jsonObject = new JSONObject();

	public String getItemId(){ return itemId; }
	public void setItemId(String itemId){ this.itemId = itemId; }
	public String getItemType(){ return itemType; }
	public void setItemType(String itemType){ this.itemType = itemType; }
	public String getItemNickname(){ return itemNickname; }
	public void setItemNickname(String itemNickname){ this.itemNickname = itemNickname; }
	public JSONObject getJsonObject(){ return jsonObject; }
	public void setJsonObject(JSONObject jsonObject){ this.jsonObject = jsonObject; }

}//end BT_item
