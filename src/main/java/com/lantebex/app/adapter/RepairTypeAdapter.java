/*
 * Binds each repair subtype's name into a one-text row, inflating repair_type_item only for new
 * rows and reusing its TextView through a tagged holder.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.app.entity.RepairSubtypeResp;
import com.telvador.umi.R;

import java.util.List;

/**
 * 维修类型class
 * 
 * 
 */
public class RepairTypeAdapter extends CTHAdapter<RepairSubtypeResp> {
	public RepairTypeAdapter(Context context, List<RepairSubtypeResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RepairSubtypeResp repairSubtypeResp = data.get(position);
		HolderViewStatic viewContent = null;
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.repair_type_item, null);
			viewContent.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		// The subtype is read without a null check, so every element of data has to be non-null.
		viewContent.tv_name.setText(repairSubtypeResp.getName());
		return convertView;
	}

	static class HolderViewStatic {
		TextView tv_name;
	}
}
