/*
 * Maps the whole reply body onto AllOrderList with Gson and stores nothing.
 */
package com.android.cd.didiexpress.driver.apis;

import com.android.cd.didiexpress.driver.objects.AllOrderList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AllOrderAndReturnMoneyParse extends BaseParseMethod<AllOrderList> {

	@Override
	public Type getType() {
		// The anonymous TypeToken subclass captures the type at runtime.
		return new TypeToken<AllOrderList>() {
		}.getType();
	}

	/**
	 * Gson returns null for a null or empty body, so callers can receive null.
	 */
	@Override
	public AllOrderList handleParse(String response) {
		// The whole body is mapped: all_order and all_return_money.
		return new Gson().fromJson(response, getType());
	}

	@Override
	public void handleInsert(AllOrderList t) {

	}

}
