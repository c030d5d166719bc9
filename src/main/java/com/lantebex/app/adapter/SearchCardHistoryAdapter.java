/*
 * Shows past name-search keywords as plain strings, reusing the community popup row layout and its
 * txt_communityName view for the keyword text.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvador.umi.R;

import java.util.List;

/**
 *按姓名搜索的历史记录
 */
public class SearchCardHistoryAdapter extends CTHAdapter<String> {

	public SearchCardHistoryAdapter(Context context, List<String> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pop_community_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_key = (TextView) convertView
					.findViewById(R.id.txt_communityName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Sets the form_text color on every bind, overriding whatever color the shared
		// pop_community_item layout defines.
		viewHolder.txt_key.setTextColor(context.getResources().getColor(R.color.form_text));
		
		// If data is null, the row is returned without setting any text.
		if (data != null) {
			viewHolder.txt_key.setText(data.get(position));
		}
		return convertView;
	}

	class ViewHolder {
		TextView txt_key;
	}

}
