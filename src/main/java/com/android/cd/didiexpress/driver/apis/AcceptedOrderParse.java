/*
 * Reads the accepted-order ids of a reply as one comma-separated string; getType returns null and
 * handleInsert does nothing, so nothing is stored.
 */
package com.android.cd.didiexpress.driver.apis;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptedOrderParse extends BaseParseMethod<String> {

	@Override
	public Type getType() {
		return null;
	}

	@Override
	public String handleParse(String data) {
		String string = null;
		try {
			JSONObject object = new JSONObject(data);
			// The id array becomes "1,2"; null when the key is missing.
			string = object.getString(PostConstant.ACCEPTED_ORDER.REQUEST_ACCEPT_ORDER);
			// getString gives the array's JSON text; only the brackets are removed, so string ids
			// keep their quotes, e.g. ["a"] gives "a" wrapped in double quotes.
			string = string.replace("[", "").replace("]", "");
		} catch (JSONException e) {
			// An unparsable body also ends up here, so the caller gets null for it as well.
			e.printStackTrace();
		}
		return string;
	}

	@Override
	public void handleInsert(String data) {

	}

}
