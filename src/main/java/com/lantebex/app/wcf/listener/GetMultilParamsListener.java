/*
 * Callback for a request that returns several results, in an order each request fixes, or a
 * failure message.
 */
package com.lantebex.app.wcf.listener;

/** 请求回几个结果, 次序由各请求约定 */
public interface GetMultilParamsListener extends FailedListener {

	void onFinish(Object... params);

	void onFailed(String message);
}
