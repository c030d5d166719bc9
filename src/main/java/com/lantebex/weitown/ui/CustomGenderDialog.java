/*
 * A themed dialog whose content is dialog_gender, set in onCreate; showing the checkmarks and
 * handling clicks happen outside this class.
 */
package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.telvador.umi.R;

/**
 * 性别选择框: 男/女两行, 各带一个勾 (img_man / img_woman, 默认不显示)。
 */
public class CustomGenderDialog extends Dialog {

	public CustomGenderDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gender);
	}
}
