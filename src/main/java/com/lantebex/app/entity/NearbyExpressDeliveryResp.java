/*
 * Nearby parcel outlet with shop name, address, phone and image URL, all strings with getters
 * only.
 */
package com.lantebex.app.entity;

/** 附近快递网点 */
public class NearbyExpressDeliveryResp {

	private String shopname;
	private String address;
	private String tel;
	private String imageurl;

	public String getShopname() {
		return shopname;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getImageurl() {
		return imageurl;
	}
}
