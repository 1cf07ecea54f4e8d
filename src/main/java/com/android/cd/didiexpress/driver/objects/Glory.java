/*
 * Holds four int totals with getters and setters and no logic. The amounts are whole numbers with
 * no unit shown here, and each one is 0 until it is set.
 */
package com.android.cd.didiexpress.driver.objects;

/**
 * The driver's totals: order count, income, cash-back not yet paid and cash-back paid.
 */
public class Glory {
	private int count;
	private int money;
	private int fresh_money;
	private int returned_money;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getFresh_money() {
		return fresh_money;
	}

	public void setFresh_money(int fresh_money) {
		this.fresh_money = fresh_money;
	}

	public int getReturned_money() {
		return returned_money;
	}

	public void setReturned_money(int returned_money) {
		this.returned_money = returned_money;
	}

}
