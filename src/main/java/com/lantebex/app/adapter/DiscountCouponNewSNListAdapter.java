/*
 * Renders each coupon serial number as a row with its number, validity range and a use button
 * whose label, enabled state and color depend on status and end date. A click on the button
 * reports the row position to the registered ItemBtnOnClickListener. Rows are recycled by storing
 * a ViewHolder as the view's tag.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.DiscountCouponNewSnInfoResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.wcf.listener.ItemBtnOnClickListener;
import com.telvador.umi.R;

import java.util.List;

/**
 * 优惠券券号列表适配器: 每行一个券号和有效期; 未使用且未过期的券可点"使用", 其余按钮置灰
 */
public class DiscountCouponNewSNListAdapter extends CTHAdapter<DiscountCouponNewSnInfoResp> {

	/**
	 * Optional; while null, button clicks do nothing.
	 */
	private ItemBtnOnClickListener itemBtnOnClickListener;

	public DiscountCouponNewSNListAdapter(Context context, List<DiscountCouponNewSnInfoResp> data) {
		super(context, data);
	}

	public void setItemBtnOnClickListener(ItemBtnOnClickListener itemBtnOnClickListener) {
		this.itemBtnOnClickListener = itemBtnOnClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DiscountCouponNewSnInfoResp snInfo = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Only fresh rows are inflated; recycled rows take their ViewHolder from the tag set
			// below.
			convertView = mInflater.inflate(R.layout.discount_coupon_new_sn_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_sn = (TextView) convertView.findViewById(R.id.tv_sn);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.btn_use = (Button) convertView.findViewById(R.id.btn_use);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_sn.setText(snInfo.getSn());
		viewHolder.tv_date.setText(context.getResources().getString(R.string.ui_coupon_sn_date,
				snInfo.getStart_date(), snInfo.getEnd_date()));

		// 与详情页一致: 结束日当天 23:59:59 之后算过期
		long endTime = DateUtils.getDateString(snInfo.getEnd_date() + " 23:59:59", null).getTime() / 1000;
		boolean used = "1".equals(snInfo.getStatus());
		// Both sides are seconds since the epoch. A used coupon shows the used label even when it
		// is also past its end date.
		if (used || endTime < DateUtils.getCurrentDate()) {
			viewHolder.btn_use.setText(used ? R.string.ui_coupon_sn_used : R.string.ui_coupon_sn_expired);
			viewHolder.btn_use.setEnabled(false);
			viewHolder.btn_use.setBackgroundResource(R.color.tab_normal);
		} else {
			viewHolder.btn_use.setText(R.string.ui_coupon_sn_use);
			viewHolder.btn_use.setEnabled(true);
			viewHolder.btn_use.setBackgroundResource(R.color.header_bg);
		}
		// A listener is set on every bind, so a recycled row never keeps the previous row's
		// position.
		viewHolder.btn_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemBtnOnClickListener != null) {
					itemBtnOnClickListener.clickFinish(position);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_sn;
		TextView tv_date;
		Button btn_use;
	}
}
