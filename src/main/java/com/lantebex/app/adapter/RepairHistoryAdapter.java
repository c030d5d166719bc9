/*
 * Lists repair orders, each row showing a labelled order number, the content, the last-modified
 * time and a status badge picked from the status code. Rows are inflated once and reused through a
 * tagged holder, and every bind rewrites all three texts from the current item.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.RepairHistoryResp;
import com.lantebex.app.helper.DateUtils;
import com.telvador.umi.R;

import java.util.List;

/**
 * 报修历史记录适配器
 * 
 * 
 */
public class RepairHistoryAdapter extends CTHAdapter<RepairHistoryResp> {
	public RepairHistoryAdapter(Context context, List<RepairHistoryResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RepairHistoryResp repairHistoryResp = data.get(position);
		HolderViewStatic viewContent = null;
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.repair_history_item, null);
			viewContent.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			viewContent.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewContent.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewContent.iv_untreated = (ImageView) convertView
					.findViewById(R.id.iv_untreated);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		// Codes "0" to "4" each map to one badge drawable. Any other code, or null, sets no
		// background, so a reused row keeps the badge of the item it last showed.
		if ("0".equals(repairHistoryResp.getStatus())) {
			// 待接受
			viewContent.iv_untreated.setBackgroundResource(R.drawable.img_untreated);
		} else if ("1".equals(repairHistoryResp.getStatus())) {
			// 已接受
			viewContent.iv_untreated.setBackgroundResource(R.drawable.img_accepted);
		} else if ("2".equals(repairHistoryResp.getStatus())) {
			// 处理中
			viewContent.iv_untreated.setBackgroundResource(R.drawable.img_processing);
		} else if ("3".equals(repairHistoryResp.getStatus())) {
			// 已处理
			viewContent.iv_untreated.setBackgroundResource(R.drawable.img_processed);
		} else if ("4".equals(repairHistoryResp.getStatus())) {
			// 已完成
			viewContent.iv_untreated.setBackgroundResource(R.drawable.img_completed);
		} 
		// The id is joined to a fixed label, so a null id shows up as the text "null".
		viewContent.tv_id
				.setText("维修单号：" + repairHistoryResp.getId());
		viewContent.tv_content.setText(repairHistoryResp.getContent());
		// The shown time is the modified time, not the creation time, formatted by
		// DateUtils.phpToTimeString.
		viewContent.tv_time.setText(DateUtils.phpToTimeString(repairHistoryResp
				.getModifiedtime()));
		return convertView;
	}

	static class HolderViewStatic {
		TextView tv_id;
		TextView tv_content;
		TextView tv_time;
		ImageView iv_untreated;
	}
}
