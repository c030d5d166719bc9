/*
 * Serializable community entry holding only its id (bid) and display name.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/** 社区 */
public class CommunityAllResp implements Serializable {

	private String bid;
	private String name;

	public String getBid() {
		return bid;
	}

	public String getName() {
		return name;
	}
}
