/*
 * Shows each community's name in a one-line row for choosing the community a repair belongs to.
 * Inflated rows are reused through a holder kept in the view tag, and the count is the size of the
 * data list.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.CommunityAllResp;
import com.telvador.umi.R;

import java.util.List;

/**
 * 选择报修社区适配器
 * 
 * 
 */
public class RepairCommunityAdapter extends CTHAdapter<CommunityAllResp> {
	public RepairCommunityAdapter(Context context, List<CommunityAllResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityAllResp communityAllResp = data.get(position);
		HolderViewStatic viewContent = null;
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.repair_community_item,
					null);
			viewContent.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		// The entry is read without a null check, so every element of data has to be non-null.
		viewContent.tv_name.setText(communityAllResp.getName());
		return convertView;
	}

	/**
	 * Holds the row's name view so findViewById runs only once per inflated row.
	 */
	static class HolderViewStatic {
		TextView tv_name;
	}
}
