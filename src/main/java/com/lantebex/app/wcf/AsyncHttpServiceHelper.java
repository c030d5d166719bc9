package com.lantebex.app.wcf;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 
 * @ClassName: AsyncHttpServiceHelper
 * @Description: 全部网络请求的唯一出口, 共用一个 AsyncHttpClient; 回调在调用者的 looper 上
 * 
 */
public class AsyncHttpServiceHelper {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, JsonHttpResponseHandler handler) {
		client.post(serverUrl(url), params, handler);
	}

	// 系统属性 umi.server (如 http://127.0.0.1:8787) 设置时, 替换 url 的 scheme、host、port, 保留 path 与 query (网页的地址也经此)
	public static String serverUrl(String url) {
		String server = System.getProperty("umi.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int start = url.indexOf("://");
		start = start < 0 ? 0 : start + 3;
		int end = url.length();
		for (int i = start; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		return server + url.substring(end);
	}
}
