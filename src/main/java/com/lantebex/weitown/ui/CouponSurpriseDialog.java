/*
 * A themed dialog whose content is dialog_coupon_surprise, set in onCreate; filling its views and
 * handling clicks happen outside this class.
 */
package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.telvador.umi.R;

/**
 * 收到优惠券的惊喜框: 券名, 张数, 来自哪家店, 确定按钮。
 */
public class CouponSurpriseDialog extends Dialog {

	public CouponSurpriseDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_coupon_surprise);
	}
}
