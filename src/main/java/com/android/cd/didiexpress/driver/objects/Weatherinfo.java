package com.android.cd.didiexpress.driver.objects;

/**
 * The "weatherinfo" object of the weather reply.
 */
public class Weatherinfo {
	/**
	 * Read-only; both stay null until filled from outside.
	 */
	private String weather1;
	private String temp1;

	public String getWeather1() {
		return weather1;
	}

	public String getTemp1() {
		return temp1;
	}

}
