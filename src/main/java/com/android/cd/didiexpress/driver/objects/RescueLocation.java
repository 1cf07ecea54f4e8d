package com.android.cd.didiexpress.driver.objects;

/**
 * The "rescue_point" object: where the rescue station is.
 */
public class RescueLocation {
	/**
	 * Read-only here; strings stay null and lat, lng stay 0.0 until filled from outside.
	 */
	private String name;
	private String address;
	private double lat;
	private double lng;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

}
