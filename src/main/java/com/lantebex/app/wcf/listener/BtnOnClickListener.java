/*
 * Generic over the row's data type T, so different list rows can reuse it.
 */
package com.lantebex.app.wcf.listener;

/** 列表行内按钮点击, 带出该行的数据 */
public interface BtnOnClickListener<T> {

	void onClick(T data);
}
