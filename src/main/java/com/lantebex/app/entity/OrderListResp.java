/*
 * Order summary with number, creation time and total price as strings; status alone is an int, so
 * it reads 0 if never set.
 */
package com.lantebex.app.entity;

/** 订单 */
public class OrderListResp {

	private String orderno;
	private String creationtime;
	private String totalprice;
	private int status;

	public String getOrderno() {
		return orderno;
	}

	public String getCreationtime() {
		return creationtime;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public int getStatus() {
		return status;
	}
}
