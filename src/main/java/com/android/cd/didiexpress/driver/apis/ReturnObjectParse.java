/*
 * Mirrors ReturnMoneyParse: the return_money array is bound both as ReturnObject and as
 * ReturnMoney, both lists are stored, and the ReturnObject list is returned. Here the ReturnObject
 * rows are written first, then the ReturnMoney rows.
 */
package com.android.cd.didiexpress.driver.apis;

import android.content.ContentValues;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.objects.ReturnMoney;
import com.android.cd.didiexpress.driver.objects.ReturnObject;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReturnObjectParse extends BaseParseMethod<List<ReturnObject>> {

	@Override
	public Type getType() {
			return new TypeToken<List<ReturnObject>>() {
		}.getType();
	}
	
	public Type getTypeMoney() {
		return new TypeToken<List<ReturnMoney>>() {
		}.getType();
	}

	@Override
	public List<ReturnObject> handleParse(String response) {
		Gson gson = new Gson();
		StringMap map = gson.fromJson(response, StringMap.class);
		
		Type t = getType();
		// The nested array is re-serialized to JSON text so Gson can bind it to
		// List<ReturnObject>.
		List<ReturnObject> list = gson.fromJson(gson.toJson(map.get(PostConstant.ReturnObject.RESPONSE_RETURN_MONEY)), t);
		
		Type moneyType = getTypeMoney();
		// The same array bound to ReturnMoney, so one reply fills both tables.
		List<ReturnMoney> moneyList = gson.fromJson(gson.toJson(map.get(PostConstant.ReturnObject.RESPONSE_RETURN_MONEY)), moneyType);
		
		handleInsert(list);
		
		handleInsertMoney(moneyList);
		
		return list;
	}

	@Override
	public void handleInsert(List<ReturnObject> t) {
		List<ContentValues> list = new ArrayList<ContentValues>();

		Iterator<ReturnObject> iter = t.iterator();

		while (iter.hasNext()) {
			ReturnObject returnObject = iter.next();
			ContentValues value = Utils.generateContentValues(returnObject);
			list.add(value);
		}
		DidiApplication.getDatabase().insertReturnObject(list);
	}
	
	/**
	 * Same pattern for the ReturnMoney view through insertReturnMoney; an empty list sends no
	 * rows.
	 */
	public void handleInsertMoney(List<ReturnMoney> t) {
		List<ContentValues> list = new ArrayList<ContentValues>();

		Iterator<ReturnMoney> iter = t.iterator();

		while (iter.hasNext()) {
			ReturnMoney money = iter.next();
			ContentValues value = Utils.generateContentValues(money);
			list.add(value);
		}
		DidiApplication.getDatabase().insertReturnMoney(list);
		
	}
}
