package com.android.cd.didiexpress.driver.apis;

import com.android.cd.didiexpress.driver.objects.RescueLocation;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class RescueLocationParse extends BaseParseMethod<RescueLocation> {

	@Override
	public Type getType() {
		// Ask for RescueLocation exactly so Gson can bind the fields.
		Type type = new TypeToken<RescueLocation>() {
		}.getType();
		return type;
	}

	@Override
	public RescueLocation handleParse(String response) {
		RescueLocation orders = null;

		Gson gson = new Gson();
		Type type = getType();
		StringMap rescueSection = gson.fromJson(response, StringMap.class);

		// Only the rescue_point section is read. A missing key gives null.
		String rescueInfo = gson.toJson(rescueSection.get("rescue_point"));
		
		orders = gson.fromJson(rescueInfo, type);

		return orders;
	}

	@Override
	public void handleInsert(RescueLocation t) {
		
	}

}
