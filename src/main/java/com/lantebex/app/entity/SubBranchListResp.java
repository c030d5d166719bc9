/*
 * One branch with its name, address and phone as strings.
 */
package com.lantebex.app.entity;

/** 商户的分店(会员卡详情) */
public class SubBranchListResp {

	private String name;
	private String address;
	private String tel;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}
}
