/*
 * Decodes the "weatherinfo" object of a JSON response into a Weatherinfo and hands it to the
 * application through handleInsert before returning it. getType returns null, so the class literal
 * is passed to Gson directly instead.
 */
package com.android.cd.didiexpress.driver.apis;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.objects.Weatherinfo;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;

import java.lang.reflect.Type;

public class WeatherParse extends BaseParseMethod<Weatherinfo>{

	@Override
	public Type getType() {
		return null;
	}

	@Override
	public Weatherinfo handleParse(String data) {
		Gson json = new Gson();
		Weatherinfo info = json.fromJson(
				json.toJson(json.fromJson(data, StringMap.class).get(
						"weatherinfo")), Weatherinfo.class);
		handleInsert(info);
		return info;
	}

	@Override
	public void handleInsert(Weatherinfo data) {
		DidiApplication.setInfo(data);
	}

}
