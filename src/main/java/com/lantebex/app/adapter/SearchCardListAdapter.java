/*
 * Shows business-card search results: a front image loaded asynchronously by Universal Image
 * Loader, the card name, an intro, and a tag icon whose visibility depends on cardnum. All rows
 * share one loader and one set of display options, and rows are reused through a tagged holder.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvador.umi.R;

import java.util.List;

/**
 *搜索名片列表适配器
 */
public class SearchCardListAdapter extends CTHAdapter<CardStoreResp> {

	/**
	 * ImageLoader.getInstance returns the library's process-wide singleton, which has to be
	 * initialized with a configuration before displayImage is used.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The same placeholder covers loading, an empty address and failure. Images are cached in
	 * memory and on disk, and EXIF orientation is applied.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder2)
			.showImageForEmptyUri(R.drawable.placeholder2)
			.showImageOnFail(R.drawable.placeholder2).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();

	public SearchCardListAdapter(Context context, List<CardStoreResp> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		CardStoreResp cardStoreResp = data.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_card_list_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.imageview = (ImageView) convertView
					.findViewById(R.id.imageview);
			viewHolder.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			viewHolder.txt_msg = (TextView) convertView
					.findViewById(R.id.txt_msg);
			viewHolder.iv_tag = (ImageView) convertView
					.findViewById(R.id.iv_tag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (cardStoreResp != null) {
			// Only URLs passing isImageUrl are loaded; otherwise the recycled ImageView shows the
			// empty-address placeholder.
			if (StringUtils.isImageUrl(cardStoreResp.getBizcard().getFrontimageurl())) {
				imageLoader.displayImage(cardStoreResp.getBizcard().getFrontimageurl(), viewHolder.imageview,
						options);
			} else {
				imageLoader.displayImage(null, viewHolder.imageview, options);
			}
			viewHolder.txt_msg.setText(cardStoreResp.getIntro());
			// getBizcard is dereferenced for both the image and the name, so each non-null result
			// needs a non-null bizcard.
			viewHolder.txt_name.setText(cardStoreResp.getBizcard().getCardname());
			// For example, cardnum "0" hides the tag with GONE, while "3" or null shows it, since
			// "0".equalsIgnoreCase(null) is false.
			if("0".equalsIgnoreCase(cardStoreResp.getCardnum())){
				viewHolder.iv_tag.setVisibility(View.GONE);
			}else{
				viewHolder.iv_tag.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageview;
		TextView txt_name;
		TextView txt_msg;
		ImageView iv_tag;
	}

}
