/*
 * Lists the signed-in member's coupons in a ListView, optionally narrowed to one merchant or card
 * by the "bid" and "cardid" extras. onCreate builds the views, loads the list through
 * DiscountCouponService and reports the card's new-coupon count as read. Tapping a row opens the
 * detail screen for a result. A RESULT_OK from that screen sets isChanged and reloads the list,
 * and backClicked then returns RESULT_OK to this screen's own caller so it can refresh as well.
 */
package com.telvador.umi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.CTHAdapter;
import com.lantebex.app.entity.DiscountCouponNewListResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券 (coupon/getmylist); 带 "bid"/"cardid" 打开时只列该商户的。
 * 点一行打开 DiscountCouponNewDetailActivity; 详情回 RESULT_OK (转赠或用券) 时重新加载, 本页返回时也回 RESULT_OK。
 */
public class DiscountCouponNewActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult checks to pick out the detail screen's result.
	 */
	private static final int INTENT_ACTION_OPEN_DETAIL = 1;

	private DiscountCouponService discountCouponService;
	private String bid, cardid;
	/**
	 * Set when any detail screen reports a change and read only in backClicked, so the caller
	 * learns of changes made across several detail visits.
	 */
	private boolean isChanged = false;
	/**
	 * The adapter is given this same list object, so reloads clear and refill it in place;
	 * assigning a new list would leave the adapter showing the old rows.
	 */
	private ArrayList<DiscountCouponNewListResp> datas = new ArrayList<DiscountCouponNewListResp>();

	private Button btnBack;
	private TextView txt_title, tv_no_data;
	private ListView listview;
	private CouponListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon_new_activity);
		// Either extra may be absent; getMyList then sends "" for it in place of null.
		bid = getIntent().getStringExtra("bid");
		cardid = getIntent().getStringExtra("cardid");
		prepareView();
		getMyList();
		// 看过这张卡的优惠券: 新券计数 (c13) 报为已读, 返回卡详情时角标随之消失
		new CheckMsgService(getApplicationContext()).markRead(cardid, true);
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getResources().getString(R.string.card_details_coupon));
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new CouponListAdapter(this, datas);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DiscountCouponNewActivity.this, DiscountCouponNewDetailActivity.class);
				// position indexes datas directly, which matches the rows because the adapter
				// draws from the same list.
				intent.putExtra("discountCouponNewListResp", datas.get(position));
				startActivityForResult(intent, INTENT_ACTION_OPEN_DETAIL);
			}
		});

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void getMyList() {
		// Created on first load and reused for every reload that follows a change in a detail
		// screen.
		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(getApplicationContext());
		}
		// backClicked checks this indicator: a back press while it shows only hides it.
		showLoading(getResources().getString(R.string.loading_data));
		discountCouponService.getMyList(bid == null ? "" : bid, cardid == null ? "" : cardid,
				new GetOneRecordListener<ArrayList<DiscountCouponNewListResp>>() {
					@Override
					public void onFinish(ArrayList<DiscountCouponNewListResp> data) {
						hideLoading();
						// Clearing first makes a reload replace the rows instead of appending to
						// them.
						datas.clear();
						datas.addAll(data);
						adapter.notifyDataSetChanged();
						// 空列表时显示 "暂无优惠券"
						listview.setEmptyView(tv_no_data);
					}

					@Override
					public void onFailed(String message) {
						// datas is left untouched on failure, so a failed reload keeps the rows
						// already shown.
						hideLoading();
						ToastHelper.showMsg(DiscountCouponNewActivity.this, message, false);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the detail screen closed with back, leaves the list as it is.
		if (requestCode == INTENT_ACTION_OPEN_DETAIL && resultCode == RESULT_OK) {
			isChanged = true;
			getMyList();
		}
	}

	@Override
	void backClicked() {
		// Hiding the indicator does not cancel the request, and its callback still refills the
		// list when it arrives.
		if (isShowingLoading()) {
			hideLoading();
			return;
		}
		if (isChanged) {
			setResult(RESULT_OK);
		}
		// This flag is set only on this path, so a back press that only hid the indicator leaves
		// it unset.
		isBackAllowed = true;
	}

	/** 一行一张券: 标题, 商户, 面额, 可用张数, 类型角标 */
	private static class CouponListAdapter extends CTHAdapter<DiscountCouponNewListResp> {

		CouponListAdapter(Context context, List<DiscountCouponNewListResp> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout and stores its views in a ViewHolder tag; a recycled
			// row reuses that holder without calling findViewById again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.discount_coupon_new_list_item, parent, false);
				holder = new ViewHolder();
				holder.tv_coupon_title = (TextView) convertView.findViewById(R.id.tv_coupon_title);
				holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_available = (TextView) convertView.findViewById(R.id.tv_available);
				holder.iv_coupon_type = (ImageView) convertView.findViewById(R.id.iv_coupon_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// data is the list passed to the constructor, which is the activity's datas.
			DiscountCouponNewListResp coupon = data.get(position);
			holder.tv_coupon_title.setText(coupon.getTitle());
			holder.tv_shop_name.setText(coupon.getName());
			holder.tv_price.setText(coupon.getAmount());
			// For example, an unuse value of "3" shows as "可用(3)".
			holder.tv_available.setText("可用(" + coupon.getUnuse() + ")");
			String isalliance = coupon.getIsalliance();
			// Calling equals on the literal handles a null isalliance: "1" gives the alliance
			// icon, "2" the ticket icon, and anything else, null included, the common icon.
			if ("1".equals(isalliance)) {
				holder.iv_coupon_type.setImageResource(R.drawable.coupon_type_alliance);
			} else if ("2".equals(isalliance)) {
				holder.iv_coupon_type.setImageResource(R.drawable.coupon_type_ticket);
			} else {
				holder.iv_coupon_type.setImageResource(R.drawable.coupon_type_common);
			}
			return convertView;
		}

		static class ViewHolder {
			TextView tv_coupon_title, tv_shop_name, tv_price, tv_available;
			ImageView iv_coupon_type;
		}
	}
}
