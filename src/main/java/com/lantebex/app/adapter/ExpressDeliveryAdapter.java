/*
 * Shows delivery notices in a list, one row per DeliveryResp with its content and a formatted
 * creation time. Rows are recycled by storing a ViewHolder as the view's tag.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.DeliveryResp;
import com.lantebex.app.helper.DateUtils;
import com.telvador.umi.R;

import java.util.List;

/**
 * 快递通知列表适配器: 通知内容和时间
 */
public class ExpressDeliveryAdapter extends CTHAdapter<DeliveryResp> {

	public ExpressDeliveryAdapter(Context context, List<DeliveryResp> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeliveryResp deliveryResp = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.express_delivery_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			// Recycled view: reuse the holder cached when it was first inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_content.setText(deliveryResp.getContent());
		// creationtime is a string of unix seconds; phpToTimeString parses it as a long, so a
		// non-numeric value throws NumberFormatException.
		viewHolder.tv_time.setText(DateUtils.phpToTimeString(deliveryResp.getCreationtime()));
		return convertView;
	}

	static class ViewHolder {
		TextView tv_content;
		TextView tv_time;
	}
}
