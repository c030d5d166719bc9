/*
 * Repair category option with an id and display name.
 */
package com.lantebex.app.entity;

/** 维修类型 */
public class RepairSubtypeResp {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
