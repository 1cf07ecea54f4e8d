/*
 * Binds the whole reply body, not a nested key, to a ReturnMoneyCode with Gson; nothing is stored.
 */
package com.android.cd.didiexpress.driver.apis;

import com.android.cd.didiexpress.driver.objects.ReturnMoneyCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ReturnMoneyCodeParse extends BaseParseMethod<ReturnMoneyCode> {

	@Override
	public Type getType() {
		return new TypeToken<ReturnMoneyCode>() {
		}.getType();
	}

	@Override
	public ReturnMoneyCode handleParse(String response) {
		Gson gson = new Gson();
		Type t = getType();
		// The top-level object is mapped, so ReturnMoneyCode fields must match the reply's
		// top-level keys.
		ReturnMoneyCode money = gson.fromJson(response, t);
		return money;
	}

	@Override
	public void handleInsert(ReturnMoneyCode t) {
		
	}

}
