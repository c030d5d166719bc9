/*
 * Details of a held membership card: card and merchant ids, card name, front and back image URLs,
 * balances for points, amounts and discounts, and the merchant's name, phone and address.
 */
package com.lantebex.app.entity;

/** 持有的会员卡详情 */
public class CardResp {

	private String cardid;
	private String bid;
	private String cardname;
	private String backimageurl;
	private String points;
	private String amounts;
	private String discounts;
	private String frontimageurl;
	private String name;
	private String tel;
	private String address;

	public String getCardid() {
		return cardid;
	}

	public String getBid() {
		return bid;
	}

	public String getCardname() {
		return cardname;
	}

	public String getBackimageurl() {
		return backimageurl;
	}

	public String getPoints() {
		return points;
	}

	/**
	 * Points and amounts are the only fields with setters, so only these balances can be changed
	 * after loading.
	 */
	public void setPoints(String points) {
		this.points = points;
	}

	public String getAmounts() {
		return amounts;
	}

	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}

	public String getDiscounts() {
		return discounts;
	}

	public String getFrontimageurl() {
		return frontimageurl;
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
}
