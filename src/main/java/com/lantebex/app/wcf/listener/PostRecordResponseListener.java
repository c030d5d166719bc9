/*
 * Callback for a request whose only result is text: success text or failure text.
 */
package com.lantebex.app.wcf.listener;

/** 请求只回一段文字的结果 */
public interface PostRecordResponseListener extends FailedListener {

	void onFinish(String succString);

	void onFailed(String failString);
}
