/*
 * Stand-in for ShareSDK's onekeyshare PlatformListFakeActivity: only the share-button listener
 * interface that OnekeyShare calls when a share starts.
 */
package cn.sharesdk.onekeyshare;

import android.view.View;

import java.util.List;

public class PlatformListFakeActivity {
	public interface OnShareButtonClickListener {
		void onClick(View v, List<Object> checkedPlatforms);
	}
}
