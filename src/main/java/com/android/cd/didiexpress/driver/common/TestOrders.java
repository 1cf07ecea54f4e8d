/*
 * Holds a lazily created singleton list of six fixed sample orders, built in the package-private
 * constructor. Three loops each add two orders numbered 1 and 2, with actions and status set to 2,
 * then 3, then 4. isDebug always returns false.
 */
package com.android.cd.didiexpress.driver.common;

import com.android.cd.didiexpress.driver.objects.Order;

import java.util.ArrayList;
import java.util.List;

public class TestOrders {

	private static TestOrders instance;
	
	private List<Order> mOrders = new ArrayList<Order>();
	
	public static TestOrders getInstance() {
		if (instance == null) {
			instance = new TestOrders();
		}
		return instance;
	}
	
	TestOrders() {
		// i takes only the values 1 and 2. Text fields get suffix i, distance becomes 301 or 302,
		// and price becomes 501 or 502.
		for (int i = 1; i < 3; i++) {
			Order order = new Order();
			order.setS_address("S_address" + i);
			order.setR_address("R_address" + i);
			order.setCargo("Cagro" + i);
			order.setDistance(300 + i);
			order.setPrice(500 + i);
			order.setS_city("city" + i);
			order.setFollower(i);
			order.setLaunch_time("2014-02-14 18:22:23");
			order.setStatus(0);
			order.setS_name("S_name" + i);
			order.setR_name("R_name" + i);
			order.setS_phone("10086");
			order.setR_phone("1008611");
			// This overwrites the earlier setStatus(0), so the final status is 2.
			order.setStatus(2);
			order.setActions(2);
			mOrders.add(order);
		}
		
		for (int i = 1; i < 3; i++) {
			Order order = new Order();
			order.setS_address("S_address" + i);
			order.setR_address("R_address" + i);
			order.setCargo("Cagro" + i);
			order.setDistance(300 + i);
			order.setPrice(500 + i);
			order.setS_city("city" + i);
			order.setFollower(i);
			order.setLaunch_time("2014-02-14 18:22:23");
			order.setStatus(0);
			order.setS_name("S_name" + i);
			order.setR_name("R_name" + i);
			order.setS_phone("10086");
			order.setR_phone("1008611");
			order.setActions(3);
			// This overwrites the earlier status 0, so the final status is 3.
			order.setStatus(3);
			mOrders.add(order);
		}
		
		for (int i = 1; i < 3; i++) {
			Order order = new Order();
			order.setS_address("S_address" + i);
			order.setR_address("R_address" + i);
			order.setCargo("Cagro" + i);
			order.setDistance(300 + i);
			order.setPrice(500 + i);
			order.setS_city("city" + i);
			order.setFollower(i);
			order.setLaunch_time("2014-02-14 18:22:23");
			order.setStatus(0);
			order.setS_name("S_name" + i);
			order.setR_name("R_name" + i);
			order.setS_phone("10086");
			order.setR_phone("1008611");
			// The final status is 4.
			order.setStatus(4);
			order.setActions(4);
			mOrders.add(order);
		}
	}
	
	/**
	 * The internal list itself is returned, so changes made by one caller show up for all later
	 * callers.
	 */
	public List<Order> getOrders() {
		return mOrders;
	}
	
	public static boolean isDebug() {
		return false;
	}
	
}
