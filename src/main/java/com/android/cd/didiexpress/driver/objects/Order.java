/*
 * Carries one order as a serializable bean: two parallel groups of place and contact strings (s_
 * and r_), truck and cargo details, price, coordinates and three integer state codes. The nested
 * OrderConstant supplies the values those codes take: status levels, actions from 1 to 7 and
 * return_status from 1 to 4. Getters and setters only copy values in and out, with no checks, so
 * any int is accepted for every code.
 */
package com.android.cd.didiexpress.driver.objects;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it and stops Order data serialized earlier from reading back.
 */
public class Order implements Serializable{

	/**
	 * OrderConstant is a non-static inner class, but its members are compile-time constants, so
	 * they are read as Order.OrderConstant.actions_accept without any Order or OrderConstant
	 * instance.
	 */
	public class OrderConstant {
		// order.status
		public static final int status_common = 1;
		public static final int status_emergency = 2;
		public static final int status_danger = 3;
		// order.actions
		public static final int actions_waiting = 1;//货主未付款 等待付款
		public static final int actions_accept = 2;//接单成功
		public static final int actions_ready = 3;//货主已经付款
		public static final int actions_working = 4;//已经发货
		public static final int actions_finished = 5;//完成投送 
		public static final int actions_canceld = 6;//取消订单

		//已经打款 ,关闭订单
		public static final int actions_paided = 7;

		// order.return_status
		public static final int return_status_new = 1;
		public static final int return_status_donig = 2;
		public static final int return_status_fail = 3;
		public static final int return_status_done = 4;

	}
	/**
	 * An Order on which no setter has been called has 0 here and in every other int or float
	 * field, and null in every String field.
	 */
	private int order_id;
	private String s_province;
	private String s_city;
	private String s_county;
	private String s_circle;
	private String s_address;
	private String s_phone;
	private String s_name;
	private String r_province;
	private String r_city;
	private String r_county;
	private String r_circle;
	private String r_address;
	private String r_phone;
	private String r_name;
	/**
	 * truck_prop is a String, truck_load and distance are floats, and price is an int, so price
	 * cannot hold a fraction.
	 */
	private String truck_prop;
	private float truck_load;
	private float distance;
	private int price;
	private String launch_time;
	private String cargo;
	private int follower;
	private int upstair;
	private String remark;
	/**
	 * status, actions and return_status are independent fields; setting one never updates the
	 * others, so callers must keep them consistent.
	 */
	private int status;
	private int actions;
	private int return_status;

	/**
	 * Coordinates are floats with about seven significant digits, so a latitude such as 30.123456
	 * may come back slightly rounded.
	 */
	private float s_lat;
	private float s_lng;
	private float r_lat;
	private float r_lng;

	private int rating;
	private int trucker;

	/**
	 * elevator, carry_on and carry_down are separate int flags alongside upstair; the class does
	 * not relate them to each other.
	 */
	private int elevator;//电梯
	private int carry_on;//司机上楼
	private int carry_down;//司机下楼


	public String getS_province() {
		return s_province;
	}
	public  String getS_city() {
		return s_city;
	}
	public  String getS_county() {
		return s_county;
	}
	public  String getS_circle() {
		return s_circle;
	}
	public  String getS_address() {
		return s_address;
	}

	public  String getS_phone() {
		return s_phone;
	}
	public  String getS_name() {
		return s_name;
	}


	public  String getR_province() {
		return r_province;
	}
	public  String getR_city() {
		return r_city;
	}
	public  String getR_county() {
		return r_county;
	}
	public  String getR_circle() {
		return r_circle;
	}
	public  String getR_address() {
		return r_address;
	}
	public  String getR_phone() {
		return r_phone;
	}
	public  String getR_name() {
		return r_name;
	}

	public  String getTruck_prop() {
		return truck_prop;
	}
	public  float getTruck_load() {
		return truck_load;
	}
	public  float getDistance() {
		return distance;
	}
	public  int getPrice() {
		return price;
	}
	public  String getLaunch_time() {
		return launch_time;
	}
	public  String getCargo() {
		return cargo;
	}
	public  int getFollower() {
		return follower;
	}
	public  int getUpstair() {
		return upstair;
	}
	public  String getRemark() {
		return remark;
	}

	public  int getStatus() {
		return status;
	}
	public  int getActions() {
		return actions;
	}
	public  int getReturn_status() {
		return return_status;
	}

	public  float getS_lat() {
		return s_lat;
	}
	public  float getS_lng() {
		return s_lng;
	}
	public  float getR_lat() {
		return r_lat;
	}
	public  float getR_lng() {
		return r_lng;
	}

	public  int getRating() {
		return rating;
	}

	public  int getTrucker() {
		return trucker;
	}

	public void setS_province(String s_province) {
		this.s_province = s_province;
	}
	public  void setS_city(String s_city) {
		this.s_city = s_city;
	}
	public  void setS_county(String s_county) {
		this.s_county = s_county;
	}
	public  void setS_circle(String s_circle) {
		this.s_circle = s_circle;
	}
	public  void setS_address(String s_address) {
		this.s_address = s_address;
	}

	public  void setS_phone(String s_phone) {
		this.s_phone = s_phone;
	}
	public  void setS_name(String s_name) {
		this.s_name = s_name;
	}

	public  void setR_province(String r_province) {
		this.r_province = r_province;
	}
	public  void setR_city(String r_city) {
		this.r_city = r_city;
	}
	public  void setR_county(String r_county) {
		this.r_county = r_county;
	}
	public  void setR_circle(String r_circle) {
		this.r_circle = r_circle;
	}
	public  void setR_address(String r_address) {
		this.r_address = r_address;
	}
	public  void setR_phone(String r_phone) {
		this.r_phone = r_phone;
	}
	public  void setR_name(String r_name) {
		this.r_name = r_name;
	}

	public  void setTruck_prop(String truck_prop) {
		this.truck_prop = truck_prop;
	}
	public  void setTruck_load(float truck_load) {
		this.truck_load = truck_load;
	}
	public  void setDistance(float distance) {
		this.distance = distance;
	}
	public  void setPrice(int price) {
		this.price = price;
	}
	public  void setLaunch_time(String launch_time) {
		this.launch_time = launch_time;
	}
	public  void setCargo(String cargo) {
		this.cargo = cargo;
	}
	public  void setFollower(int follower) {
		this.follower = follower;
	}
	public  void setUpstair(int upstair) {
		this.upstair = upstair;
	}
	public  void setRemark(String remark) {
		this.remark = remark;
	}

	public  void setStatus(int status) {
		this.status = status;
	}
	public  void setActions(int actions) {
		this.actions = actions;
	}
	public  void setReturn_status(int return_status) {
		this.return_status = return_status;
	}

	public  void setS_lat(float s_lat) {
		this.s_lat = s_lat;
	}
	public  void setS_lng(float s_lng) {
		this.s_lng = s_lng;
	}
	public  void setR_lat(float r_lat) {
		this.r_lat = r_lat;
	}
	public  void setR_lng(float r_lng) {
		this.r_lng = r_lng;
	}

	public  void setRating(int rating) {
		this.rating = rating;
	}

	public  void setTrucker(int trucker) {
		this.trucker = trucker;
	}

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public int getElevator() {
		return elevator;
	}

	public void setElevator(int elevator) {
		this.elevator = elevator;
	}

	public int getCarry_on() {
		return carry_on;
	}

	public void setCarry_on(int carry_on) {
		this.carry_on = carry_on;
	}

	public int getCarry_down() {
		return carry_down;
	}

	public void setCarry_down(int carry_down) {
		this.carry_down = carry_down;
	}
	
	

}
