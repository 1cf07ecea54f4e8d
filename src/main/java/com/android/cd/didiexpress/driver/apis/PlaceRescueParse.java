/*
 * Reads the rescue_id value from a reply with org.json and returns it with all square brackets
 * stripped; nothing is stored.
 */
package com.android.cd.didiexpress.driver.apis;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceRescueParse extends BaseParseMethod<String> {

	@Override
	public Type getType() {
		return null;
	}

	@Override
	public String handleParse(String response) {
		String rescueId = null;
		try {
			JSONObject obj = new JSONObject(response);
			rescueId = obj.getString(PostConstant.PlaceRescue.RESPONSE_ID);
			// A value whose text is "[7]" becomes "7"; on a missing key or malformed body the
			// result stays null.
			rescueId = rescueId.replace("[", "");
			rescueId = rescueId.replace("]", "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rescueId;
	}

	@Override
	public void handleInsert(String t) {
		
	}
}
