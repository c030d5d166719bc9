/*
 * Shows the logged-in member's name, mobile and avatar, with a QR code that holds the name and
 * mobile as a MECARD contact. When no account is stored, it shows a toast and closes before any
 * view is filled.
 */
package com.telvador.umi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.lantebex.app.entity.Account;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.ToastHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxing.encoding.EncodingHandler;

/**
 * 我的二维码名片: 姓名、手机与名片二维码 (MECARD 格式, 扫码即可保存联系人)
 */
public class QrBusinessCardActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "QrBusinessCardActivity";
	/**
	 * Avatar options: the default header image shows while loading, for an empty URL and on
	 * failure, and the image is cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_header)
			.showImageForEmptyUri(R.drawable.default_header)
			.showImageOnFail(R.drawable.default_header).cacheInMemory(true).cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_business_card_activity);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		Account account = SharePreferenceHelper.GetAccount(getApplicationContext());
		// 未登录没有名片可出示
		if (account == null) {
			ToastHelper.showMsg(this, getString(R.string.qr_business_card_no_account), false);
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_name)).setText(account.getRealname());
		((TextView) findViewById(R.id.tv_phone)).setText(account.getMobile());
		ImageLoader.getInstance().displayImage(account.getIconurl(), (ImageView) findViewById(R.id.iv_icon), options);
		// The QR side is three fifths of the screen width, so a screen 1080 pixels wide gives 648.
		int size = getResources().getDisplayMetrics().widthPixels * 3 / 5;
		try {
			// The payload is "MECARD:N:" + name + ";TEL:" + mobile + ";;", built straight from the
			// stored account fields.
			Bitmap qr = EncodingHandler.createQRCode("MECARD:N:" + account.getRealname() + ";TEL:" + account.getMobile() + ";;",
					size, Color.WHITE);
			((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(qr);
		} catch (WriterException e) {
			// If encoding fails, the QR image view stays empty and the error is only logged.
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	void backClicked() {
		// Back is allowed at all times, since this screen never shows a loading state that a back
		// press would dismiss first.
		isBackAllowed = true;
	}
}
