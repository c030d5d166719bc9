/*
 * Extra data on a news item: whether the user joined, and the event's SalesPromotionInfo.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/** 资讯的msg_extinfo */
public class SalesPromotionExtInfo implements Serializable {

	private String is_join;
	private SalesPromotionInfo info;

	public String getIs_join() {
		return is_join;
	}

	public SalesPromotionInfo getInfo() {
		return info;
	}
}
