/*
 * First page of the card details screen. It loads the host card's face image through Universal
 * Image Loader, using one placeholder for loading, empty URL and failure, with caching in memory
 * and on disc. It then draws a member QR code that joins the logged-in account's cid and the card
 * id. The host calls scrollToTop when paging.
 */
package com.lantebex.weitown.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvador.umi.CardNewDetailsActivity;
import com.telvador.umi.R;
import com.zxing.encoding.EncodingHandler;

/**
 * 会员卡详情第一页: 卡面与会员二维码, 商户扫此码识别会员 (umi://member?cid=会员&cardid=卡)
 */
public class CardQRCodeNewFragment extends Fragment {

	private static final String TAG = "CardQRCodeNewFragment";
	private ScrollView sv_qrcode;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder2)
			.showImageForEmptyUri(R.drawable.placeholder2)
			.showImageOnFail(R.drawable.placeholder2).cacheInMemory(true)
			.cacheOnDisc(true).build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.card_qrcode_new_fragment, container, false);
		sv_qrcode = (ScrollView) contentView.findViewById(R.id.sv_qrcode);
		CardResp cardResp = ((CardNewDetailsActivity) getActivity()).getCardResp();
		ImageLoader.getInstance().displayImage(cardResp.getFrontimageurl(),
				(ImageView) contentView.findViewById(R.id.iv_card_face), options);
		((TextView) contentView.findViewById(R.id.tv_card_name)).setText(cardResp.getCardname());

		// Needs a logged-in account, because its cid goes into the code.
		Account account = SharePreferenceHelper.GetAccount(getActivity());
		// The QR side is three fifths of the screen width in pixels. For example, 1080 px wide
		// gives 1080 * 3 / 5 = 648 px. Multiplying first avoids losing precision in the integer
		// division.
		int size = getResources().getDisplayMetrics().widthPixels * 3 / 5;
		try {
			Bitmap qr = EncodingHandler.createQRCode("umi://member?cid=" + account.getCid() + "&cardid=" + cardResp.getCardid(),
					size, Color.WHITE);
			((ImageView) contentView.findViewById(R.id.iv_qrcode)).setImageBitmap(qr);
		} catch (WriterException e) {
			// On encoding failure the error is logged and the QR view keeps whatever the layout
			// gave it.
			Log.e(TAG, e.toString());
		}
		return contentView;
	}

	/** 翻到另一页时回到顶部 */
	public void scrollToTop() {
		if (sv_qrcode != null) {
			sv_qrcode.scrollTo(0, 0);
		}
	}
}
