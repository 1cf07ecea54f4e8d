package com.android.cd.didiexpress.driver.view;

import com.android.cd.didiexpress.driver.objects.ReturnObject;

/**
 * One row of the cash-back list: the order and the summary string of its month section.
 */
public class CashSectionListItem {

	public ReturnObject item;
	/**
	 * Every row of one month carries the same section string.
	 */
	public String section;

	public CashSectionListItem(ReturnObject item, String section) {
		this.item = item;
		this.section = section;
	}
}
