/*
 * Serializable feedback item: the submitting user, the feedback text, the merchant's reply and the
 * creation time.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/** 意见反馈及商户回复 */
public class FeedbackResp implements Serializable {

	private String id;
	private UserInfo userinfo;
	private String content;
	/**
	 * Holds the merchant's reply separately from the user's own content.
	 */
	private String replycontent;
	private String creationtime;

	public String getId() {
		return id;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public String getContent() {
		return content;
	}

	public String getReplycontent() {
		return replycontent;
	}

	public String getCreationtime() {
		return creationtime;
	}
}
