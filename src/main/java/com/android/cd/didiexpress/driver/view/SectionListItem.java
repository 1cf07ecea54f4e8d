package com.android.cd.didiexpress.driver.view;

import com.android.cd.didiexpress.driver.objects.Order;

/**
 * One row of the finished-order list: the order and the summary string of its month section.
 */
public class SectionListItem {

	public Order item;
	/**
	 * Every row of one month carries the same section string.
	 */
	public String section;

	public SectionListItem(Order item, String section) {
		this.item = item;
		this.section = section;
	}
}
