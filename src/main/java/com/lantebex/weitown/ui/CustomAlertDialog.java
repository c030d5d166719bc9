/*
 * A themed dialog whose content is dialog_custom_alert, set in onCreate; its text and button
 * actions are set outside this class.
 */
package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.telvador.umi.R;

/**
 * 网页 alert 用的提示框: 内容和确定/取消按钮。
 */
public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_alert);
	}
}
