/*
 * Binds message center entries to list rows showing the sender name, content, an unread marker, an
 * optional image and a compact timestamp. The timestamp is chosen by comparing the message's
 * creation time with the device's current date from Calendar. A message from another year shows
 * its year, one from today shows its time of day, and any other shows month and day. Images load
 * through the ImageLoader singleton with placeholder options.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvador.umi.R;

import java.util.Calendar;
import java.util.List;

public class MessageCenteradapter extends CTHAdapter<MessageCenterResp>{
	
	private ImageLoader imageLoader = ImageLoader.getInstance(); 
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.placeholder2)
	.showImageForEmptyUri(R.drawable.placeholder2)
	.showImageOnFail(R.drawable.placeholder2)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.build();
	public MessageCenteradapter(Context context, List<MessageCenterResp> data) {
		super(context, data);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageCenterResp messageCenterResp = data.get(position);
		HolderViewStatic viewContent;
		if (convertView==null) {
			viewContent=new HolderViewStatic();;
			convertView=mInflater.inflate(R.layout.message_center_list_item, null);
			viewContent.txt_msg=(TextView)convertView.findViewById(R.id.txt_msg);
			viewContent.txt_date=(TextView)convertView.findViewById(R.id.txt_date);
			viewContent.imageview=(ImageView)convertView.findViewById(R.id.imageview);
			viewContent.img_unread=(ImageView)convertView.findViewById(R.id.img_unread);
			viewContent.txt_name=(TextView)convertView.findViewById(R.id.txt_name);
			convertView.setTag(viewContent);
		}else {
			viewContent=(HolderViewStatic)convertView.getTag();
		}
		
		
		if(data != null){
			if(messageCenterResp!=null){
				
				// Calendar.MONTH counts from zero, hence the +1.
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH) + 1;
				int day = cal.get(Calendar.DATE);
				 String creationtime  =  DateUtils.phpToString(messageCenterResp.getCreationtime(),
						 "MM-dd");
				 String timeOfDay =DateUtils.phpToString(messageCenterResp.getCreationtime(),
								 "HH:mm" );
			       String date = DateUtils.phpToString(messageCenterResp.getCreationtime(), DateUtils.DATE_FORMAT_DB);
			       String months;
			       String days;
			       // Month and day are zero-padded to two digits so they can be matched against
			       // the formatted creation time, for example month 3 and day 7 give "0307".
			       if(month<10){months = "0"+month;}else{months=month+"";}
			       if(day<10){days="0"+day;}else{days=day+"";}
			       // Characters 0 to 4 of the DATE_FORMAT_DB string are compared with the current
			       // year, and characters 4 to 8 with the padded month and day. So the code relies
			       // on that format starting with a four-digit year followed by a two-digit month
			       // and day. A shorter string makes substring throw
			       // StringIndexOutOfBoundsException.
			       if(!date.substring(0, 4).equalsIgnoreCase(year+"")){
			    	   viewContent.txt_date.setText(date.substring(0, 4));
			       }else {
			    	   if(date.substring(4, 8).equalsIgnoreCase(months+days)){
			    		   viewContent.txt_date.setText(timeOfDay);
			    	   }else {
				    	   viewContent.txt_date.setText(creationtime);
					}
				}
			       viewContent.txt_msg.setText(messageCenterResp.getContent());
			       // Only "0" (in any case) shows the unread marker. INVISIBLE keeps the marker's
			       // space so the row's text does not shift.
			       if("0".equalsIgnoreCase(messageCenterResp.getIsread())){
			    	   viewContent.img_unread.setVisibility(View.VISIBLE);
			       }else {
			    	   viewContent.img_unread.setVisibility(View.INVISIBLE);
				}
			       viewContent.txt_name.setText(messageCenterResp.getName());
			       // Visibility is reset to VISIBLE because a recycled row may have hidden the
			       // view. Without an image URL, the placeholder is set before hiding the view so
			       // the recycled row's old picture is not kept in it.
			       if(StringUtils.isImageUrl(messageCenterResp.getImageurl())){
			    	   viewContent.imageview.setVisibility(View.VISIBLE);
			    	   imageLoader.displayImage(messageCenterResp.getImageurl(),viewContent.imageview,options);
			       }else {
			    	   viewContent.imageview.setImageResource(R.drawable.placeholder2);
			    	   viewContent.imageview.setVisibility(View.GONE);
			       }
			      
			}
		}
		return convertView;
	}

	static class HolderViewStatic{
		ImageView imageview,img_unread;
		TextView txt_date,txt_msg,txt_name;
	}
}
