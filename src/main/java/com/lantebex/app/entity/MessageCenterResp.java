/*
 * One message-center entry with id, type code, sender name, content, image, read flag and creation
 * time; isread is the only field with a setter, so a message can be marked read locally.
 */
package com.lantebex.app.entity;

/** 消息中心的一条消息 */
public class MessageCenterResp {

	private String tid;
	private String type;
	private String name;
	private String content;
	private String imageurl;
	private String isread;
	private String creationtime;

	public String getTid() {
		return tid;
	}

	/** "6" 预约, "7" 反馈, "10" 活动, "5" 优惠券 */
	public String getType() {
		return type;
	}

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

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getCreationtime() {
		return creationtime;
	}
}
