/*
 * Holds a city's id, name, latitude, longitude and province id as plain fields with getters and
 * setters. Nothing checks the coordinates, so lat and lng are whatever was set and default to 0.
 */
package com.android.cd.didiexpress.driver.objects;

/**
 * A city of table admin_manage_city.
 */
public class City {
	private int id;
	private String name;
	private double lat;
	private double lng;
	private int province_id_id;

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

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getProvince_id_id() {
		return province_id_id;
	}

	public void setProvince_id_id(int province_id_id) {
		this.province_id_id = province_id_id;
	}

}
