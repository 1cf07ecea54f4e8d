/*
 * Holds one location report for a vehicle code: a time and place strings, a longitude and latitude
 * as doubles, and activity, speed and GPS values kept as strings.
 */
package com.android.cd.didiexpress.driver.objects;

public class ServiceLocation {
	public ServiceLocation(){
		
	}
	private String Area	;//地址
	private String City;//城市
	private String VehicleCode;//车辆编号
	private String DateTime	;//时间
	private double Lon	;//位置经度
	private double Lat	;//位置纬度
	private String Province ;//省
	private String ActiveState	;//是否活动	String
	/**
	 * Speed, ActiveState and GPSFlag are strings, so a caller must parse Speed before doing
	 * arithmetic with it, and the flags are compared as text rather than as booleans.
	 */
	private String Speed	;//速度	String
	private String GPSFlag ;//是否GPS	String
	public String getVehicleCode() {
		return VehicleCode;
	}
	public String getDateTime() {
		return DateTime;
	}
	public double getLon() {
		return Lon;
	}
	public double getLat() {
		return Lat;
	}
	public String getProvince() {
		return Province;
	}
	public String getCity() {
		return City;
	}
	public String getArea() {
		return Area;
	}
	public String getActiveState() {
		return ActiveState;
	}
	public String getSpeed() {
		return Speed;
	}
	public String getGPSFlag() {
		return GPSFlag;
	}
	public void setVehicleCode(String vehicleCode) {
		VehicleCode = vehicleCode;
	}
	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}
	/**
	 * As in ServiceInfo, the setters assign capitalized fields from lowercase parameters without
	 * this, so no parameter may be renamed to its field's name.
	 */
	public void setLon(double lon) {
		Lon = lon;
	}
	public void setLat(double lat) {
		Lat = lat;
	}
	public void setProvince(String province) {
		Province = province;
	}
	public void setCity(String city) {
		City = city;
	}
	public void setArea(String area) {
		Area = area;
	}
	public void setActiveState(String activeState) {
		ActiveState = activeState;
	}
	public void setSpeed(String speed) {
		Speed = speed;
	}
	public void setGPSFlag(String gPSFlag) {
		GPSFlag = gPSFlag;
	}

	
	
	
}
