/*
 * Asks the server for the latest version and, when its versioncode beats the installed one, shows
 * an update dialog over the top activity from ScreenManager and reports the version name to the
 * listener. Any other outcome reaches the listener's onFailed through ResultHandler.
 */
package com.lantebex.app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.RequestParams;
import com.lantebex.app.wcf.BaseService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.constant.Constant;

import org.json.JSONObject;

/**
 * 
 * @ClassName: UpdateVersionHelper
 * @Description: 检查新版本. 服务器版本号比本机新时在当前界面弹出更新对话框并 onFinish, 否则 onFailed
 * 
 */
public class UpdateVersionHelper extends BaseService {
	// 更新对话框显示中
	public boolean isShowing = false;

	public UpdateVersionHelper(Context context) {
		super(context);
	}

	public void checkUpdate(final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();

		post(Constant.GETVERSION, false, params, new ResultHandler(listener) {
			@Override
			protected boolean isDone(String result, JSONObject respJson) throws Exception {
				// Overrides the success test: server 12 against installed 11 opens the dialog,
				// while 11 against 11 goes to onFailed with the server's reason; a non-numeric
				// versioncode throws and becomes json_analysis_wrong.
				return result.equalsIgnoreCase("0")
						&& Integer.parseInt(respJson.get("versioncode").toString()) > VersionHelper.getVersionCode(context);
			}

			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				// versionname and downloadurl are required and throw when missing, while memo
				// falls back to an empty string.
				String versionname = respJson.get("versionname").toString();
				showUpdateDialog(versionname, respJson.optString("memo"), respJson.get("downloadurl").toString());
				// onFinish fires even when no activity was available and the dialog was skipped.
				if (listener != null) {
					listener.onFinish(versionname);
				}
			}
		});
	}

	// 对话框要用界面的 context (调用者可能传入 application context)
	private void showUpdateDialog(String versionname, String memo, final String downloadurl) {
		final Activity activity = ScreenManager.getScreenManager().currentActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("发现新版本 " + versionname)
				.setMessage(memo)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 交给浏览器下载安装包
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadurl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isShowing = false;
			}
		});
		// isShowing lets callers see an open dialog; the dismiss listener clears it after either
		// button or back.
		isShowing = true;
		dialog.show();
	}
}
