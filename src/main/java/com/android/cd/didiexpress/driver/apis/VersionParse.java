/*
 * Extracts the "version" object from a JSON response and decodes it as a Version, using the same
 * map-then-re-serialise step as the other parsers. Nothing is stored, because handleInsert does
 * nothing.
 */
package com.android.cd.didiexpress.driver.apis;

import com.android.cd.didiexpress.driver.objects.Version;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class VersionParse extends BaseParseMethod<Version> {


	@Override
	public Type getType() {
		return new TypeToken<Version>() {}.getType();
	}

	@Override
	public Version handleParse(String data) {
		Gson json = new Gson();
		Version version = json.fromJson(
				json.toJson(json.fromJson(data, StringMap.class).get(
						"version")), getType());
		return version;
	}

	@Override
	public void handleInsert(Version data) {
		
	}

}
