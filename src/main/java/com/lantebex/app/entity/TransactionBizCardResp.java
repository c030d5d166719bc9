/*
 * Serializable pair linking a merchant id to a card id.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/** 扫码入会的商户会员卡 */
public class TransactionBizCardResp implements Serializable {

	private String bid;
	private String cardid;

	public String getBid() {
		return bid;
	}

	public String getCardid() {
		return cardid;
	}
}
