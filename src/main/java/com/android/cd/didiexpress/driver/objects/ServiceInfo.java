/*
 * Holds one vehicle's service record as nine strings, dates and states included, which are filled
 * and read through plain accessors after the empty constructor.
 */
package com.android.cd.didiexpress.driver.objects;

public class ServiceInfo {

	public ServiceInfo() {}
	
	/**
	 * Dates and states are kept as raw text, so no date parsing or range check happens here, and
	 * comparing ServiceStartDate with ServiceEndDate needs the caller to parse both.
	 */
	private String ServiceState ;//服务状态（正常、失效）
	private String ServiceStartDate; //服务起始日期
	private String ServiceEndDate; //服务截至日期
	private String State ;//车辆状态（正常、预警）
	private String Driver ;//车辆归属驾驶人员
	private String Mobile ;//车辆归属人员手机号码
	private String Phone ;//联系电话
	private String Station ;//所属车站
	private String VehicleCode;
	public String getVehicleCode() {
		return VehicleCode;
	}
	public String getMobile() {
		return Mobile;
	}
	public String getServiceEndDate() {
		return ServiceEndDate;
	}
	public String getState() {
		return State;
	}
	public String getServiceState() {
		return ServiceState;
	}
	public String getServiceStartDate() {
		return ServiceStartDate;
	}
	public String getDriver() {
		return Driver;
	}
	public String getPhone() {
		return Phone;
	}
	public String getStation() {
		return Station;
	}
	/**
	 * Fields start with a capital letter and parameters with a lowercase one, which lets the
	 * setters assign without this; renaming a parameter to match its field would assign the
	 * parameter to itself and leave the field unchanged.
	 */
	public void setVehicleCode(String vehicleCode) {
		VehicleCode = vehicleCode;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public void setServiceEndDate(String serviceEndDate) {
		ServiceEndDate = serviceEndDate;
	}
	public void setState(String state) {
		State = state;
	}
	public void setServiceState(String serviceState) {
		ServiceState = serviceState;
	}
	public void setServiceStartDate(String serviceStartDate) {
		ServiceStartDate = serviceStartDate;
	}
	public void setDriver(String driver) {
		Driver = driver;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public void setStation(String station) {
		Station = station;
	}

}
