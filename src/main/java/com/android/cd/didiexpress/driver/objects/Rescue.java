/*
 * Holds one rescue record: a float rating, contact and truck strings, and an actions code whose
 * values 1 to 4 are named in the nested RecuseActions.
 */
package com.android.cd.didiexpress.driver.objects;

public class Rescue {
	private float rescuer_rating;
	private int order_id;
	private String name;
	private String truck_num;
	private String phone;
	private String station_name;
	private int actions;

	public float getRescuer_rating() {
		return rescuer_rating;
	}

	public void setRescuer_rating(float rescuer_rating) {
		this.rescuer_rating = rescuer_rating;
	}

	/**
	 * These are compile-time constants, so Rescue.RecuseActions.action_working is usable without
	 * an instance; setActions still accepts any int.
	 */
	public class RecuseActions {
		public static final int action_waiting = 1;
		public static final int action_working = 2;
		public static final int action_finished = 3;
		public static final int action_canceled = 4;

	}

	public String getName() {
		return name;
	}

	/**
	 * order_id has this getter, spelled getOrder_Id, but no setter in the class, so through the
	 * shown methods it stays 0.
	 */
	public int getOrder_Id() {
		return order_id;
	}

	public String getTruck_num() {
		return truck_num;
	}

	public String getPhone() {
		return phone;
	}

	public String getStation_name() {
		return station_name;
	}

	public int getActions() {
		return actions;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTruck_num(String truck_num) {
		this.truck_num = truck_num;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}

	public void setActions(int actions) {
		this.actions = actions;
	}
}
