/*
 * Reads the return_money array twice with Gson, once as ReturnMoney and once as ReturnObject,
 * stores both lists, and returns the ReturnMoney list. The two views come from the same JSON, and
 * the ReturnMoney rows are written before the ReturnObject rows.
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

public class ReturnMoneyParse extends BaseParseMethod<List<ReturnMoney>> {

	@Override
	public Type getType() {
		return new TypeToken<List<ReturnMoney>>() {
		}.getType();
	}
	
	public Type getTypeObj() {
		return new TypeToken<List<ReturnObject>>() {
		}.getType();
	}

	@Override
	public List<ReturnMoney> handleParse(String response) {
		Gson gson = new Gson();
		StringMap map = gson.fromJson(response, StringMap.class);
		
		Type t = getType();
		// The nested array is re-serialized to JSON text so Gson can bind it to the list type from
		// getType.
		List<ReturnMoney> list = gson.fromJson(gson.toJson(map.get(PostConstant.ReturnObject.RESPONSE_RETURN_MONEY)), t);
		
		Type objType = getTypeObj();
		// The same array again, bound to ReturnObject, so both tables get rows built from one
		// reply.
		List<ReturnObject> objects = gson.fromJson(gson.toJson(map.get(PostConstant.ReturnObject.RESPONSE_RETURN_MONEY)), objType);
		
		handleInsert(list);
		
		handleInsertObject(objects);
		
		return list;
	}

	@Override
	public void handleInsert(List<ReturnMoney> t) {
		List<ContentValues> list = new ArrayList<ContentValues>();

		Iterator<ReturnMoney> iter = t.iterator();

		while (iter.hasNext()) {
			ReturnMoney money = iter.next();
			ContentValues value = Utils.generateContentValues(money);
			list.add(value);
		}
		DidiApplication.getDatabase().insertReturnMoney(list);
	}
	
	/**
	 * Same pattern as handleInsert for the ReturnObject view, written through insertReturnObject;
	 * an empty list sends no rows.
	 */
	public void handleInsertObject(List<ReturnObject> t) {
		List<ContentValues> list = new ArrayList<ContentValues>();

		Iterator<ReturnObject> iter = t.iterator();

		while (iter.hasNext()) {
			ReturnObject returnObject = iter.next();
			ContentValues value = Utils.generateContentValues(returnObject);
			list.add(value);
		}
		DidiApplication.getDatabase().insertReturnObject(list);
		
	}
}
