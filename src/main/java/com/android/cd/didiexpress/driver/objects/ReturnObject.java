/*
 * Holds one return-money entry: the ids, a status, the county and circle pairs of both ends, two
 * time strings, three int amounts and a rating. The nested ReturnObjectConstant gives status its
 * values 1 to 4 and a return_money string key. The accessors only copy values.
 */
package com.android.cd.didiexpress.driver.objects;

public class ReturnObject {
	/**
	 * status_new through status_done repeat the numbers of return_status_new through
	 * return_status_done in Order.OrderConstant, but they are separate declarations, so a change
	 * in one does not carry over to the other.
	 */
	public class ReturnObjectConstant {
		public static final int status_new = 1;
		public static final int status_doing = 2;
		public static final int status_fail = 3;
		public static final int status_done = 4;
		/**
		 * return_money is a String constant whose text equals its own name.
		 */
		public static final String return_money = "return_money";

	}

	private int id;//会员ID 
	private int order_id;//订单ID
	private int status;//订单状态 
	private String s_county;//起始县区 
	private String s_circle;//起始街道
	private String r_county;//目的县区 
	private String r_circle;//目的街道
	private String launch_time;//发货时间
	/**
	 * time is separate from launch_time; both are plain strings with no format enforced.
	 */
	private String time;

	/**
	 * price, trucker_discount and cargor_discount are three independent ints; nothing computes one
	 * from the others.
	 */
	private int price;//返扣金额
	private int trucker_discount;
	private int cargor_discount;

	private int rating;//司机评分

	public String getTime() {
		return time;
	}

	public int getTrucker_discount() {
		return trucker_discount;
	}

	public int getCargor_discount() {
		return cargor_discount;
	}

	public int getOrder_id() {
		return order_id;
	}

	public int getStatus() {
		return status;
	}

	public String getS_county() {
		return s_county;
	}

	public String getS_circle() {
		return s_circle;
	}

	public String getR_county() {
		return r_county;
	}

	public String getR_circle() {
		return r_circle;
	}

	public String getLaunch_time() {
		return launch_time;
	}

	public int getPrice() {
		return price;
	}

	public int getRating() {
		return rating;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTrucker_discount(int trucker_discount) {
		this.trucker_discount = trucker_discount;
	}

	public void setCargor_discount(int cargor_discount) {
		this.cargor_discount = cargor_discount;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setS_county(String s_county) {
		this.s_county = s_county;
	}

	public void setS_circle(String s_circle) {
		this.s_circle = s_circle;
	}

	public void setR_county(String r_county) {
		this.r_county = r_county;
	}

	public void setR_circle(String r_circle) {
		this.r_circle = r_circle;
	}

	public void setLaunch_time(String launch_time) {
		this.launch_time = launch_time;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
