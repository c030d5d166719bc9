/*
 * Shows a web page in a WebView and, when a card id is passed, reports that card's badge to a
 * service. onCreate reads the "addr", "title", "isloading", "data" and "cardid" extras, or uses a
 * built-in agreement page and title string when there are no extras. prepareView wires the
 * buttons, starts the load (a GET, or a POST when "data" is present), then installs the chrome and
 * page clients, clears cookies and sets up the WebView. A touch listener slides the title bar in
 * and out through animateBack and animateHide. Those two share the two animator fields, so each
 * can cancel the other.
 */
package com.telvador.umi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cpzhuisu.RSAUtil;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.wcf.AsyncHttpServiceHelper;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.ui.CustomAlertDialog;

import org.apache.http.util.EncodingUtils;

/**
 * 应用协议
 */
public class SettingPolicyActivity extends BaseActivity implements OnClickListener {
	private final String TAG = "SettingPolicyActivity";
	private WebView webView;
	private Button web_back, web_advance, web_refurbish, btnBack, open_safari;
	private TextView txtTitle;
	private String website;
	private String title;
	private String data;
	/**
	 * 0 shows the loading indicator on every page start; any other value from the "isloading"
	 * extra suppresses it.
	 */
	private int isShowLoading = 0;
	private RelativeLayout titleBar;
	/**
	 * touchDownY is recorded on ACTION_DOWN and compared against later move events to decide
	 * whether to hide or show the title bar.
	 */
	private float touchDownY, touchDownRawY;
	/**
	 * Kept as fields so each slide animation can check whether the opposite one is still running
	 * and cancel it.
	 */
	ObjectAnimator headerAnimatorHide;
	ObjectAnimator headerAnimatorShow;

	/**
	 * Set when a tel: link opens the dialer; onResume clears it on return.
	 */
	private boolean isJumpOutOfThirdApp = false;
	private int titleBarhight = 0;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy);
		// Defaults to empty so the badge update below is skipped when there are no extras.
		String cardid = "";
		Intent data = getIntent();
		if (data.getExtras() != null) {
			website = data.getExtras().getString("addr");
			title = data.getExtras().getString("title");
			isShowLoading = data.getExtras().getInt("isloading");
			// The local Intent is named data and hides the field, so this.data is needed to store
			// the posted payload.
			this.data = data.getStringExtra("data");
			cardid = data.getStringExtra("cardid");
		} else {
			website = "http://203.0.113.10/web/user_protocol.php";
			title = getResources().getString(R.string.policy_title);
		}

		prepareView();

		if (StringUtils.isNotEmpty(cardid)) {
			Log.e(TAG, "cardid = " + cardid);
			checkMsgUpdate(cardid);
		}
	}

	@SuppressLint("NewApi")
	private void prepareView() {

		titleBar = (RelativeLayout) findViewById(R.id.setting_contact_layout1);
		// The bar starts GONE, and only animateBack makes it visible again after a downward drag.
		titleBar.setVisibility(View.GONE);

		txtTitle = (TextView) findViewById(R.id.txt_title);
		// With no title extra the layout text is kept, and onReceivedTitle can fill it from the
		// page if it is empty.
		if (title != null) {
			txtTitle.setText(title);
		}
		// 后退
		web_back = (Button) findViewById(R.id.web_back);
		web_back.setOnClickListener(this);
		// 前进
		web_advance = (Button) findViewById(R.id.web_advance);
		web_advance.setOnClickListener(this);
		// 打开网页
		open_safari = (Button) findViewById(R.id.open_safari);
		open_safari.setOnClickListener(this);
		// 刷新
		web_refurbish = (Button) findViewById(R.id.web_refurbish);
		web_refurbish.setOnClickListener(this);
		// 返回
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back walks the WebView history first and leaves the screen only when there is
				// nothing left to go back to.
				if (webView.canGoBack()) {
					webView.goBack();
					open_safari.setVisibility(View.VISIBLE);
				} else {
					onBackPressed();
				}
			}
		});

		webView = (WebView) findViewById(R.id.webview);
		webView.requestFocusFromTouch();

		// 展现对方提交数据
		if (data == null) {
			webView.loadUrl(AsyncHttpServiceHelper.serverUrl(website));
		} else {
			// The form body is "data=...&sign=...", with both values URL-encoded; the signature
			// comes from RSAUtil.sign() called with no arguments.
			String postData = "data=" + Uri.encode(data) + "&sign=" + Uri.encode(RSAUtil.sign());
			webView.postUrl(AsyncHttpServiceHelper.serverUrl(website), EncodingUtils.getBytes(postData, "base64"));
		}
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		// 拦截定位: 网页要位置时先问用户, 只对这一次有效
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				new AlertDialog.Builder(SettingPolicyActivity.this).setMessage(origin + " 请求获取您的位置")
						.setCancelable(false)
						.setPositiveButton("允许", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						}).show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page's own title is used only when the bar text is still empty, so a title
				// passed in the extras is never overwritten.
				if (StringUtils.isEmpty(txtTitle.getText().toString())) {
					txtTitle.setText(title);
				}

			}
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				popupAlert(message, result);

				return true;
			}
		});

		webView.clearCache(true);
		webView.clearHistory();
		// 清楚session
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The indicator appears on each page start and is hidden in onPageFinished.
				if (isShowLoading == 0) {
					showLoading(getResources().getString(R.string.loading_data));
				}
				super.onPageStarted(view, url, favicon);

			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// 页面内容加载完毕时的操作
				hideLoading();
				super.onPageFinished(view, url);

			}
			@Override
			public void onLoadResource(WebView view, String url) {

				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links go to the dialer and return true, so the WebView does not load them.
				// All other URLs reach the return false below and the WebView loads them itself.
				if (url.startsWith("tel:")) {
					isJumpOutOfThirdApp = true;
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else {
					if ((url.toLowerCase().contains("http:") && url.toLowerCase().contains("https:") && url.toLowerCase().contains("ftp:") && url.toLowerCase().contains("mms:") && url.toLowerCase().contains("rtsp:"))) {
						view.loadUrl(url);
					}
					return false;
				}
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any reported load error replaces the content with the bundled error page and
				// logs the description.
				view.loadUrl("file:///android_asset/web_error.html");
				
				Log.e(TAG, "description = " + description);
			}

		});

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		// On API levels above 18, LOAD_CACHE_ELSE_NETWORK serves a cached copy when one exists,
		// even a stale one, and uses the network only otherwise.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		}
		webView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dragging up more than 100 px hides the bar and dragging down more than 250 px
				// shows it. For a touch down at y=600, a move to 480 gives 120 and hides it, while
				// a move to 900 gives -300 and shows it. Returning false leaves scrolling to the
				// WebView.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchDownY = event.getY();
						touchDownRawY = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:

						break;
					case MotionEvent.ACTION_MOVE:
						if (touchDownY - event.getY() > 100) {
							animateHide();
						} else if (touchDownY - event.getY() < -250) {
							animateBack();
						}
						break;

				}

				return false;

			}
		});

	}

	/**
	 * 显示标题栏
	 */
	private void animateBack() {

		// Cancelling the hide animation runs its onAnimationEnd, which sets the bar GONE, so the
		// setVisibility(VISIBLE) below must come after this cancel.
		if (headerAnimatorHide != null && headerAnimatorHide.isRunning()) {
			headerAnimatorHide.cancel();
		}

		if (headerAnimatorShow != null && headerAnimatorShow.isRunning()) {

			return;
		}
		titleBar.setVisibility(View.VISIBLE);
		// Both the bar and the WebView slide from the bar's current offset back to 0 over 200 ms.
		headerAnimatorShow = ObjectAnimator.ofFloat(titleBar, "translationY", titleBar.getTranslationY(), 0.0f);
		headerAnimatorShow.setDuration(200);

		headerAnimatorShow.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

			}
		});
		ObjectAnimator.ofFloat(webView, "translationY", titleBar.getTranslationY(), 0.0f).setDuration(200).start();
		headerAnimatorShow.start();
	}

	/**
	 * 将标题栏向上移出并隐藏
	 */
	private void animateHide() {

		if (headerAnimatorShow != null && headerAnimatorShow.isRunning()) {
			headerAnimatorShow.cancel();
		}
		if (headerAnimatorHide != null && headerAnimatorHide.isRunning()) {

			return;
		}
		// A bar that is already GONE is not animated, so nothing happens before the first downward
		// drag has shown it.
		if (titleBar.getVisibility() == View.GONE) {

			return;
		}
		// The bar and WebView slide up by the bar's height, so a 120 px bar ends at -120.
		headerAnimatorHide = ObjectAnimator.ofFloat(titleBar, "translationY", titleBar.getTranslationY(), -titleBar.getHeight());
		headerAnimatorHide.setDuration(200);

		headerAnimatorHide.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// After the slide, the WebView is snapped back to 0 in 1 ms and the bar becomes
				// GONE, so the layout reclaims the bar's space instead of leaving the WebView
				// shifted.
				ObjectAnimator.ofFloat(webView, "translationY", titleBar.getTranslationY(), 0.0f).setDuration(1).start();
				titleBar.setVisibility(View.GONE);

			}
		});
		ObjectAnimator.ofFloat(webView, "translationY", titleBar.getTranslationY(), -titleBar.getHeight()).setDuration(200).start();

		headerAnimatorHide.start();

	}

	/**
	 * 弹出alert
	 *
	 * @param message
	 * @param result
	 */
	private void popupAlert(String message, final JsResult result) {
		// Not cancelable, so the back key cannot close the dialog without one of the two buttons
		// resolving the JsResult.
		final CustomAlertDialog dialog = new CustomAlertDialog(SettingPolicyActivity.this, R.style.qr_dialog);
		dialog.setCancelable(false);
		dialog.show();
		TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
		tv_content.setText(message);
		Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				result.confirm();
			}
		});
		Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
		dialog_button_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				result.cancel();
			}
		});
	}

	/**
	 * Downloads are not saved here; the URL is handed to another app through ACTION_VIEW.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	private void checkMsgUpdate(String cardid) {

		final BadgeHelper badgeHelper = BadgeHelper.getBadgeHelper();
		// The request is sent only when the cached badge exists and getC3 is positive; otherwise
		// nothing happens.
		final CheckMsgResp badge = badgeHelper.getBadge(cardid);

		if (badge != null && badge.getC3() > 0) {

			CheckMsgService checkMsgService = new CheckMsgService(this.getApplicationContext());

			CheckMsgResp msgResp = new CheckMsgResp();

			msgResp.setCardid(cardid);
			msgResp.setC3(badge.getC3());

			// The body is msgResp.toString() wrapped in braces.
			String msgs = "{" + msgResp.toString() + "}";

			checkMsgService.checkMsgUpdate(msgs, new PostRecordResponseListener() {

				@Override
				public void onFinish(String succString) {

					Log.i(TAG, succString);
					// On success C3 is zeroed, and the badge is stored again if getTotal is still
					// positive, or cleared otherwise. A failure only logs and leaves the badge
					// unchanged.
					badge.setC3(0);

					if (badge.getTotal() > 0) {
						badgeHelper.updateBadge(cardid, badge);
					} else {
						badgeHelper.clearBadge(cardid);
					}
				}

				@Override
				public void onFailed(String failString) {
					Log.i(TAG, failString);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// open_safari leaves the screen through onBackPressed, while the other buttons drive the
		// WebView history or reload it.
		switch (v.getId()) {
			// 后退按钮
			case R.id.open_safari:
				onBackPressed();
				break;
			// 后退按钮
			case R.id.web_back:
				webView.goBack();
				break;
			// 前进按钮
			case R.id.web_advance:
				webView.goForward();
				break;
			// 刷新按钮
			case R.id.web_refurbish:
				webView.reload();
				break;
		}
	}

	@Override
	protected void onResume() {

		// After returning from the dialer, both flags are reset before super.onResume() runs.
		if (isJumpOutOfThirdApp) {
			isJumpOutOfThirdApp = false;
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();

	}

	@Override
	void backClicked() {
		// While the loading indicator is showing, a back press only hides it. Otherwise the
		// inherited isBackAllowed flag is set and RESULT_OK is returned.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			isBackAllowed = true;
			setResult(RESULT_OK);
		}

	}

}
