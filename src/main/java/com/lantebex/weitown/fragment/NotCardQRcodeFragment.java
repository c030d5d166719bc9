/*
 * First page of the screen for a card the member does not hold. It loads the card face image and
 * card name from the CardStoreResp of the hosting NotCardDetailsActivity. scrollToTop lets the
 * host reset the scroll position when the user turns to the other page.
 */
package com.lantebex.weitown.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantebex.app.entity.CardStoreResp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvador.umi.NotCardDetailsActivity;
import com.telvador.umi.R;

/**
 * 未持有会员卡第一页: 卡面与卡名, 加入后才有会员二维码
 */
public class NotCardQRcodeFragment extends Fragment {

	private ScrollView sv_qrcode;
	/**
	 * placeholder2 shows while the image loads, when the URL is empty and when loading fails;
	 * loaded images are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder2)
			.showImageForEmptyUri(R.drawable.placeholder2)
			.showImageOnFail(R.drawable.placeholder2).cacheInMemory(true)
			.cacheOnDisc(true).build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.not_card_qrcode_fragment, container, false);
		sv_qrcode = (ScrollView) contentView.findViewById(R.id.sv_qrcode);
		// The cast requires the host to be NotCardDetailsActivity; both the image and the name
		// come from the shop's bizcard.
		CardStoreResp cardResp = ((NotCardDetailsActivity) getActivity()).getCardResp();
		ImageLoader.getInstance().displayImage(cardResp.getBizcard().getFrontimageurl(),
				(ImageView) contentView.findViewById(R.id.iv_card_face), options);
		((TextView) contentView.findViewById(R.id.tv_card_name)).setText(cardResp.getBizcard().getCardname());
		return contentView;
	}

	/** 翻到另一页时回到顶部 */
	public void scrollToTop() {
		// Guards calls made before the view exists.
		if (sv_qrcode != null) {
			sv_qrcode.scrollTo(0, 0);
		}
	}
}
