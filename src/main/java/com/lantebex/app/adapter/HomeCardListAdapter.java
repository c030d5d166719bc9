/*
 * Renders card store entries as list rows with an image, title, amount, discount, memo, favourite
 * state and push badge. Taps on a row's favourite and delete areas are forwarded by position to a
 * FavOrDelBtnOnClickListener. The isnullCard flag switches every row between the full card layout
 * and a reduced one that hides the discount and currency tag and shows the intro text instead.
 * Images load through the ImageLoader singleton with one placeholder for loading, empty and failed
 * addresses. setFavOrDelOnClick must be called before any row can be tapped.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.listener.FavOrDelBtnOnClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvador.umi.R;

import java.text.DecimalFormat;
import java.util.List;

public class HomeCardListAdapter extends CTHAdapter<CardStoreResp> {

	private ImageLoader imageLoader = ImageLoader.getInstance(); 
	private DisplayImageOptions options;
	private FavOrDelBtnOnClickListener favOrDelBtnOnClickListener;
	
	public HomeCardListAdapter(Context context, List<CardStoreResp> data) {
		super(context, data);
		// One placeholder covers loading, an empty address and failure. Memory and disc caching
		// let a rebound row show an already fetched image again.
		this.options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.placeholder2)
		.showImageForEmptyUri(R.drawable.placeholder2)
		.showImageOnFail(R.drawable.placeholder2)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
	}
	
	/**
	 * This flag is read in every getView call. Rows already on screen keep their old layout until
	 * they are bound again.
	 */
	private boolean isnullCard = false;
	
	public boolean isIsnullCard() {
		return isnullCard;
	}

	public void setIsnullCard(boolean isnullCard) {
		this.isnullCard = isnullCard;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CardStoreResp cardStoreResp = data.get(position);
		HolderViewStatic viewContent;
		
		if (convertView == null) {            
			viewContent = new HolderViewStatic();   
			convertView = mInflater.inflate(R.layout.home_cardlist_item, null); 
			viewContent.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			viewContent.img_badge = (ImageView) convertView.findViewById(R.id.img_badge);
			viewContent.img_isfav = (ImageView) convertView.findViewById(R.id.img_isfav);
			viewContent.img_fav_tag = (ImageView) convertView.findViewById(R.id.img_fav_tag);
			viewContent.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewContent.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			viewContent.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
			
			viewContent.relativeLayout_fav = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_fav);
			viewContent.relativeLayout_del = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_del);
			
			viewContent.rl_discount = (RelativeLayout) convertView.findViewById(R.id.rl_discount);
			viewContent.tv_memo = (TextView) convertView.findViewById(R.id.tv_memo);
			viewContent.tv_rmb_tag = (TextView) convertView.findViewById(R.id.tv_rmb_tag);
			
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}
		
		if(cardStoreResp != null){
			if(!isnullCard){
				// A recycled row may come from the reduced layout, which hid these views, so they
				// are made visible again here.
				viewContent.rl_discount.setVisibility(View.VISIBLE);
				viewContent.tv_rmb_tag.setVisibility(View.VISIBLE);
				//根据收藏状态切换收藏图标和收藏标记
				if("0".equalsIgnoreCase(cardStoreResp.getIsfav())){
					viewContent.img_isfav.setImageResource(R.drawable.home_fav_unsel);
					viewContent.img_fav_tag.setVisibility(View.GONE);
				}else if("1".equalsIgnoreCase(cardStoreResp.getIsfav())){
					viewContent.img_isfav.setImageResource(R.drawable.home_fav_sel);
					viewContent.img_fav_tag.setVisibility(View.VISIBLE);
				}
				
				// The raw discount goes through formatDiscount, for example "85" is displayed as
				// "8.5".
				viewContent.tv_discount.setText(formatDiscount(cardStoreResp.getDiscounts()));
				viewContent.tv_amount.setText(cardStoreResp.getAmounts()); 
				// The badge shows only for a positive push count; zero or a negative count hides
				// it.
				if(cardStoreResp.getPushcount() > 0){
					viewContent.img_badge.setVisibility(View.VISIBLE);
				}else{
					viewContent.img_badge.setVisibility(View.GONE);
				}
			}else{
				//当分享的为空时
				viewContent.img_fav_tag.setVisibility(View.GONE);
				viewContent.rl_discount.setVisibility(View.GONE);
				// An empty intro clears the text so the recycled row's old amount or intro is not
				// left behind.
				if(StringUtils.isNotEmpty(cardStoreResp.getIntro())){
					viewContent.tv_amount.setText(cardStoreResp.getIntro());
				}else{
					viewContent.tv_amount.setText("");
				}
				viewContent.tv_rmb_tag.setVisibility(View.GONE);
			}
			//名片的图片地址
			if(StringUtils.isImageUrl(cardStoreResp.getBizcard().getFrontimageurl())){
				viewContent.iv_image.setVisibility(View.VISIBLE);
				imageLoader.displayImage(cardStoreResp.getBizcard().getFrontimageurl(), viewContent.iv_image,options);
			}else{
				viewContent.iv_image.setImageResource(R.drawable.placeholder2); 
			}
			
			// An empty memo clears the text, for the same recycling reason as the intro.
			if(StringUtils.isNotEmpty(cardStoreResp.getMemo())){
				viewContent.tv_memo.setText(cardStoreResp.getMemo());
			}else{
				viewContent.tv_memo.setText("");
			}
			viewContent.tv_title.setText(cardStoreResp.getBizcard().getCardname());
		}
		
		// Listeners are rebound on every call so they capture this call's position and not the
		// position of the row the view last showed. The listener field is read only at click time
		// and is used without a null check.
		viewContent.relativeLayout_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favOrDelBtnOnClickListener.favIconOnClick(position);
			}
		});
		
		viewContent.relativeLayout_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favOrDelBtnOnClickListener.delIconOnClick(position);
			}
		});
		
		return  convertView;
	}
	
	/**
	 * Divides a value strictly between 0 and 100 by 10 and formats the result with at most one
	 * decimal. For example, "85" gives 8.5 and "8.5", and "80" gives "8". Null or empty input,
	 * zero, negatives and 100 or above all return "0". Text that does not parse makes
	 * Double.parseDouble throw an uncaught NumberFormatException.
	 */
	public static String formatDiscount(String discountStr) {
		String discount = "0";
		if(StringUtils.isNotEmpty(discountStr)){
			discountStr = discountStr.trim();
			double discountValue = Double.parseDouble(discountStr);
			if(discountValue >0 && discountValue <100){
				// The pattern "0.#" drops a zero decimal, so 8.0 prints as "8".
				DecimalFormat df   = new DecimalFormat("0.#");
				discount = df.format(discountValue / 10); 
			}
		}
		return discount;
	}

	public void setFavOrDelOnClick(FavOrDelBtnOnClickListener favOrDelBtnOnlick){
		this.favOrDelBtnOnClickListener = favOrDelBtnOnlick;
	}

	/**
	 * The holder is cached in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class HolderViewStatic {
		ImageView iv_image,img_badge, img_isfav,img_fav_tag;
		TextView tv_title,tv_amount,tv_discount,tv_memo,tv_rmb_tag;
		RelativeLayout relativeLayout_fav, relativeLayout_del,rl_discount;
	}
	
}
