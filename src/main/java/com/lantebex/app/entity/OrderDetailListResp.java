/*
 * One order line: title, price and amount, each a string.
 */
package com.lantebex.app.entity;

/** 订单明细的一项 */
public class OrderDetailListResp {

	private String title;
	private String price;
	private String amount;

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getAmount() {
		return amount;
	}
}
