package com.android.cd.didiexpress.driver.objects;

/**
 * A truck class; the name is the brand name followed by the class name.
 */
public class TruckClass {
	private int id;
	private String name;
	/**
	 * The brand whose name begins name.
	 */
	private int brand_id;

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

	public int getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}

}
