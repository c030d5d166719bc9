/*
 * Lists nearby delivery outlets with name, address, icon and a call button. The ImageLoader and
 * display options come from the caller, so these rows use the caller's caching and placeholder
 * setup. A loaded icon is replaced with the processed bitmap returned by
 * BitmapFilletHelper.fillet. The call button dials the outlet's phone number through
 * PhoneCallHelper with the adapter's context.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.NearbyExpressDeliveryResp;
import com.lantebex.app.helper.BitmapFilletHelper;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telvador.umi.R;

import java.util.List;

/**
 * @Description: 附近快递网点adapter
 */
public class NearbyExpressDeliveryPlaceAdapter extends
		CTHAdapter<NearbyExpressDeliveryResp> {
	/**
	 * These are supplied by the constructor and not created here, so changes the caller makes to
	 * the loader's configuration also apply to these rows.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public NearbyExpressDeliveryPlaceAdapter(Context context,
			List<NearbyExpressDeliveryResp> data, ImageLoader imgImageLoader,
			DisplayImageOptions options) {
		super(context, data);
		this.imageLoader = imgImageLoader;
		this.options = options;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NearbyExpressDeliveryResp deliveryResp = data
				.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.nearby_expressdelivery_place_item, null);
			viewHolder = new ViewHolder();
			viewHolder.btn_call = (Button) convertView
					.findViewById(R.id.btn_call);
			viewHolder.txt_address = (TextView) convertView
					.findViewById(R.id.txt_address);
			viewHolder.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			viewHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (deliveryResp != null ) {
			viewHolder.txt_address.setText(deliveryResp.getAddress());
			viewHolder.txt_name.setText(deliveryResp.getShopname());
			
			if(StringUtils.isImageUrl(deliveryResp.getImageurl())){
				// The holder is copied into a final local so the anonymous listener can reach the
				// same ImageView that the loader was given.
				final ViewHolder holder = viewHolder ;
				imageLoader.displayImage(deliveryResp.getImageurl(),
						viewHolder.img_icon, options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							}
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								// A null bitmap leaves whatever the loader already displayed. The
								// other three callbacks do nothing.
								if (loadedImage != null) {
									// 加载完成后把图片处理成圆角
									holder.img_icon.setImageBitmap(BitmapFilletHelper.fillet(547120, loadedImage, 10));
								}
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
				});
			} else {
				// No image: the loader shows the options' empty-address image in place of the
				// recycled row's icon.
				imageLoader.displayImage(null, viewHolder.img_icon, options);
			}
			
			// The listener is replaced on each bind so it reads this row's deliveryResp. A null or
			// empty phone number makes the tap do nothing.
			viewHolder.btn_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (StringUtils.isNotEmpty(deliveryResp.getTel())) {
						PhoneCallHelper.makePhoneCall(deliveryResp.getTel(),
								context);
					}

				}
			});
		}
		return convertView;
	}

	/**
	 * The holder is kept in the row's tag so the four views are looked up only when a row is
	 * inflated.
	 */
	class ViewHolder {
		Button btn_call;
		TextView txt_address;
		TextView txt_name;
		ImageView img_icon;
		
	}
}
