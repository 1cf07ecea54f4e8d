package com.android.cd.didiexpress.driver.objects;

/**
 * The code the driver shows to collect cash-back.
 */
public class ReturnMoneyCode {
	/**
	 * No setter; code stays null until filled from outside.
	 */
	private String code;

	public String getCode() {
		return code;
	}

}
