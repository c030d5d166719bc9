/*
 * Null-safe emptiness checks, an http/https check for image URLs, and filling of web card URL
 * templates from the stored account.
 */
package com.lantebex.app.helper;

import android.content.Context;

import com.lantebex.app.entity.Account;

public class StringUtils {

	/** null 或 "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 可以加载的图片地址(http/https) */
	public static boolean isImageUrl(String url) {
		return isNotEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * 填入网页卡地址模板中的参数: {ownerid}(可为null), {bid}, 及当前账号的 {cid}(未登录为 "-1").
	 */
	public static String replaceParams(Context context, String url, String ownerid, String bid) {
		Account account = SharePreferenceHelper.GetAccount(context);
		String cid = account != null ? account.getCid() : "-1";
		// Every occurrence is replaced; bid must not be null, since String.replace throws on a
		// null replacement. Example: "c={cid}&b={bid}" with bid "5" while logged out gives
		// "c=-1&b=5".
		return url.replace("{ownerid}", ownerid == null ? "" : ownerid)
				.replace("{bid}", bid)
				.replace("{cid}", cid);
	}
}
