/*
 * One points consumption record: status code, description and creation time, all strings.
 */
package com.lantebex.app.entity;

/** 积分消费记录 */
public class PointConsumeListResp {

	private String status;
	private String content;
	private String creationtime;

	public String getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public String getCreationtime() {
		return creationtime;
	}
}
