/*
 * Holds one cash-back row: the time as text, the amount, the order it belongs to, a status code
 * and caggo. caggo has no setter, so code here can only read it.
 */
package com.android.cd.didiexpress.driver.objects;

/**
 * A cash-back row of table returnmoney.
 */
public class ReturnMoney {
	private String time;
	private int money;
	private int order_id;
	private int status;
	private int caggo;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCaggo() {
		return caggo;
	}

}
