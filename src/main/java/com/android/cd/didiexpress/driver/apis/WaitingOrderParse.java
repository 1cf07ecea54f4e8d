/*
 * Reads the "waiting_order" value from a JSON response as a string and returns it. If the JSON is
 * malformed or the key is missing, it prints the stack trace and returns null.
 */
package com.android.cd.didiexpress.driver.apis;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitingOrderParse extends BaseParseMethod<String>{

	@Override
	public Type getType() {
		return null;
	}

	@Override
	public String handleParse(String data) {
		String string = null;
		try {
			JSONObject object = new JSONObject(data);
			string = object.getString("waiting_order");
			// Every square bracket is removed, so "[3,5]" becomes "3,5".
			string = string.replace("[", "").replace("]", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}

	@Override
	public void handleInsert(String data) {
		
	}

}
