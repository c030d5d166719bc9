/*
 * Card name with its amounts, discounts and points balances, each held as an unparsed string.
 */
package com.lantebex.app.entity;

/** 会员卡余额(交易, 临时卡) */
public class TransactionCardInfoResp {

	private String cardname;
	private String amounts;
	private String discounts;
	private String points;

	public String getCardname() {
		return cardname;
	}

	public String getAmounts() {
		return amounts;
	}

	public String getDiscounts() {
		return discounts;
	}

	public String getPoints() {
		return points;
	}
}
