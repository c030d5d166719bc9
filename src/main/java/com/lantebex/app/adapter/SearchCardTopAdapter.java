/*
 * Lists hot-search keywords in the community popup row layout. When a row is inflated, its text
 * view is given wrap-content LinearLayout params, left gravity and vertical padding. Later binds
 * only set the color and the keyword text.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.TopSearchResp;
import com.telvador.umi.R;

import java.util.List;

/**
 *搜索名片--置顶热搜
 */
public class SearchCardTopAdapter extends CTHAdapter<TopSearchResp> {

	public SearchCardTopAdapter(Context context, List<TopSearchResp> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		TopSearchResp topSearchResp = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pop_community_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_key = (TextView) convertView
					.findViewById(R.id.txt_communityName);
			// This is applied only when the row is inflated, so reused rows keep these params.
			// LinearLayout.LayoutParams only behave as intended when the view's parent is a
			// LinearLayout.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT;
			viewHolder.txt_key.setLayoutParams(lp);
			// setPadding takes raw pixels, so the 5-pixel gap is not scaled for screen density.
			viewHolder.txt_key.setPadding(0, 5, 0, 5);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txt_key.setTextColor(context.getResources().getColor(
				R.color.form_text));

		if (data != null) {
			viewHolder.txt_key.setText(topSearchResp.getKey());
		}
		return convertView;
	}

	class ViewHolder {
		TextView txt_key;
	}

}
