package com.android.cd.didiexpress.driver.objects;

/**
 * A truck load class of table admin_manage_truckload.
 */
public class TruckLoad {
	/**
	 * id is the row's id in that table; neither field is checked.
	 */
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
