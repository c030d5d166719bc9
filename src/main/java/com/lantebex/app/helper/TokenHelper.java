package com.lantebex.app.helper;

import android.content.Context;
import android.net.Uri;

/**
 * 接口URL后附加的登录token参数. 服务里的URL不带查询串, 所以默认以"?"开头.
 * 未登录(没有token)时返回"".
 */
public class TokenHelper {

	/** 卡券平台(Constant.BaseKaKaTool)接口: "?token=<token>" */
	public static String FetchKaKaToolToken(Context context) {
		return FetchToken(context, true);
	}

	/**
	 * 社区平台(Constant.BaseUrl)接口.
	 * isFirstParam为true时返回"?token=<token>", 为false时(URL已带查询串)返回"&token=<token>".
	 */
	public static String FetchToken(Context context, boolean isFirstParam) {
		String token = SharePreferenceHelper.getToken(context);
		if (StringUtils.isEmpty(token)) {
			return "";
		}
		return (isFirstParam ? "?" : "&") + "token=" + Uri.encode(token);
	}
}
