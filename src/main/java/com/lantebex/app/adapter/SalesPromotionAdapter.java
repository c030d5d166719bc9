/*
 * Renders a mixed message feed in which each item is a plain message, a vote or an event. getView
 * reuses rows through a tagged holder and hands the type-dependent parts (icon, title and
 * participation label) to isJoin. It then sets the content and the formatted creation time, which
 * every type shares.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.helper.DateUtils;
import com.telvador.umi.R;

import java.util.List;

/**
 * 资讯适配器
 * 
 * 
 */
public class SalesPromotionAdapter extends CTHAdapter<SalesPromotionListResp> {
	public SalesPromotionAdapter(Context context,
			List<SalesPromotionListResp> data) {
		super(context, data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SalesPromotionListResp salseTemplate = data.get(position);
		HolderViewStatic viewContent = null;
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.salespromotion_item_view,
					null);
			viewContent.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewContent.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewContent.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewContent.tv_creationtime = (TextView) convertView
					.findViewById(R.id.tv_creationtime);
			viewContent.is_join = (TextView) convertView
					.findViewById(R.id.is_join);

			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
			// Runs on every bind because it resets the icon, title and label visibility that a
			// reused row carries over from its last item.
			isJoin(viewContent, salseTemplate);

		viewContent.tv_content.setText(salseTemplate.getContent());
		viewContent.tv_creationtime.setText(DateUtils
				.phpToTimeString(salseTemplate.getCreationtime()));
				
		return convertView;
	}

	/**
	 * Branches on msg_type: "msg" gets the message icon, a fixed title and a hidden label, and
	 * "vote" shows the not-voted label unless is_join is "1". For any other type nothing is set,
	 * so the row keeps the previous item's icon, title and label. msg_extinfo is only read for
	 * votes and events.
	 */
	private void isJoin(HolderViewStatic viewContent,
			SalesPromotionListResp salseTemplate) {
		if (salseTemplate.getMsg_type().equals("msg")) {
			viewContent.iv_icon.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.msg_tag_msg));
			viewContent.tv_title.setText("信息");
			// INVISIBLE, unlike GONE, still keeps the label's space in the layout.
			viewContent.is_join.setVisibility(View.INVISIBLE);
		} else if (salseTemplate.getMsg_type().equals("vote")) {
			viewContent.iv_icon.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.msg_tag_vote));
			viewContent.tv_title.setText(context.getResources().getString(
					R.string.ad_msg_btn_vote));
			// For example, is_join "1" hides the label, while "0" or any other value shows the
			// not-voted string.
			if (salseTemplate.getMsg_extinfo().getIs_join()
					.equalsIgnoreCase("1")) {
				viewContent.is_join.setVisibility(View.INVISIBLE);
			} else {
				viewContent.is_join.setVisibility(View.VISIBLE);
				viewContent.is_join.setText(context.getResources().getString(
						R.string.vote_activity_not_vote));
			}
		} else if (salseTemplate.getMsg_type().equals("events")) {
			viewContent.iv_icon.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.msg_tag_active));
			viewContent.tv_title.setText(context.getResources().getString(
					R.string.event_activity_active));
			// For events, "3" shows the non-participation text, and any other value hides the label.
			if (salseTemplate.getMsg_extinfo().getIs_join()
					.equalsIgnoreCase("1")) {
				viewContent.is_join.setVisibility(View.INVISIBLE);
			} else if (salseTemplate.getMsg_extinfo().getIs_join()
					.equalsIgnoreCase("0")) {
				viewContent.is_join.setVisibility(View.INVISIBLE);
			} else if (salseTemplate.getMsg_extinfo().getIs_join()
					.equalsIgnoreCase("3")) {
				viewContent.is_join.setVisibility(View.VISIBLE);
				viewContent
						.is_join
						.setText(context
								.getResources()
								.getString(
										R.string.discount_coupon_details_activity_non_participate_in));
			} else {
				viewContent.is_join.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Caches the five row views so each bind only sets values.
	 */
	static class HolderViewStatic {
		TextView tv_title;
		TextView tv_content;
		TextView tv_creationtime;
		TextView is_join;
		ImageView iv_icon;

	}
}
