/*
 * Shared failure callback, which GetListListener extends and redeclares.
 */
package com.lantebex.app.wcf.listener;

/** 请求失败时回报失败文字 */
public interface FailedListener {

	void onFailed(String message);
}
