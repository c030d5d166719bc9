/*
 * Shows the task-reward screen: it binds views, plays slide-in animations on two header images and
 * loads the current like count into txt_praise_count through a lazily created
 * AssignmentRewardService. Tapping the praise area or the praise button sends a like through the
 * same service. On a non-empty reply it adds one to the shown count and briefly shows a praise
 * animation. Back, by button or key, finishes the activity.
 */
package com.telvador.umi;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AssignmentRewardService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

public class AssignmentRewardActivity extends BaseActivity implements View.OnClickListener {

	//返回按钮
	private Button   btnBack;
	//标题
	private TextView txt_title;
	//顶部的动画
	private ImageView img_receive;
	private ImageView img_send_assign;
	
	//点赞区域
	private LinearLayout li_praise;
	//点赞按钮
	private Button btn_praise;
	//点赞的数量
	private TextView txt_praise_count;
	//点赞后的动画
	private Button btn_praise_animation;
	//动画
	private Animation animation;
	
	private AssignmentRewardService service;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assignmentr_eward_activity);
		
		// prepareView must run before getLikeCount, because the count callback writes into
		// txt_praise_count, which is only assigned in prepareView.
		prepareView();
		
		getLikeCount();
	}
	
	private void  prepareView(){
		txt_title = (TextView) findViewById(R.id.txt_title);
		
		txt_title.setText("任务悬赏");
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		img_receive = (ImageView) findViewById(R.id.img_receive);
		// Slides the image from 300 pixels left of its laid-out position to rest over 700 ms; the
		// send image below does the same from 300 pixels to the right.
		TranslateAnimation receive_animation = new TranslateAnimation(-300, 0, 0, 0);
		receive_animation.setDuration(700);
		img_receive.startAnimation(receive_animation);
		
		img_send_assign = (ImageView) findViewById(R.id.img_send_assign);
		TranslateAnimation send_assign_animation = new TranslateAnimation(300, 0, 0, 0);
		send_assign_animation.setDuration(700);
		send_assign_animation.setRepeatMode(Animation.REVERSE);
		// setAnimation attaches the animation without calling startAnimation, so it begins when
		// the view is next drawn rather than at once.
		img_send_assign.setAnimation(send_assign_animation);
		
		li_praise = (LinearLayout) findViewById(R.id.li_praise);
		li_praise.setOnClickListener(this);
		
		btn_praise = (Button) findViewById(R.id.btn_praise);
		btn_praise.setOnClickListener(this);
		btn_praise.setSelected(true);
		txt_praise_count = (TextView) findViewById(R.id.txt_praise_count);
		btn_praise_animation = (Button) findViewById(R.id.btn_praise_animation);
		animation = AnimationUtils.loadAnimation(this, R.anim.applaud_animation);
		
	}
	
	private void getLikeCount(){
		
		// The service is created on first use and then shared by getLikeCount and getLike.
		if (service == null) {
			service = new AssignmentRewardService(this);
		}
		showLoading("加载中...");
		service.getLikeCount("p2p", new PostRecordResponseListener() {
			
			@Override
			public void onFinish(String succString) {
				hideLoading();
				
				// An empty reply leaves the label with whatever text the layout gave it.
				if (StringUtils.isNotEmpty(succString)) {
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
	
	private void getLike(){
		
		if (service == null) {
			service = new AssignmentRewardService(this);
		}
		
		service.getLike("p2p", new PostRecordResponseListener() {
			
			
			@Override
			public void onFinish(String succString) {
				
				if (StringUtils.isNotEmpty(succString)) {
					btn_praise_animation.setVisibility(View.VISIBLE); 
					btn_praise_animation.startAnimation(animation);         
					// Counts the like locally from the shown text instead of reloading it, so "12"
					// becomes "13"; the label must hold a plain integer for parseInt to succeed.
					txt_praise_count.setText(Integer.parseInt(txt_praise_count.getText().toString()) + 1 + "");
					// After 1000 ms the animation button is hidden again, so each successful like
					// shows it for about one second.
					new Handler().postDelayed(new Runnable() {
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
		case R.id.li_praise: case R.id.btn_praise:
			getLike();
			break;
		case R.id.btnBack: //返回按钮
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * BaseActivity.onBackPressed calls this before it checks isBackAllowed, so the back key
	 * finishes this screen even though isBackAllowed stays false.
	 */
	@Override
	void backClicked() {
		finish();
	}

}
