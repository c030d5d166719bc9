/*
 * Builds the token query string that BaseService.post appends, from the token
 * SharePreferenceHelper stores.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.net.Uri;

/**
 * 接口URL后附加的登录token参数"?token=<token>". 服务里的URL不带查询串.
 * 未登录(没有token)时返回"".
 */
public class TokenHelper {

	/** 卡券平台(Constant.BaseKaKaTool)接口 */
	public static String FetchKaKaToolToken(Context context) {
		return FetchToken(context, true);
	}

	/** 社区平台(Constant.BaseUrl)接口. isFirstParam: 调用方都传 true */
	public static String FetchToken(Context context, boolean isFirstParam) {
		String token = SharePreferenceHelper.getToken(context);
		if (StringUtils.isEmpty(token)) {
			return "";
		}
		// Uri.encode escapes reserved characters, so a token "a+b/c" becomes "?token=a%2Bb%2Fc".
		return "?token=" + Uri.encode(token);
	}
}
