package com.lantebex.app.entity;

/** 消息中心的一条消息 */
public class MessageCenterResp {

	private String name;
	private String content;
	private String imageurl;
	private String isread;
	private String creationtime;

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getIsread() {
		return isread;
	}

	public String getCreationtime() {
		return creationtime;
	}
}
