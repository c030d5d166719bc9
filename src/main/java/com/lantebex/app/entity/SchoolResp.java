/*
 * Serializable school entry holding its id (bid) and name.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/** 学校 */
public class SchoolResp implements Serializable {

	private String bid;
	private String name;

	public String getBid() {
		return bid;
	}

	public String getName() {
		return name;
	}
}
