/*
 * A themed dialog whose content is dialog_custom, set in onCreate, so its views exist only after
 * show() has created it.
 */
package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.telvador.umi.R;

/**
 * 通用提示框: 标题, 内容, 确定/取消按钮和右上角关闭图; 文字和点击由调用方在 show() 之后设置。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom);
	}
}
