/*
 * lastTime and lastID together form the paging cursor. onFailed repeats FailedListener's
 * declaration.
 */
package com.lantebex.app.wcf.listener;

import java.util.List;

/** 请求回一页列表及下一页的游标 */
public interface GetListListener<T> extends FailedListener {

	void onFinish(List<T> data, String lastTime, String lastID);

	void onFailed(String message);
}
