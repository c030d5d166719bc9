/*
 * Serializable news item with id, msg_type, content, creation time and a nested
 * SalesPromotionExtInfo that carries join state and event details.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/** 资讯(msg, vote, events) */
public class SalesPromotionListResp implements Serializable {

	private String tid;
	/**
	 * Type kept as a string; no mapping is done here.
	 */
	private String msg_type;
	private String content;
	private String creationtime;
	private SalesPromotionExtInfo msg_extinfo;

	public String getTid() {
		return tid;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public String getContent() {
		return content;
	}

	public String getCreationtime() {
		return creationtime;
	}

	public SalesPromotionExtInfo getMsg_extinfo() {
		return msg_extinfo;
	}
}
