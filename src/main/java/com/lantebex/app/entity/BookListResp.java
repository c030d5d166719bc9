/*
 * Serializable appointment record with id, booking time, status and content, all kept as strings.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/** 预约 */
public class BookListResp implements Serializable {

	private String aid;
	private String booktime;
	/**
	 * Raw status code; no mapping is done here.
	 */
	private String status;
	private String content;

	public String getAid() {
		return aid;
	}

	public String getBooktime() {
		return booktime;
	}

	public String getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}
}
