/*
 * Receives JPush SDK broadcasts and handles each by its action. A registration sends a local
 * broadcast, a custom message becomes a system notification, and a notification tap opens an
 * activity. sendNotification points each notification's PendingIntent back at this same receiver
 * with ACTION_NOTIFICATION_OPENED, so a tap returns to onReceive with "command" and "otherParam"
 * extras. It also sends one local broadcast for each recognized command. onReceive stores its
 * Context in aContext first, and both sendNotification and isRunningForeground read that field, so
 * they only work after onReceive has set it.
 */
package com.telvador.umi;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lantebex.app.entity.Account;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.SharePreferenceHelper;

import java.util.List;

public class JPushReciever extends BroadcastReceiver {
	private static final String TAG = "JPushReciever";
	/**
	 * Created lazily by getPushRegId or sendNotification and then reused by this receiver
	 * instance.
	 */
	LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Created lazily on the first notification and reused by this receiver instance.
	 */
	NotificationManager mNotifMan;
	/**
	 * Overwritten on every onReceive; sendNotification reads resources through it rather than
	 * through its ctx parameter.
	 */
	private Context aContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		aContext = context;
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: "
				+ printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);
			// The registration ID is only logged here; the local broadcast sent next carries no
			// extras.
			getPushRegId(context);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,
					"接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

			// Custom messages are shown by this app's own notification code, not by the SDK.
			sendNotification(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");

			// Only logged; nothing else is done with notifications the SDK displays itself.
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			// These extras are set only by sendNotification's PendingIntent; a tap on an SDK-built
			// notification has neither, so command is null and no command branch below matches.
			String command = intent.getStringExtra("command");
			String otherParam = intent.getStringExtra("otherParam");
			// 打开自定义的Activity
			Intent openIntent = null;
			
			// 判断是位于前台还是后台
			if (isRunningForeground()) {
				// Default target while the app is in front; the command branches below may swap
				// the class and replace the flags.
				openIntent = new Intent(aContext, MainActivity.class);
				openIntent.setAction("android.intent.action.MAIN");
				openIntent.addCategory("android.intent.category.LAUNCHER");
				openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				
				if ("c18".equalsIgnoreCase(command)) {
					openIntent.setClass(aContext, NoticeListActivity.class);
					// setFlags replaces all earlier flags, so SINGLE_TOP is dropped and NEW_TASK,
					// MULTIPLE_TASK and RESET_TASK_IF_NEEDED are kept.
					openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					// The static field is set before the activity starts, so it is already in
					// place when NoticeListActivity runs.
					NoticeListActivity.currentBid = otherParam;
				}else if ("c20".equalsIgnoreCase(command)) {
					//如果本身就在此界面不作处理
					if (ScreenManager.getScreenManager().currentActivity().getClass() == ExpressDeliveryActivity.class) {
						// Returning here skips startActivity, so no second copy of the screen is
						// opened.
						return;
					}else {
						openIntent.setClass(aContext, ExpressDeliveryActivity.class);
						openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					}
				}
			}else {
				// In the background the app is relaunched from its own launch intent, with the
				// class changed to SplashActivity.
				PackageManager pm = aContext.getPackageManager();  
	            //获得返回值 设置启动类  
	            openIntent = pm.getLaunchIntentForPackage(aContext.getPackageName());  
	            openIntent.setAction("android.intent.action.MAIN"); 
	            openIntent.setClass(aContext, SplashActivity.class);  
	            openIntent.addCategory("android.intent.category.LAUNCHER");
	            openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            
	            // No command target is opened directly here; instead, static needShow flags are
	            // set on NoticeListActivity or ExpressDeliveryActivity, and the app starts at
	            // SplashActivity.
	            if ("c18".equalsIgnoreCase(command)) {
	            	NoticeListActivity.needShow = true;
					NoticeListActivity.currentBid = otherParam;
	            }else if ("c20".equalsIgnoreCase(command)) {
	            	ExpressDeliveryActivity.needShow = true;
	            }
			}

			// Every path that reaches this line has added FLAG_ACTIVITY_NEW_TASK, which a receiver
			// Context needs to start an activity.
			context.startActivity(openIntent);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG, "用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Sends an action-only local broadcast to announce that registration has happened.
	 */
	private void getPushRegId(Context ctx) {
		if (mLocalBroadcastManager == null)
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(ctx);
		Log.e(TAG, "~~~~~~~~~~~~~注册设备ID");
		Intent data = new Intent();
		data.setAction("com.lantebex.weitown.notice.ACTION_PUSHMESSAGE_REG");
		mLocalBroadcastManager.sendBroadcast(new Intent(data));
	}

	/**
	 * Shows a notification for a custom message and maps the content type to a command. For
	 * example, "c1|42" gives command "c1" and otherParam "42", which go into the tap intent and
	 * into a local ACTION_C1 broadcast with cardid "42".
	 */
	private void sendNotification(Context ctx, Bundle bundle) {
		Account acct = SharePreferenceHelper.GetAccount(ctx);
		// A value of 0 means the default sound and vibration. The value is read with the account's
		// cid as the key; with no account it stays 0.
		int notifysound = 0;
		if (acct != null) {
			notifysound = SharePreferenceHelper.getIntValue(ctx,
					acct.getCid());
		}
		// With a null bundle nothing is shown and nothing is broadcast.
		if (bundle != null) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String cmd = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
			Log.e(TAG, "Get MSG:" + message + ",CMD" + cmd);

			if (mNotifMan == null) {
				mNotifMan = (NotificationManager) ctx
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			if (mLocalBroadcastManager == null)
				mLocalBroadcastManager = LocalBroadcastManager.getInstance(ctx);

			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = message;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			// The notification is removed from the shade when tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			if (notifysound == 0) {
				notification.defaults = Notification.DEFAULT_ALL;
			} else {
				// Any nonzero stored value gives a silent notification with no vibration.
				notification.sound = null;
				notification.vibrate = null;
			}
			Log.e("Reviever", "get a message");
			// With a null or empty content type, the tap carries no command (it opens the app) and
			// no local broadcast is sent.
			if (cmd != null && cmd.length() > 0) {
				Intent intent;
				String command = "";
				String otherParam = "";
				if (cmd.contains("|")) {
					// The pipe is escaped because split takes a regex. "c18|abc|x" yields "c18"
					// and "abc", and the rest is ignored. "c5|" yields one element, since trailing
					// empty strings are dropped, so otherParam stays "".
					String[] cmds = cmd.split("\\|");
					command = cmds[0];
					if (cmds.length > 1) {
						otherParam = cmds[1];
					}
					Log.e(TAG, "c:" + command + ",param:" + otherParam);
					intent = new Intent(ctx, JPushReciever.class);
					
					intent.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
					intent.putExtra("command", command);
					intent.putExtra("otherParam", otherParam);
				} else {
					// Without a pipe the whole content type is the command and otherParam is "".
					command = cmd;
					intent = new Intent(ctx, JPushReciever.class);
					intent.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
					intent.putExtra("command", command);
					intent.putExtra("otherParam", otherParam);
				}
				// Each notification gets its own PendingIntent (request code from its tag, the
				// message), so tapping it delivers its own command and param.
				PendingIntent pi = PendingIntent.getBroadcast(ctx,
						String.valueOf(message).hashCode(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// The title comes from a string resource and the body is the message text.
				notification.setLatestEventInfo(ctx, aContext.getResources()
						.getString(R.string.kakatool_notice), message, pi);

				// Each recognized command sends a local broadcast named after it, mostly with
				// otherParam as "cardid". c6 carries no extra, and unmatched commands such as c17
				// send nothing, though the notification is still shown.
				if (command.equalsIgnoreCase("c1")) {
					Log.e(TAG, "command" + command);
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C1");
					data.putExtra("cardid", otherParam);
					// Unlike the other branches, this one sends a new Intent copied from data.
					mLocalBroadcastManager.sendBroadcast(new Intent(data));
				} else if (command.equalsIgnoreCase("c2")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C2");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c3")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C3");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c4")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C4");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c5")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C5");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c6")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C6");
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c7")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C7");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c8")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C8");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c9")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C9");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c10")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C10");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c11")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C11");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c12")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C12");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c13")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C13");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c14")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C14");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c15")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C15");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c16")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C16");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c18")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C18");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c19")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C19");
					data.putExtra("message", message);// 公告不携带cardid，改携带整个消息内容
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("w90")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_W90");
					data.putExtra("cardid", otherParam);

					// w90 and w91 follow the same pattern as the numbered commands.
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("w91")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_W91");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				} else if (command.equalsIgnoreCase("c20")) {
					Intent data = new Intent();
					data.setAction("com.lantebex.weitown.notice.ACTION_C20");
					data.putExtra("cardid", otherParam);
					mLocalBroadcastManager.sendBroadcast(data);
				}
			} else {
				// The tap intent carries an empty command, which matches neither "c18" nor "c20"
				// in onReceive.
				Intent intent = new Intent(ctx, JPushReciever.class);
				intent.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
				intent.putExtra("command", "");
				PendingIntent pi = PendingIntent.getBroadcast(ctx,
						String.valueOf(message).hashCode(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(ctx, aContext.getResources()
						.getString(R.string.kakatool_notice), message, pi);
			}
			// The tag is the message text and the id is always 1, so a second notification with
			// identical text replaces the first, while different texts stay side by side.
			mNotifMan.notify(message, 1, notification);
		}
	}

	// print all the content of the bundle
	private static String printBundle(Bundle bundle) {
		// Builds a log string with one "key:…, value:…" line per extra. Only the notification ID
		// is read as an int; any other non-string value comes out as null from getString.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * The app counts as foreground when the top task's top activity class name starts with the
	 * package name; for example, "com.telvador.umi.MainActivity" matches "com.telvador.umi". If
	 * either name is null, the result is false.
	 */
	private boolean isRunningForeground () {
        String packageName = getPackageName(aContext);
        String topActivityClassName = getTopActivityName(aContext);
        if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
        	return true;
        }else {
        	return false;
        }
    }

    /**
     * 获取主程序的包名
     * @param context
     * @return
     */
	public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取栈顶activity的类名，通过类名可以判断程序是否位于前台运行
     * */
    public  String getTopActivityName(Context context) {
        String topActivityClassName=null;

        ActivityManager activityManager =
                (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE )) ;

        // Only the single top task is requested. An empty or null list leaves the result null,
        // which isRunningForeground treats as background.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
        if(runningTaskInfos != null && !runningTaskInfos.isEmpty()){
            ComponentName topActivity=runningTaskInfos.get(0).topActivity;
            topActivityClassName=topActivity.getClassName();
        }
        return topActivityClassName;
    }
}
