/*
 * Serializable card summary nested inside CardStoreResp, giving the card's id, name and front
 * image URL.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/** CardStoreResp中的名片(bizcard) */
public class CardStoreBizCard implements Serializable {

	private String cardid;
	private String cardname;
	private String frontimageurl;

	public String getCardid() {
		return cardid;
	}

	public String getCardname() {
		return cardname;
	}

	public String getFrontimageurl() {
		return frontimageurl;
	}
}
