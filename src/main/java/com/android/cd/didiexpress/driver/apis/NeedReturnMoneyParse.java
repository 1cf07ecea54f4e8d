/*
 * Reads the need_return_money value from a reply with org.json and returns it with every square
 * bracket removed; nothing is stored.
 */
package com.android.cd.didiexpress.driver.apis;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedReturnMoneyParse extends BaseParseMethod<String> {

	@Override
	public Type getType() {
		return null;
	}

	@Override
	public String handleParse(String response) {
		String needReturn = null;
		try {
			JSONObject obj = new JSONObject(response);
			needReturn = obj.getString(PostConstant.NeedReturnMoney.REQUEST_NEED_RETURN);
			// Every [ and ] is removed wherever it appears, so a value whose text is "[12,15]"
			// becomes "12,15"; a missing key or malformed body returns null.
			needReturn = needReturn.replace("[", "");
			needReturn = needReturn.replace("]", "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return needReturn;
	}

	@Override
	public void handleInsert(String t) {
		
	}

}
