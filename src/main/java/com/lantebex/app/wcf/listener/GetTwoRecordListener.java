/*
 * Callback that delivers two typed results of one request, or a failure message.
 */
package com.lantebex.app.wcf.listener;

/** 请求回两个结果 */
public interface GetTwoRecordListener<A, B> extends FailedListener {

	void onFinish(A data1, B data2);

	void onFailed(String message);
}
