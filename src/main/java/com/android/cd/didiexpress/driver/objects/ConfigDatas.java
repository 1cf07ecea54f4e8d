/*
 * Holds ten lookup tables, each a two-dimensional string array: truck brand, class, prop, load and
 * length, cargo, and the province, city, county and circle levels. Each table is only stored and
 * returned, with no processing.
 */
package com.android.cd.didiexpress.driver.objects;

public class ConfigDatas {
	 
	/**
	 * Every getter returns the stored array itself, not a copy, so writing into a returned table
	 * changes this object's data; a table that was never set stays null.
	 */
	private String[][] truck_brand;
	private String[][] truck_class;
	private String[][] truck_prop;
	private String[][] truck_load;
	private String[][] truck_length;
	private String[][] cargo;
	/**
	 * province, city, county and circle are separate tables, and this class does not link rows of
	 * one level to rows of the next.
	 */
	private String[][] province;
	private String[][] city;
	private String[][] county;
	private String[][] circle;
	public String[][] getTruck_brand() {
		return truck_brand;
	}
	public void setTruck_brand(String[][] truck_brand) {
		this.truck_brand = truck_brand;
	}
	public String[][] getTruck_class() {
		return truck_class;
	}
	public void setTruck_class(String[][] truck_class) {
		this.truck_class = truck_class;
	}
	public String[][] getTruck_prop() {
		return truck_prop;
	}
	public void setTruck_prop(String[][] truck_prop) {
		this.truck_prop = truck_prop;
	}
	public String[][] getTruck_load() {
		return truck_load;
	}
	public void setTruck_load(String[][] truck_load) {
		this.truck_load = truck_load;
	}
	public String[][] getTruck_length() {
		return truck_length;
	}
	public void setTruck_length(String[][] truck_length) {
		this.truck_length = truck_length;
	}
	public String[][] getCargo() {
		return cargo;
	}
	public void setCargo(String[][] cargo) {
		this.cargo = cargo;
	}
	public String[][] getProvince() {
		return province;
	}
	public void setProvince(String[][] province) {
		this.province = province;
	}
	public String[][] getCity() {
		return city;
	}
	public void setCity(String[][] city) {
		this.city = city;
	}
	public String[][] getCounty() {
		return county;
	}
	public void setCounty(String[][] county) {
		this.county = county;
	}
	public String[][] getCircle() {
		return circle;
	}
	public void setCircle(String[][] circle) {
		this.circle = circle;
	}
	
	
	
}
