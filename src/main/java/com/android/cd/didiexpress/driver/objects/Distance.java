/*
 * Pairs an order_id with two float values, dis_rev and dis_send, each set and read on its own; no
 * unit or computation is applied here.
 */
package com.android.cd.didiexpress.driver.objects;

public class Distance {
	private int order_id;
	private float dis_rev;
	private float dis_send;
	public int getOrder_id() {
		return order_id;
	}
	public float getDis_rev() {
		return dis_rev;
	}
	public float getDis_send() {
		return dis_send;
	}
	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}
	public void setDis_rev(float dis_rev) {
		this.dis_rev = dis_rev;
	}
	public void setDis_send(float dis_send) {
		this.dis_send = dis_send;
	}
	
	
	
}
