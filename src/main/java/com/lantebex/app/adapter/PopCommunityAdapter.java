/*
 * Puts each community entry's name into a single-text row, inflating the layout once and reusing
 * the row through a holder stored in the view tag; the item count comes from the CTHAdapter base.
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
 *选择社区
 */
public class PopCommunityAdapter extends CTHAdapter<CommunityAllResp> {

	public PopCommunityAdapter(Context context, List<CommunityAllResp> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		CommunityAllResp communityResp = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.pop_community_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_communityName = (TextView) convertView
					.findViewById(R.id.txt_communityName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null entry is skipped, and the reused row keeps whatever name it showed before.
		if (communityResp != null) {
			viewHolder.txt_communityName.setText(communityResp.getName());
		}
		return convertView;
	}

	class ViewHolder {
		TextView txt_communityName;
	}

}
