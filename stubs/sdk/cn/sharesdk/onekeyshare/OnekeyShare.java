/*
 * Stand-in for ShareSDK's OnekeyShare: show() hands the title, text and url to Android's own share
 * sheet (a chooser over ACTION_SEND text/plain) instead of ShareSDK's platform list.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private PlatformListFakeActivity.OnShareButtonClickListener shareButtonListener;

	public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener l) {
		shareButtonListener = l;
	}

	/** 系统分享框没有 SSO 授权, 无需关闭 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	// 以下几项在系统分享框里没有对应的位置
	public void setTitleUrl(String titleUrl) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		// 文字里还没有链接时附在末尾
		String body = text.contains(url) ? text : text + "\n" + url;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body);
		// 没有平台列表: 分享一开始即视为按下了分享按钮
		if (shareButtonListener != null) {
			shareButtonListener.onClick(null, new ArrayList<Object>());
		}
		context.startActivity(Intent.createChooser(send, title));
	}
}
