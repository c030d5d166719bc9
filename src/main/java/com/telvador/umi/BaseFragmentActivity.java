/*
 * Fragment-capable counterpart of BaseActivity, with the same ScreenManager registration, loading
 * dialog, analytics and push lifecycle calls, and back handling through backClicked and
 * isBackAllowed. It always uses the left-slide transitions and checks foreground state itself
 * through isAppOnForeground in onStop. On resume, every subclass except MainActivity passes its
 * background flag to the main activity, without the login check BaseActivity applies.
 */
package com.telvador.umi;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.lantebex.app.helper.DialogHelper;
import com.lantebex.app.helper.ScreenManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseFragmentActivity extends FragmentActivity {

	private Dialog loading;
	public Boolean isBackAllowed ;
	public boolean isBackIntoTheFrontDesk = false;
	public BaseFragmentActivity(){
		isBackAllowed=false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//友盟统计
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		
		// MainActivity is skipped here; for every other subclass the flag is handed over and
		// cleared whenever the main activity exists.
		if(!(this.getClass() == MainActivity.class)){
			if(WeiTownApplication.getInstance().mainActivity!=null){
				WeiTownApplication.getInstance().mainActivity.isBackIntoTheFrontDesk=this.isBackIntoTheFrontDesk;
				WeiTownApplication.getInstance().mainActivity.backendBecomeActive();
				this.isBackIntoTheFrontDesk = false;
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenManager.getScreenManager().pushActivity(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		if(WeiTownApplication.getInstance().mainActivity!=null){
			this.isBackIntoTheFrontDesk = false;
		}
	}
	
	
	
	public void showLoading(String msg) {
		if(!this.isFinishing()){
			if (loading == null) {
				loading = DialogHelper.createLoadingDialog(this, msg);
			}
			// The key listener is set on every call, even when the dialog is reused. The first
			// back key event (not repeats) runs this activity's onBackPressed, and returning false
			// also lets the dialog handle the key itself.
			loading.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						BaseFragmentActivity.this.onBackPressed();
					}
					return false;
				}
			});
			loading.show();
		}

	}

	public void hideLoading() {
		// Unlike BaseActivity, the dialog is dismissed and dropped whether or not it is showing.
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}

	public Boolean isShowingLoading() {
		return loading != null ? loading.isShowing() : false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground()) {
			isBackIntoTheFrontDesk = true;
		}

	}

	
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as being in the background.
		if (appProcesses == null)
			return false;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.

			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void finish() {
		ScreenManager.getScreenManager().removeActivity(this);
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	protected void onDestroy()
	{
		// The dialog is dismissed before the base class tears the activity down.
		this.hideLoading();
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		//友盟统计
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	abstract void backClicked();

	@Override
	public void onBackPressed() {
		backClicked();
		if (isBackAllowed) {
			super.onBackPressed();
		}
	}

}
