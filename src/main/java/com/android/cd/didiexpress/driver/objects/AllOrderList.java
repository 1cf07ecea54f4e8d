/*
 * Holds two string arrays side by side, all_order and all_return_money, each set and read as a
 * whole array; nothing ties their lengths or element order together.
 */
package com.android.cd.didiexpress.driver.objects;

public class AllOrderList {
	private String [] all_order;
	private String [] all_return_money;
	public String[] getAll_order() {
		return all_order;
	}
	public void setAll_order(String[] all_order) {
		this.all_order = all_order;
	}
	public String[] getAll_return_money() {
		return all_return_money;
	}
	public void setAll_return_money(String[] all_return_money) {
		this.all_return_money = all_return_money;
	}
	
	
	
	
	
}
