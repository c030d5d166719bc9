/*
 * Serializable author of a feedback entry: login name and real name.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/** 反馈人 */
public class UserInfo implements Serializable {

	private String loginname;
	private String realname;

	public String getLoginname() {
		return loginname;
	}

	public String getRealname() {
		return realname;
	}
}
