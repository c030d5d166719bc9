/*
 * Base for the app's plain activities: it registers each activity with ScreenManager on creation
 * and removes it on finish, picks open and close transitions by concrete class, and forwards
 * analytics and push lifecycle calls. It also tracks trips to the background. onStop sets
 * isBackIntoTheFrontDesk when the main activity reports the app is not in the foreground, and the
 * next qualifying onResume hands that flag to the main activity and clears it. Subclasses
 * implement backClicked, which runs on every back press.
 */
package com.telvador.umi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.lantebex.app.helper.DialogHelper;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {
	
    private Dialog loading;
	/**
	 * Starts false in the constructor; while it is false, onBackPressed runs only backClicked and
	 * skips the default back handling.
	 */
	public Boolean isBackAllowed;
	public boolean isBackIntoTheFrontDesk = false;
	
    public BaseActivity(){
		isBackAllowed=false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenManager.getScreenManager().pushActivity(this);
		
		// The zoom screen opens without animation, the login and contact-picker screens slide up,
		// and all others slide in from the left; finish mirrors these choices.
		if(this.getClass() == ImageViewZoomActivity.class){
			overridePendingTransition(R.anim.activity_noanim, R.anim.activity_noanim);
		}else{
			if((this.getClass() == AccountLoginActivity.class) || (this.getClass() == SelectFriendFromContactsActivity.class)){
				overridePendingTransition(R.anim.activity_pushtotop,R.anim.activity_noanim);
			}else{
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}		

		}

		
		if(WeiTownApplication.getInstance().mainActivity!=null){
			this.isBackIntoTheFrontDesk = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//友盟统计
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		
		//如果是切到后台，又被切回，执行的逻辑
		if(WeiTownApplication.getInstance().mainActivity!=null&&SharePreferenceHelper.IsLogin(getApplicationContext())){
			WeiTownApplication.getInstance().mainActivity.isBackIntoTheFrontDesk=this.isBackIntoTheFrontDesk;
			WeiTownApplication.getInstance().mainActivity.backendBecomeActive();
			this.isBackIntoTheFrontDesk = false;
		}
		
	}
	

	public void showLoading(String msg) {
		if(!this.isFinishing()){
			// One dialog is created and kept until hideLoading clears it, so a later call while it
			// exists shows the first message, not msg.
			if (loading == null) {
				loading = DialogHelper.createLoadingDialog(this, msg);
				loading.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
							onBackPressed();
						}
						return false;
					}
				});
			}
			loading.show();
		}
	}
	
	public void hideLoading() {
		
		// A dialog that exists but is not showing is kept rather than nulled, and the next
		// showLoading reuses it.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
			loading = null;
		} 
	}
	
	public Boolean isShowingLoading(){
		return loading!=null?loading.isShowing():false;
	}


	
	@Override
	protected void onStop() {
		super.onStop();
		if(WeiTownApplication.getInstance().mainActivity!=null&&!WeiTownApplication.getInstance().mainActivity.isAppOnForeground()){
			isBackIntoTheFrontDesk = true;
		}
	}
	
	@Override
	public void finish() {
		ScreenManager.getScreenManager().removeActivity(this);
		super.finish();
		
		if(this.getClass() == ImageViewZoomActivity.class){
			overridePendingTransition(R.anim.activity_noanim, R.anim.activity_noanim);
		}else{
			if((this.getClass() == AccountLoginActivity.class) || (this.getClass() == SelectFriendFromContactsActivity.class)){
				overridePendingTransition(0, R.anim.activity_pushtobottom);
			}else{
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}			
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		//友盟统计
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading dialog goes with its screen.
		hideLoading();
	}
	
	
	abstract void backClicked();
	
	@Override
	public void onBackPressed() {
		backClicked();
		if(isBackAllowed){
			super.onBackPressed();
		}
	}

}
