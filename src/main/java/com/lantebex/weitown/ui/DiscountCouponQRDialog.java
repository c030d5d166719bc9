/*
 * A themed dialog showing a large coupon QR code and coupon number. At construction it sets
 * QRImageWidth, which callers use to size the image.
 */
package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.telvador.umi.R;

/**
 * 优惠券大二维码框: qrimg 放二维码, tv_coupon_sn 放券号。
 */
public class DiscountCouponQRDialog extends Dialog {

	/** 二维码边长 (px), 屏幕较短边的 2/3; 调用方按它生成图片 */
	public int QRImageWidth;

	public DiscountCouponQRDialog(Context context, int theme) {
		super(context, theme);
		int w = context.getResources().getDisplayMetrics().widthPixels;
		int h = context.getResources().getDisplayMetrics().heightPixels;
		// For example, 720×1280 px gives min 720, times 2 equals 1440, divided by 3 equals 480 px;
		// integer division drops any fraction.
		QRImageWidth = Math.min(w, h) * 2 / 3;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_discount_coupon_qr);
	}
}
