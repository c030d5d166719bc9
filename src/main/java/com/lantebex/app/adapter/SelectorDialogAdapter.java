/*
 * Shows a dialog's option strings one per row, reusing rows through a tagged holder and coloring
 * each row's text by its position.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvador.umi.R;

import java.util.List;

/**
 * 选择对话框列表适配器
 * 
 * 
 */
public class SelectorDialogAdapter extends CTHAdapter<String> {

	public SelectorDialogAdapter(Context context, List<String> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderViewStatic viewContent = new HolderViewStatic();
		String string = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.selector_dialog_list_item,
					null);
			viewContent.textView = (TextView) convertView
					.findViewById(R.id.textview);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		// The color depends on the index, not the text. Only the third item gets header_bg, every
		// other item gets form_edit, and with fewer than three items no row gets header_bg.
		if (position == 2) {
			viewContent.textView.setTextColor(context.getResources().getColor(R.color.header_bg));
		}else{
			viewContent.textView.setTextColor(context.getResources().getColor(R.color.form_edit));
		}
		viewContent.textView.setText(string);
		return convertView;
	}

	/**
	 * Holds the row's single TextView so it is looked up only when the row is inflated.
	 */
	static class HolderViewStatic {
		TextView textView;
	}
}
