/*
 * Click callback for a button inside a list row, passing the row position.
 */
package com.lantebex.app.wcf.listener;

/** 列表行内按钮点击, 带出行号 */
public interface ItemBtnOnClickListener {

	void clickFinish(int position);
}
