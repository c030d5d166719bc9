/*
 * Delivery notice text plus its creation time as unix seconds in a string.
 */
package com.lantebex.app.entity;

/** 快递通知列表的一条 */
public class DeliveryResp {

	private String content;
	private String creationtime;

	public String getContent() {
		return content;
	}

	public String getCreationtime() {
		return creationtime;
	}
}
