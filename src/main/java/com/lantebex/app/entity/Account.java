/*
 * Logged-in account profile with id, avatar URL, name, mobile, school, gender and birthday, all
 * held as strings and exposed through getters only.
 */
package com.lantebex.app.entity;

/** 登录账号 */
public class Account {

	private String cid;
	private String iconurl;
	private String realname;
	private String mobile;
	private String schoolname;
	private String gender;
	/**
	 * Stored as text; no date parsing happens here.
	 */
	private String birthday;

	public String getCid() {
		return cid;
	}

	public String getIconurl() {
		return iconurl;
	}

	public String getRealname() {
		return realname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}
}
