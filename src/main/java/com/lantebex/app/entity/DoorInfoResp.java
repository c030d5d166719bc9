/*
 * Door access entry with a name and address.
 */
package com.lantebex.app.entity;

/** 门禁 */
public class DoorInfoResp {

	private String name;
	private String address;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
