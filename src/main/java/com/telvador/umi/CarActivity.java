/*
 * Shows the like count for the electric car and lets the user add a like through
 * AssignmentRewardService with the key "car". onCreate binds the views and then fetches the count
 * with a loading indicator. A tap on the like button or its surrounding layout posts a like. A
 * non-empty reply raises the shown count by one and plays an applause animation, which is hidden
 * again after one second. The service object is created lazily by whichever request comes first.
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
 * 电瓶车
 *
 */
public class CarActivity extends BaseActivity implements View.OnClickListener{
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
		setContentView(R.layout.car_ctivity);
		prepareView();
		getLikeCount();
    }

	private void prepareView() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("电瓶车");
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_praise_count = (TextView) findViewById(R.id.txt_praise_count);
		btn_praise = (Button) findViewById(R.id.btn_praise);
		btn_praise.setOnClickListener(this);
		// The selected state is set once here; nothing else in this class changes it.
		btn_praise.setSelected(true);
		li_layout = (LinearLayout) findViewById(R.id.li_layout);
		li_layout.setOnClickListener(this);
		btn_praise_animation = (Button) findViewById(R.id.btn_praise_animation);
		// Loaded once; every successful like replays the same Animation instance.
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
		service.getLikeCount("car", new PostRecordResponseListener() {
			
			@Override
			public void onFinish(String succString) {
				hideLoading();
				// If the reply is empty, the layout's default count stays on screen.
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
		// A like shows no loading indicator, so quick repeated taps each send a request.
		service.getLike("car", new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				if(StringUtils.isNotEmpty(succString)){
					btn_praise_animation.setVisibility(View.VISIBLE);
					btn_praise_animation.startAnimation(animation);
			        // Increments the displayed number rather than using the reply, for example "7"
			        // becomes "8". The label must parse as an integer.
			        txt_praise_count.setText(String.valueOf((Integer.parseInt(txt_praise_count.getText().toString())+1)));
			        // One second later the animation button is set to GONE. Each success schedules
			        // its own hide.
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
	        // The layout shares the button's action, so tapping either one sends a like.
	        case R.id.li_layout:
	        	getLike();
		       break;
	        default:
		        break;
	       }
	  }
	
	@Override
    void backClicked() {
        // Closes the screen directly; the loading indicator is not checked first.
        finish();
     }
}
