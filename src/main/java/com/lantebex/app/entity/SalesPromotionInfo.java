/*
 * Event details inside msg_extinfo: the event id and its joined-member count as a string.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/** 资讯msg_extinfo中的活动info */
public class SalesPromotionInfo implements Serializable {

	private String id;
	private String joinmembers;

	public String getId() {
		return id;
	}

	public String getJoinmembers() {
		return joinmembers;
	}
}
