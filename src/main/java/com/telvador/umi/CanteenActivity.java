/*
 * Shows the like count for the canteen and lets the user add a like, both through
 * AssignmentRewardService with the key "restaurant". onCreate loads the current count under a
 * loading indicator. A tap on the like button or on the layout around it sends a like. When the
 * reply is non-empty, the shown count goes up by one and an applause button animates for one
 * second. Whichever request runs first creates the service, and later requests reuse it.
 */
package com.telvador.umi;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AssignmentRewardService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

/**
 * 饭堂
 *
 */
public class CanteenActivity extends BaseActivity implements View.OnClickListener{
	private TextView txt_title;
	private Button btnBack;
	private LinearLayout li_layout;
	private Button btn_praise;
	private TextView txt_praise_count;
	private Button btn_praise_animation;
	private Animation animation;
	private AssignmentRewardService service;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canteen_activity);
		prepareView();
		getLikeCount();
    }

	private void prepareView() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("饭堂");
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_praise_count = (TextView) findViewById(R.id.txt_praise_count);
		btn_praise = (Button) findViewById(R.id.btn_praise);
		btn_praise.setOnClickListener(this);
		// The selected state is set once here and is not changed anywhere else in this class.
		btn_praise.setSelected(true);
		li_layout = (LinearLayout) findViewById(R.id.li_layout);
		li_layout.setOnClickListener(this);
		btn_praise_animation = (Button) findViewById(R.id.btn_praise_animation);
		// The animation is loaded once and replayed on each successful like.
		animation = AnimationUtils.loadAnimation(this, R.anim.applaud_animation);
	}
	
	/**
	 * 拿到點贊數
	 */
	private void getLikeCount(){
		if(service == null){
			service = new AssignmentRewardService(this);
		}
		showLoading("加载中...");
		service.getLikeCount("restaurant", new PostRecordResponseListener() {
			
			@Override
			public void onFinish(String succString) {
				hideLoading();
				// An empty reply leaves the count text from the layout in place.
				if(StringUtils.isNotEmpty(succString)){
					txt_praise_count.setText(succString);
			    }
			  }
			
			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), failString, false);
		      }
        });
	}
	/**
	 * 點贊
	 */
	private void getLike(){
		if(service == null){
			service = new AssignmentRewardService(this);
		}
		// No loading indicator is shown for a like, so each tap sends its own request.
		service.getLike("restaurant", new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				if(StringUtils.isNotEmpty(succString)){
					btn_praise_animation.setVisibility(View.VISIBLE);
					btn_praise_animation.startAnimation(animation);
			        // The new count comes from the label, not from the reply: a shown "12" becomes
			        // "13". parseInt needs the label to hold an integer.
			        txt_praise_count.setText(String.valueOf((Integer.parseInt(txt_praise_count.getText().toString())+1)));
			        // After 1000 ms the applause button is hidden again. Each successful like
			        // posts its own delayed hide.
			        new Handler().postDelayed(new Runnable() {   
			        	@Override  
			            public void run() {   
			        		btn_praise_animation.setVisibility(View.GONE);
			        	}  
			         }, 1000); 
			    }
			  }
			
			@Override
			public void onFailed(String failString) {
				ToastHelper.showMsg(getApplicationContext(), failString, false);
		   }
       });
	 
	}
	
	@Override
	public void onClick(View v) {
	   switch (v.getId()) {
	        case R.id.btnBack:
		         finish();
		       break;
	        case R.id.btn_praise:
	        // The button and the layout around it both send a like.
	        case R.id.li_layout:
	        	getLike();
		       break;
	        default:
		        break;
	       }
	  }
	
	@Override
    void backClicked() {
        // Finishes at once, without checking the loading indicator.
        finish();
     }
}
