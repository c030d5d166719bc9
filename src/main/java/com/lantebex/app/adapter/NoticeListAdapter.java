/*
 * Binds bulletins to list rows showing title, content and creation time, plus a call button only
 * for bulletins with a phone number. Pressing the button passes that number to the listener set
 * through setListener, which leaves dialing to the caller. Row views are recycled through a tagged
 * ViewHolder.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.listener.BtnOnClickListener;
import com.telvador.umi.R;

import java.util.List;

/**
 * 公告列表适配器: 标题, 内容, 时间; 有电话时显示拨号按钮, 点击把电话交给 listener
 */
public class NoticeListAdapter extends CTHAdapter<AllNewBulletin> {

	/**
	 * Receives the bulletin's tel string; while null, clicks do nothing.
	 */
	private BtnOnClickListener<String> listener;

	public NoticeListAdapter(Context context, List<AllNewBulletin> data) {
		super(context, data);
	}

	public void setListener(BtnOnClickListener<String> listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click handler below can capture this row's bulletin and read its tel when
		// pressed.
		final AllNewBulletin bulletin = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notice_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.btn_call = (Button) convertView.findViewById(R.id.btn_call);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_title.setText(bulletin.getTitle());
		viewHolder.tv_content.setText(bulletin.getContent());
		// Time arrives as unix seconds in a string.
		viewHolder.tv_time.setText(DateUtils.phpToTimeString(bulletin.getCreationtime()));

		// 没有电话的公告不显示拨号按钮
		if (StringUtils.isNotEmpty(bulletin.getTel())) {
			viewHolder.btn_call.setVisibility(View.VISIBLE);
			viewHolder.btn_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(bulletin.getTel());
					}
				}
			});
		} else {
			// Recycled rows must hide the button explicitly, or a row without a phone would show
			// the previous row's button and listener.
			viewHolder.btn_call.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_content;
		TextView tv_time;
		Button btn_call;
	}
}
