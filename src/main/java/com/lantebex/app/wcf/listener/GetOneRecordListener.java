/*
 * Callback that delivers one typed result of a request, or a failure message.
 */
package com.lantebex.app.wcf.listener;

/** 请求回一个结果 */
public interface GetOneRecordListener<T> extends FailedListener {

	void onFinish(T data);

	void onFailed(String message);
}
