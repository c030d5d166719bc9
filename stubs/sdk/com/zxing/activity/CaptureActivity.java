/*
 * Stand-in for the bundled zxing scanner screen CaptureActivity, and for the camera behind it: instead of
 * a camera preview it decodes (zxing core) the QR image in the file that the system property umi.camera
 * names, then opens the result screen for the code as the scanner does.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lantebex.app.entity.TransactionBizCardResp;
import com.lantebex.app.entity.TransactionBizInfoResp;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.telvador.umi.R;
import com.telvador.umi.ScanResultDoorOpenActivity;
import com.telvador.umi.ScanResultMemberActivity;
import com.telvador.umi.ScanResultTempActivity;
import com.telvador.umi.ScanResultTransactionActivity;

/**
 * 扫描二维码, 按内容打开扫码结果页, 结果页的 RESULT_OK 原样回给 MainActivity. 二维码的形式:
 * umi://shop?bid=B[&cid=推荐人] 加会员, umi://tempcard?bid=B&tcid=T 领临时卡, umi://door?qrcode=Q 开门,
 * umi://trs?tnum=N 交易, umi://points?tnum=N 积分转入, umi://pay?code=C 二维码交易.
 */
public class CaptureActivity extends Activity {

	private static final int INTENT_ACTION_SCAN_RESULT = 1;

	private TextView txtState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		txtState = (TextView) findViewById(R.id.txt_state);
		String code = camera();
		if (code == null) {
			txtState.setText(R.string.scan_nothing);
		} else {
			route(code);
		}
	}

	/** 按二维码的形式打开对应的结果页; 认不出的二维码只显示出来 */
	private void route(String code) {
		Uri uri = Uri.parse(code);
		String form = "umi".equals(uri.getScheme()) ? uri.getHost() : null;
		Intent intent = null;
		if ("shop".equals(form) && has(uri, "bid")) {
			String cid = has(uri, "cid") ? uri.getQueryParameter("cid") : "-1";
			loadShop(uri.getQueryParameter("bid"), cid);
			return;
		} else if ("tempcard".equals(form) && has(uri, "bid") && has(uri, "tcid")) {
			intent = new Intent(this, ScanResultTempActivity.class);
			intent.putExtra("bid", uri.getQueryParameter("bid"));
			intent.putExtra("tcid", uri.getQueryParameter("tcid"));
		} else if ("door".equals(form) && has(uri, "qrcode")) {
			intent = new Intent(this, ScanResultDoorOpenActivity.class);
			intent.putExtra("qrcode", uri.getQueryParameter("qrcode"));
		} else if (("trs".equals(form) || "points".equals(form)) && has(uri, "tnum")) {
			intent = new Intent(this, ScanResultTransactionActivity.class);
			intent.putExtra("tnum", uri.getQueryParameter("tnum"));
			intent.putExtra("isTransaction", "trs".equals(form));
		} else if ("pay".equals(form) && has(uri, "code")) {
			intent = new Intent(this, ScanResultTransactionActivity.class);
			intent.putExtra("Code", uri.getQueryParameter("code"));
			intent.putExtra("isTransaction", true);
		}
		if (intent == null) {
			txtState.setText(getString(R.string.scan_unknown, code));
		} else {
			startActivityForResult(intent, INTENT_ACTION_SCAN_RESULT);
		}
	}

	private static boolean has(Uri uri, String key) {
		String value = uri.getQueryParameter(key);
		return value != null && value.length() > 0;
	}

	/** 商户码: 先取商户与其会员卡, 再打开加会员页 */
	private void loadShop(String bid, final String cid) {
		txtState.setText(R.string.txt_being_processed);
		new TransactionService(getApplicationContext()).getShopInfo(bid,
				new GetTwoRecordListener<TransactionBizInfoResp, TransactionBizCardResp>() {
					@Override
					public void onFinish(TransactionBizInfoResp biz, TransactionBizCardResp bizCard) {
						Intent intent = new Intent(CaptureActivity.this, ScanResultMemberActivity.class);
						intent.putExtra("cid", cid);
						intent.putExtra("biz", biz);
						intent.putExtra("bizCard", bizCard);
						startActivityForResult(intent, INTENT_ACTION_SCAN_RESULT);
					}

					@Override
					public void onFailed(String message) {
						txtState.setText(message);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTENT_ACTION_SCAN_RESULT) {
			// 结果页加了卡或完成了交易 (RESULT_OK) 时 MainActivity 刷新首页会员卡
			setResult(resultCode);
			finish();
		}
	}

	/** The camera: the QR code in the umi.camera file; null when it is unset, unreadable or holds no QR code (nothing scanned). */
	private String camera() {
		String path = System.getProperty("umi.camera");
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
