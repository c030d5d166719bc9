/*
 * Second page of the screen for a card the member does not hold. It reads the CardStoreResp from
 * the hosting NotCardDetailsActivity and fills in the shop name, discount, phone, address, intro
 * and memo. The host can call scrollToTop to reset the scroll position.
 */
package com.lantebex.weitown.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantebex.app.adapter.HomeCardListAdapter;
import com.lantebex.app.entity.CardStoreResp;
import com.telvador.umi.NotCardDetailsActivity;
import com.telvador.umi.R;

/**
 * 未持有会员卡第二页: 商户名、折扣、电话、地址、介绍与会员优惠
 */
public class NotCardDetailsFragment extends Fragment {

	/**
	 * Kept so scrollToTop can reset it; it is null until onCreateView runs.
	 */
	private ScrollView sv_details;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.not_card_details_fragment, container, false);
		sv_details = (ScrollView) contentView.findViewById(R.id.sv_details);
		// The cast requires the host to be NotCardDetailsActivity; the data comes from that
		// activity, not from fragment arguments.
		CardStoreResp cardResp = ((NotCardDetailsActivity) getActivity()).getCardResp();
		((TextView) contentView.findViewById(R.id.tv_shop_name)).setText(cardResp.getName());
		((TextView) contentView.findViewById(R.id.tv_discounts)).setText(getString(R.string.card_details_discount) + "："
				+ HomeCardListAdapter.formatDiscount(cardResp.getDiscounts()) + " 折");
		((TextView) contentView.findViewById(R.id.tv_shop_tel)).setText(getString(R.string.card_details_shop_tel) + cardResp.getTel());
		((TextView) contentView.findViewById(R.id.tv_shop_address)).setText(getString(R.string.card_details_shop_address)
				+ cardResp.getAddress());
		((TextView) contentView.findViewById(R.id.tv_intro)).setText(cardResp.getIntro());
		((TextView) contentView.findViewById(R.id.tv_memo)).setText(cardResp.getMemo());
		return contentView;
	}

	/** 翻到另一页时回到顶部 */
	public void scrollToTop() {
		// Guards calls made before the view exists.
		if (sv_details != null) {
			sv_details.scrollTo(0, 0);
		}
	}
}
