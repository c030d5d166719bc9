/*
 * One trending search keyword, exposed read-only.
 */
package com.lantebex.app.entity;

/** 热搜关键字 */
public class TopSearchResp {

	private String key;

	public String getKey() {
		return key;
	}
}
