/*
 * Serializable merchant card entry as listed in the card store, holding merchant details, card
 * number and type, favourite flag, balances and a nested CardStoreBizCard. Only cardnum and
 * pushcount can be changed after loading.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/** 名片库中的商户会员卡(搜索结果, 首页卡片列表) */
public class CardStoreResp implements Serializable {

	private String bid;
	private String name;
	private String cardnum;
	private String cardtype;
	private String extra;
	private String intro;
	private String tel;
	private String address;
	private String memo;
	/**
	 * Favourite flag kept as a string; no parsing here.
	 */
	private String isfav;
	private String discounts;
	private String amounts;
	private String points;
	/**
	 * The only numeric field; as a primitive int it reads 0 when never set.
	 */
	private int pushcount;
	/**
	 * Null unless set from outside; no default object is created.
	 */
	private CardStoreBizCard bizcard;

	public String getBid() {
		return bid;
	}

	public String getName() {
		return name;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public String getCardtype() {
		return cardtype;
	}

	public String getExtra() {
		return extra;
	}

	public String getIntro() {
		return intro;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public String getMemo() {
		return memo;
	}

	public String getIsfav() {
		return isfav;
	}

	public String getDiscounts() {
		return discounts;
	}

	public String getAmounts() {
		return amounts;
	}

	public String getPoints() {
		return points;
	}

	public int getPushcount() {
		return pushcount;
	}

	public void setPushcount(int pushcount) {
		this.pushcount = pushcount;
	}

	public CardStoreBizCard getBizcard() {
		return bizcard;
	}
}
