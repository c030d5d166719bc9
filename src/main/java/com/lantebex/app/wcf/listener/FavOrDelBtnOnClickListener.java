/*
 * Both callbacks identify the clicked row only by its list position.
 */
package com.lantebex.app.wcf.listener;

/** 卡片行的收藏与删除按钮 */
public interface FavOrDelBtnOnClickListener {

	void favIconOnClick(int position);

	void delIconOnClick(int position);
}
