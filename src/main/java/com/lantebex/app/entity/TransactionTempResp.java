/*
 * Temporary card record linking merchant id, tcid and member name.
 */
package com.lantebex.app.entity;

/** 临时卡 */
public class TransactionTempResp {

	private String bid;
	private String tcid;
	private String membername;

	public String getBid() {
		return bid;
	}

	public String getTcid() {
		return tcid;
	}

	public String getMembername() {
		return membername;
	}
}
