/*
 * Binds each feedback entry to a recycled list row showing its content, a replied or pending
 * status, its creation time and month-grouping decorations. getView uses the inherited data list,
 * inflater and context. It formats the creation times of the entries just before and just after
 * the current one, so a header or separator depends on which entries sit next to each other. A
 * month that appears in two separate runs of the list gets two headers.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.FeedbackResp;
import com.lantebex.app.helper.DateUtils;
import com.telvador.umi.R;

import java.util.List;

public class FeedbackAdapter extends CTHAdapter<FeedbackResp> {

	public FeedbackAdapter(Context context, List<FeedbackResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		FeedbackResp feedbackResp = data.get(position);
		
		if (convertView == null) {    
			convertView = mInflater.inflate(R.layout.feedback_list_item, null);
			viewContent.lblContent =  (TextView) convertView.findViewById(R.id.content);
			viewContent.lblDate = (TextView) convertView.findViewById(R.id.date);
			viewContent.lblStatus = (TextView) convertView.findViewById(R.id.lbl_status);
			viewContent.feedtime = (TextView) convertView.findViewById(R.id.feedtime);
			viewContent.tv_separaor = (TextView) convertView.findViewById(R.id.tv_separaor);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		viewContent.lblContent.setText(feedbackResp.getContent());
		// Any non-empty reply counts as replied and uses the already-replied string. A null or
		// empty reply shows the hard-coded pending label in the reject colour.
		if (feedbackResp.getReplycontent() != null && feedbackResp.getReplycontent().length() > 0){
			viewContent.lblStatus.setText(context.getResources().getString(R.string.feedback_activity_already_reply));
			viewContent.lblStatus.setTextColor(context.getResources().getColor(R.color.form_text));
		}else{
			viewContent.lblStatus.setText("待回复");
			viewContent.lblStatus.setTextColor(context.getResources().getColor(R.color.apply_status_reject));
		}
		String time = feedbackResp.getCreationtime();
		String Creationtime = DateUtils.phpToTimeString(time);
		String transactionDate = DateUtils.phpToString(time,DateUtils.DATE_FORMAT_TEAR_MONTH);
		// The header is shown on the first row and wherever this row's DATE_FORMAT_TEAR_MONTH
		// string differs from the previous row's. For rows formatted A, A, B, the header shows on
		// rows 0 and 2 only.
		if (position == 0){
			viewContent.feedtime.setVisibility(View.VISIBLE);
		}else{
			String beforeDate = data.get(position - 1).getCreationtime();
			String beforeTransactionDate = DateUtils.phpToString(beforeDate,DateUtils.DATE_FORMAT_TEAR_MONTH);
			if (!transactionDate.equalsIgnoreCase(beforeTransactionDate)) {
				viewContent.feedtime.setVisibility(View.VISIBLE);
			} else {
				viewContent.feedtime.setVisibility(View.GONE);
			}
		}
		viewContent.feedtime.setText(transactionDate);
		viewContent.lblDate.setText(Creationtime);
		// The separator is shown only when the next row formats to the same string, so for A, A, B
		// it shows on row 0 alone. The last row never has one, because the size check fails there.
		if (data.size() > position + 1){
			String nextDate = data.get(position+1).getCreationtime();
			String nextTransactionDate = DateUtils.phpToString(nextDate,DateUtils.DATE_FORMAT_TEAR_MONTH);
			if(transactionDate.equals(nextTransactionDate)){
				viewContent.tv_separaor.setVisibility(View.VISIBLE);
			}else{
				viewContent.tv_separaor.setVisibility(View.GONE);
			}
		}else{
			viewContent.tv_separaor.setVisibility(View.GONE);
		}
		return  convertView;
	}
	
	static class HolderViewStatic {
		TextView lblContent, lblStatus, lblDate,feedtime,tv_separaor;
	}

}
