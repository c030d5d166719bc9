/*
 * Shows each order line item as a row with its title and a price string that joins the price and
 * amount with an asterisk. Rows are recycled through a holder stored in the view tag.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.OrderDetailListResp;
import com.telvador.umi.R;

import java.util.List;

public class OrderDetailListAdapter extends CTHAdapter<OrderDetailListResp> {

	public OrderDetailListAdapter(Context context, List<OrderDetailListResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderDetailListResp orderDetailListResp = data.get(position);
		HolderViewStatic viewContent;
		
		if (convertView == null) {            
			viewContent = new HolderViewStatic();   
			convertView = mInflater.inflate(R.layout.order_detail_list_item, null); 
			viewContent.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewContent.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		// A null entry leaves the recycled row showing its previous title and price.
		if(orderDetailListResp != null){
			viewContent.tv_title.setText(orderDetailListResp.getTitle());
			// This is plain string joining, not multiplication: a price of 12 and an amount of 3
			// display "12*3".
			viewContent.tv_price.setText(orderDetailListResp.getPrice() + "*" + orderDetailListResp.getAmount());
		}
		
		return  convertView;
	}
	
	static class HolderViewStatic {
		TextView tv_title,tv_price;
	}

}
