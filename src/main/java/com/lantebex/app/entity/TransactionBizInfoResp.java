/*
 * Serializable merchant details for a transaction or joining: id, name, phone, address and
 * rankname, all read-only strings.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/** 交易/入会的商户 */
public class TransactionBizInfoResp implements Serializable {

	private String bid;
	private String name;
	private String tel;
	private String address;
	private String rankname;

	public String getBid() {
		return bid;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public String getRankname() {
		return rankname;
	}
}
