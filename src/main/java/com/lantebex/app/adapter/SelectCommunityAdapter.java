/*
 * Lists communities and marks one row as selected by its position, setting the selected state on
 * both its text and its tag icon so state-based drawables can highlight it. The index comes from
 * the constructor and can be changed with setWhichCommunitySel. Rows pick up a new index only the
 * next time they are bound.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.CommunityAllResp;
import com.telvador.umi.R;

import java.util.List;

/**
 * 选择社区列表适配器
 * 
 * 
 */
public class SelectCommunityAdapter extends CTHAdapter<CommunityAllResp> {
	/**
	 * -1 matches no position, since positions start at 0, so no row is selected.
	 */
	private int whichCommunitySel = -1;

	public SelectCommunityAdapter(Context context,
			List<CommunityAllResp> data, int whitch) {
		super(context, data);
		this.whichCommunitySel = whitch;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		CommunityAllResp communityResp = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.select_community_list_item, null);
			viewContent.textView = (TextView) convertView
					.findViewById(R.id.textview);
			viewContent.iv_tag = (ImageView) convertView
					.findViewById(R.id.iv_tag);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		// For example, with whichCommunitySel 2 only row 2 is selected. Every other row is set to
		// unselected explicitly because reused rows may still hold the selected state.
		if (whichCommunitySel == position) {
			viewContent.textView.setSelected(true);
			viewContent.iv_tag.setSelected(true);
		} else {
			viewContent.textView.setSelected(false);
			viewContent.iv_tag.setSelected(false);
		}
		if (communityResp != null) {
			viewContent.textView.setText(communityResp.getName());
		}
		return convertView;
	}

	/**
	 * Only stores the index and does not refresh rows that are already drawn.
	 */
	public void setWhichCommunitySel(int whichCommunitySel) {
		this.whichCommunitySel = whichCommunitySel;
	}

	static class HolderViewStatic {
		TextView textView;
		ImageView iv_tag;
	}
}
