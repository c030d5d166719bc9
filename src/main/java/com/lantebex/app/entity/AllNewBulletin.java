/*
 * One bulletin with title, body, optional phone and creation time as unix seconds in a string.
 */
package com.lantebex.app.entity;

/** 公告列表的一条公告 */
public class AllNewBulletin {

	private String title;
	private String content;
	/**
	 * Blank hides the call button.
	 */
	private String tel;
	private String creationtime;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTel() {
		return tel;
	}

	public String getCreationtime() {
		return creationtime;
	}
}
