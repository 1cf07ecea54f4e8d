/*
 * Binds the rescue_order object inside a reply to a Rescue with Gson and returns it; nothing is
 * stored.
 */
package com.android.cd.didiexpress.driver.apis;

import com.android.cd.didiexpress.driver.objects.Rescue;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class RescueInfoParse extends BaseParseMethod<Rescue> {

	@Override
	public Type getType() {
		return new TypeToken<Rescue>() {
		}.getType();
	}

	@Override
	public Rescue handleParse(String response) {
		Rescue rescue = null;

		Gson gson = new Gson();
		Type type = getType();
		StringMap map = gson.fromJson(response, StringMap.class);

		// The nested value is re-serialized to JSON so Gson can bind it to Rescue; a missing key
		// serializes to "null" and the result is null.
		String rescueInfo = gson.toJson(map.get("rescue_order"));
		
		rescue = gson.fromJson(rescueInfo, type);

		return rescue;
	}

	@Override
	public void handleInsert(Rescue t) {
	}

}
