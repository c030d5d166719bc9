/*
 * Renders point-consumption records as rows that show a formatted time and content text, with a
 * month header at the start of each run of records sharing a year-month. Each inflated row keeps a
 * holder in its tag so later binds skip the view lookups. Header visibility is worked out again on
 * every bind by comparing the item's year-month with the previous item's, so records only group
 * under one header when same-month records sit next to each other in the list.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.PointConsumeListResp;
import com.lantebex.app.helper.DateUtils;
import com.telvador.umi.R;

import java.util.List;

/**
 * 积分消费记录
 */
public class PointConsumeRecordAdapter extends CTHAdapter<PointConsumeListResp>{

	public PointConsumeRecordAdapter(Context context, List<PointConsumeListResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = null;
		PointConsumeListResp consumeTemplate = data.get(position);
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.consume_record_item_list,
					null);
			viewContent.tv_creationtime = (TextView) convertView
					.findViewById(R.id.tv_creationtime);
			viewContent.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewContent.headerDate = (TextView) convertView
					.findViewById(R.id.transaction_date);

			convertView.setTag(viewContent);
		} else {	
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		// Status "100" gives the content the form_text_required color, and any other value,
		// including null, gives member_list_cell. Both branches set a color because a reused row
		// may still carry the previous item's color.
		if("100".equals(consumeTemplate.getStatus())){
			viewContent.tv_content.setTextColor(context.getResources().getColor(
					R.color.form_text_required));
		}else{
			viewContent.tv_content.setTextColor(context.getResources().getColor(
				R.color.member_list_cell));
		}
		String time=consumeTemplate.getCreationtime();
		String Creationtime = DateUtils.phpToTimeString(time);
		// The same creation time yields two strings: a full time for the row and a year-month
		// string that serves both as header text and as the grouping key.
		String transactionDate = DateUtils.phpToString(time,
				DateUtils.DATE_FORMAT_TEAR_MONTH);
		
		// For example, if items 0 and 1 share a month and item 2 does not, headers show at rows 0
		// and 2 and are GONE at row 1.
		if (position == 0) {
			viewContent.headerDate.setVisibility(View.VISIBLE);
		} else {
			String beforeDate = data.get(position - 1).getCreationtime();
			String beforeTransactionDate = DateUtils.phpToString(beforeDate,
					DateUtils.DATE_FORMAT_TEAR_MONTH);
			if (!transactionDate.equalsIgnoreCase(beforeTransactionDate)) {
				viewContent.headerDate.setVisibility(View.VISIBLE);
			} else {
				// The header is reset explicitly because convertView may come from a row that
				// showed its header.
				viewContent.headerDate.setVisibility(View.GONE);
			}
		}
		// The header text is set even when it is hidden, so it is already correct if a later bind
		// makes it visible.
		viewContent.headerDate.setText(transactionDate);
		viewContent.tv_creationtime.setText(Creationtime);
		viewContent.tv_content.setText(consumeTemplate.getContent());
		return convertView;
	}


	static class HolderViewStatic {
		TextView headerDate;
		TextView tv_creationtime;
		TextView tv_content;
	}

}
