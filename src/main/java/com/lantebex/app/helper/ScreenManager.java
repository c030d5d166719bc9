/*
 * Keeps one process-wide stack of open activities; it holds only what callers push and stays
 * accurate only if each activity is removed when it finishes. currentActivity reads the top, which
 * UpdateVersionHelper uses to host its dialog, and popAllActivityExceptOne finishes every other
 * entry.
 */
package com.lantebex.app.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈: 各界面在onCreate时压入, finish时移除.
 */
public class ScreenManager {

	private static ScreenManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 栈顶界面, 栈空时为null */
	public Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/** 关闭除cls类以外的所有界面 */
	public void popAllActivityExceptOne(Class cls) {
		// finish()会回调removeActivity, 所以遍历副本
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Matches the exact class, so subclasses of cls are finished too.
			if (activity.getClass() != cls) {
				activity.finish();
			}
		}
	}
}
