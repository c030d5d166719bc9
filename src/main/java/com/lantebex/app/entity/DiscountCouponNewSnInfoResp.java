/*
 * One coupon serial number with status and validity dates; the list adapter treats status "1" as
 * used and appends " 23:59:59" to end_date before its expiry check.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/** 优惠券的一个SN码 */
public class DiscountCouponNewSnInfoResp implements Serializable {

	private String sn;
	private String status;
	private String start_date;
	private String end_date;

	public String getSn() {
		return sn;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getEnd_date() {
		return end_date;
	}
}
