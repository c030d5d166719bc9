/*
 * Saved login credentials: a login name and a password.
 */
package com.lantebex.app.entity;

/** 记住的登录信息 */
public class RememberEntity {

	private String admin;
	private String psw;

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}
}
