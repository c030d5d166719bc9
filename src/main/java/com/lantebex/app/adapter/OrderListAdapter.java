/*
 * Renders order summaries as rows with the order number, the formatted creation time, the total
 * price and a status label. A switch turns the numeric status into a string from the context's
 * resources. Rows are recycled through a holder kept in the view tag.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.OrderListResp;
import com.lantebex.app.helper.DateUtils;
import com.telvador.umi.R;

import java.util.List;

public class OrderListAdapter extends CTHAdapter<OrderListResp> {

	public OrderListAdapter(Context context, List<OrderListResp> data) {
		super(context, data);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderListResp orderListResp = data.get(position);
		HolderViewStatic viewContent;
		
		if (convertView == null) {            
			viewContent = new HolderViewStatic();   
			convertView = mInflater.inflate(R.layout.order_list_item, null); 
			viewContent.tv_orderno = (TextView) convertView.findViewById(R.id.tv_orderno);
			viewContent.tv_creationtime = (TextView) convertView.findViewById(R.id.tv_creationtime);
			viewContent.tv_totalprice = (TextView) convertView.findViewById(R.id.tv_totalprice);
			viewContent.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		if(orderListResp != null){
			// Fixed prefixes are added: order number 1024 shows as "NO.1024", and the total price
			// is preceded by "￥".
			viewContent.tv_orderno.setText("NO." + orderListResp.getOrderno());
			viewContent.tv_creationtime.setText(DateUtils.phpToTimeString(orderListResp.getCreationtime()));
			viewContent.tv_totalprice.setText("￥" + orderListResp.getTotalprice());
			
			// The label starts empty, so an unknown code clears the recycled row's status text
			// instead of keeping it.
			String statusString = "";
			int status = orderListResp.getStatus();
			// Codes -3 to 2 select the out-of-date, cancel, reject, unprocessed, confirm and
			// complete status strings, in that order. Any other code, such as 5, falls to default
			// and leaves the label empty.
			switch (status) {
			case -3:
				statusString = context.getResources().getString(R.string.order_detail_status_out_date_status);
				break;
			case -2:
				statusString = context.getResources().getString(R.string.order_detail_status_cancel_status);
				break;
			case -1:
				statusString = context.getResources().getString(R.string.order_detail_status_reject_status);
				break;
			case 0:
				statusString = context.getResources().getString(R.string.order_detail_status_unprocessed_status);
				break;
			case 1:
				statusString = context.getResources().getString(R.string.order_detail_status_confirm_status);
				break;
			case 2:
				statusString = context.getResources().getString(R.string.order_detail_status_complete_status);
				break;
				
			default:
				break;
			}
			viewContent.tv_status.setText(statusString);
		}
		return  convertView;
	}

	static class HolderViewStatic {
		TextView tv_orderno,tv_creationtime,tv_totalprice,tv_status;
	}

}
