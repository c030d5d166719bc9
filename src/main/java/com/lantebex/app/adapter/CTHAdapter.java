/*
 * Base class for list adapters that read rows straight from a caller-supplied list; subclasses
 * supply getView and reuse the context and inflater kept here.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类. data 是调用者的列表本身(不复制), 调用者改动列表后 notifyDataSetChanged 即可.
 */
public abstract class CTHAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater mInflater;
	protected List<T> data;

	public CTHAdapter(Context context, List<T> data) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
