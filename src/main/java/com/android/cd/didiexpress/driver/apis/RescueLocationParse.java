/*
 * Binds the rescue_point object inside a reply to a RescueLocation with Gson and returns it;
 * handleInsert stores nothing.
 */
package com.android.cd.didiexpress.driver.apis;

import com.android.cd.didiexpress.driver.objects.RescueLocation;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class RescueLocationParse extends BaseParseMethod<RescueLocation> {

	@Override
	public Type getType() {
		return new TypeToken<RescueLocation>() {
		}.getType();
	}

	@Override
	public RescueLocation handleParse(String response) {
		RescueLocation location = null;

		Gson gson = new Gson();
		Type type = getType();
		StringMap map = gson.fromJson(response, StringMap.class);

		// The nested value is turned back into JSON text so it can be bound to RescueLocation;
		// without a rescue_point key that text is "null" and null is returned.
		String rescueInfo = gson.toJson(map.get("rescue_point"));
		
		location = gson.fromJson(rescueInfo, type);

		return location;
	}

	@Override
	public void handleInsert(RescueLocation t) {
		
	}

}
