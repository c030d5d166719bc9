/*
 * Global animation ids shared across screens; clear resets both to 1.
 */
package com.lantebex.app.helper;

/**
 * 下次界面切换要用的进入/退出动画资源id, 1表示未设置.
 */
public class AnimCommon {

	public static int in = 1;
	public static int out = 1;

	public static void clear() {
		in = 1;
		out = 1;
	}
}
