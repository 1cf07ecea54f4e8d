package com.android.cd.didiexpress.driver.objects;

/**
 * A row of table citys: the weather service's number for a city.
 */
public class WeatherCity {
	private String province;
	private String citys;
	/**
	 * Only number can be read back; the other fields are stored but have no getters.
	 */
	private String number;
	private String firstpy;
	private String allpy;
	private String allfirstpy;

	public WeatherCity(String province, String citys, String number, String firstpy, String allpy,
			String allfirstpy) {
		this.province = province;
		this.citys = citys;
		this.number = number;
		this.firstpy = firstpy;
		this.allpy = allpy;
		this.allfirstpy = allfirstpy;
	}

	public String getNumber() {
		return number;
	}
}
