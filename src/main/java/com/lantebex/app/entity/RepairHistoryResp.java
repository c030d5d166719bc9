/*
 * One repair request record: id, status, description and last-modified time, each a string.
 */
package com.lantebex.app.entity;

/** 报修记录 */
public class RepairHistoryResp {

	private String id;
	private String status;
	private String content;
	private String modifiedtime;

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public String getModifiedtime() {
		return modifiedtime;
	}
}
