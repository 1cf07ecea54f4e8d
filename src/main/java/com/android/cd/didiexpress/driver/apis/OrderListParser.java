/*
 * Pulls the order_info array out of a reply with Gson, binds it to a list of Order, and stores the
 * orders before returning the list. handleParse calls handleInsert only for a non-null list;
 * handleInsert turns each Order into ContentValues and writes them all in one insertOrders call.
 */
package com.android.cd.didiexpress.driver.apis;

import android.content.ContentValues;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.common.Utils;
import com.android.cd.didiexpress.driver.objects.Order;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderListParser extends BaseParseMethod<List<Order>> {

	@Override
	public List<Order> handleParse(String response) {
		Gson gson = new Gson();
		Type t = getType();
		StringMap map = gson.fromJson(response, StringMap.class);
		// A missing order_info key serializes to "null", which makes the list null; nothing is
		// stored then.
		String json = gson.toJson(map.get(PostConstant.Orders.RESPONSE_ORDER_INFO));
		List<Order> list = gson.fromJson(json, t);
		if (list != null) {
			handleInsert(list);
		}
		return list;
	}

	@Override
	public void handleInsert(List<Order> t) {
		// An empty list still reaches insertOrders, with no rows.
		List<ContentValues> list = new ArrayList<ContentValues>();

		Iterator<Order> iter = t.iterator();

		while (iter.hasNext()) {
			Order order = iter.next();
			ContentValues value = Utils.generateContentValues(order);
			list.add(value);
		}
		DidiApplication.getDatabase().insertOrders(list);
	}

	@Override
	public Type getType() {
		// The anonymous subclass keeps the List<Order> element type that erasure would drop, so
		// Gson builds Order objects rather than maps.
		return new TypeToken<List<Order>>() {
		}.getType();
	}

}
