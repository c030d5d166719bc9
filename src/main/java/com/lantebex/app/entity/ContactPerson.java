/*
 * Phone contact with name, mobile number and a pinyin group key; ChineseSort orders contacts by
 * that key, placing "#" last, and by the name's pinyin within a key.
 */
package com.lantebex.app.entity;

/** 手机通讯录中的联系人 */
public class ContactPerson {

	private String membername;
	private String mobile;
	private String pinyin;

	public String getMembername() {
		return membername;
	}

	public void setMembername(String membername) {
		this.membername = membername;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
