/*
 * Holds a truck style's id and name as plain fields with getters and setters and no checks.
 */
package com.android.cd.didiexpress.driver.objects;

/**
 * A truck style of table admin_manage_truckprop.
 */
public class TruckProp {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
