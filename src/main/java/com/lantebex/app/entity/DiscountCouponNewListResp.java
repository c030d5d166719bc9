/*
 * Serializable coupon with its merchant details, card, text, image, counts and a nested list of
 * serial numbers. unuse and sns are the only mutable fields, letting a caller replace the unused
 * count and the serial list after loading.
 */
package com.lantebex.app.entity;

import java.io.Serializable;
import java.util.List;

/** 优惠券(含各SN) */
public class DiscountCouponNewListResp implements Serializable {

	private String bid;
	private String name;
	private String address;
	private String tel;
	private String cardid;
	private String cardnum;
	private String title;
	private String contents;
	private String imageurl;
	/**
	 * Counts and flags are kept as strings, so callers must parse them before any arithmetic.
	 */
	private String amount;
	private String used;
	private String unuse;
	private String expire;
	private String isalliance;
	/**
	 * Each element backs one row of DiscountCouponNewSNListAdapter.
	 */
	private List<DiscountCouponNewSnInfoResp> sns;

	public String getBid() {
		return bid;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getCardid() {
		return cardid;
	}

	public String getCardnum() {
		return cardnum;
	}

	public String getTitle() {
		return title;
	}

	public String getContents() {
		return contents;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getAmount() {
		return amount;
	}

	public String getUsed() {
		return used;
	}

	public String getUnuse() {
		return unuse;
	}

	public void setUnuse(String unuse) {
		this.unuse = unuse;
	}

	public String getExpire() {
		return expire;
	}

	public String getIsalliance() {
		return isalliance;
	}

	public List<DiscountCouponNewSnInfoResp> getSns() {
		return sns;
	}

	public void setSns(List<DiscountCouponNewSnInfoResp> sns) {
		// Replaces the list reference; an adapter still holding the old list will not see the new
		// one.
		this.sns = sns;
	}
}
