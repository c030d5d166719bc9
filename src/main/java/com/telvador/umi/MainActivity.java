/*
 * MainActivity is the logged-in home screen. It hosts four fragments from its layout (home,
 * messages, personal, surroundings) and shows one at a time by hiding all four and showing the
 * chosen one in a fresh transaction, while a bottom tab bar mirrors the choice. On creation, and
 * again when the inherited isBackIntoTheFrontDesk flag marks a return to the foreground, a
 * logged-in user gets a device check. On Wi-Fi, the user also gets a bid lookup that can lead to a
 * membership check and a card-detail screen. loadBaseNeedLoginMethod then fans the reload out to
 * every fragment. Login runs through popupLogin and comes back in onActivityResult. Local
 * broadcasts, registered in onCreate and unregistered in onDestroy, trigger message checks, card
 * refreshes, a forced logout and dialogs.
 */
package com.telvador.umi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.helper.AnimCommon;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ScreenManager;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.UpdateVersionHelper;
import com.lantebex.app.helper.VersionHelper;
import com.lantebex.app.helper.WIFIHelper;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.DeviceService;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.WifiDogService;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.constant.Constant;
import com.lantebex.weitown.fragment.HomeFragment;
import com.lantebex.weitown.fragment.HomeMsgFragment;
import com.lantebex.weitown.fragment.HomePersonalFragment;
import com.lantebex.weitown.fragment.HomeSurroundingGaodeMapFragment;
import com.lantebex.weitown.ui.CouponSurpriseDialog;
import com.lantebex.weitown.ui.CustomDialog;
import com.zxing.activity.CaptureActivity;

import java.util.Map;

/**
 * 主页面
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = "MainActivity";

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. They must stay
	 * distinct so the login, scanner and card-detail results can be told apart there.
	 */
	private static final int INTENT_ACTION_OPEN_LOGIN = 1;
	private static final int INTENT_ACTION_OPENCAMERA = 2;
	private static final int INTENT_ACTION_OPEN_CARDDETAIL = 3;

	/**
	 * Base address of the Wi-Fi page. getWifiDogBid appends "?cid=" plus the account cid before
	 * loading it in the web view.
	 */
	public static final String WIFI_SERVER = "http://access.wifi-portal.example";
	
	/**
	 * tab:0首页，1消息，3我，4周边
	 */
	public int witchTagSelected = 0;

	// 底部选项卡布局
	private LinearLayout home_layout, personal_layout, qr_layout, setting_layout;
	private RelativeLayout msg_center_layout;

	// 底部选项卡图标
	private ImageView img_tab_home, img_tab_msg_center, img_tab_qr, img_tab_personal, img_tab_surrounding;

	// 底部切换标签
	private TextView txt_tab_home, txt_tab_msg_center, txt_tab_qr, txt_tab_personal, txt_tab_surrounding;
	/**
	 * img_countread is shown by countUnRead when the unread count is not "0". img_coupon_badge is
	 * shown by showCouponNewTag when the badge counts add up to more than zero.
	 */
	private ImageView img_countread,img_coupon_badge;

	/**
	 * Holds the latest transaction only. A FragmentTransaction can be committed just once, so
	 * every tab switch builds a new one.
	 */
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * All four fragments come from the layout by id rather than being created here, so they stay
	 * attached and keep their state while hidden.
	 */
	private HomeFragment homeFragment;// 首页
	private HomeMsgFragment msgFragment;// 消息中心
	private HomePersonalFragment personalFragment;// 个人中心
	private HomeSurroundingGaodeMapFragment surroundingFragment;// 周边

	// 社区改变后是否需要重新加载周边数据
	public static boolean isHomeCurrentCommunityChange = true;
	
	/**
	 * Marks that the surroundings fragment should run prepareData the next time its tab is opened
	 * or, on a non-first reload, straight away. Clicks on other tabs clear it unless firstLoading
	 * is set.
	 */
	private boolean isShowSurroundingLoading = false;
	/**
	 * True after a first-load pass until the surroundings tab is opened. While it is set, clicks
	 * on other tabs leave the pending surroundings reload in place.
	 */
	private boolean firstLoading = false;

	private WebView webView;
	/**
	 * Starts as the bare base address and is replaced with the cid-qualified one once
	 * getWifiDogBid succeeds.
	 */
	private String website = WIFI_SERVER;//wifi推广地址
	
	// 版本更新
	private UpdateVersionHelper updateVersionHelper;

	// Service
	private WifiDogService wifiDogService;
	/**
	 * Each service is created lazily on first use and then reused for the life of this activity.
	 */
	private CheckMsgService checkMsgService;
	private MessageCenterService messageCenterService;
	private DeviceService deviceService;

	// 本地广播
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Registered by registerNotice and unregistered in onDestroy. Both steps must stay paired or
	 * the manager keeps a reference to this destroyed activity.
	 */
	private BroadcastReceiver mReceiver;//广播接收

	/**
	 * Fetched lazily from the BadgeHelper singleton the first time showCouponNewTag runs.
	 */
	private BadgeHelper badgeHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before prepareView, which looks up every tab view and fragment by
		// id.
		setContentView(R.layout.main);
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		// Pushes this activity onto the ScreenManager stack, so currentActivity and
		// popAllActivityExceptOne can see it.
		ScreenManager.getScreenManager().pushActivity(this);
		// Only the first MainActivity is stored on the application; later instances do not replace
		// it while it lives. onDestroy clears it.
		if(WeiTownApplication.getInstance().mainActivity == null){
			WeiTownApplication.getInstance().mainActivity = this;
		}
		// prepareView must run before registerNotice and the loads below. The receiver and
		// loadBaseNeedLoginMethod dereference the fragments and img_tab_surrounding.
		prepareView();
		registerNotice();

		// A user who is not logged in skips the startup loads here. onResume then reaches
		// backendBecomeActive, which opens the login screen.
		if (SharePreferenceHelper.IsLogin(getApplicationContext())) {
			// showNoNetWorkDialog shows a dialog and returns false when offline. The offline
			// branch still calls loadBaseNeedLoginMethod with netFlag false, so the version and
			// message checks are skipped and the fragments are told there is no network.
			if(showNoNetWorkDialog(this)){
				checkDevice();
				if(WIFIHelper.checkWIFI(getApplicationContext()) == 0){//wifi网络时进行wifi地址登录数据获取
					getWifiDogBid();
				}
				loadBaseNeedLoginMethod(true,true);
			}else{
				loadBaseNeedLoginMethod(true,false);
			}
		}
		// 启动 SocketService
		startService(new Intent(this, SocketService.class));
	}

	// 替换wifidog获取bid
	private void getWifiDogBid() {
		Account user = SharePreferenceHelper.GetAccount(getApplicationContext());
		// Falls back to "-1" when no account is saved, so the URL and preference keys below still
		// get a cid suffix.
		String tempcid = "-1";
		if (user != null) {
			tempcid = user.getCid();
		}
		// A final copy is needed because the anonymous listener below reads cid.
		final String cid = tempcid;

		if (wifiDogService == null) {
			wifiDogService = new WifiDogService(getApplicationContext());
		}

		wifiDogService.getWifiDogBid(cid, new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				Log.e(TAG, "getWifiDogBid onFinish: " + succString);
				// Only a successful reply loads the page. On failure, website keeps its previous
				// value and nothing is loaded.
				website = WIFI_SERVER + "?cid=" + cid;
				webView.loadUrl(website);
				// 检查是否为新会员
				if (SharePreferenceHelper.IsLogin(getApplicationContext())) {
					// The bid stored by checkIfMember on its last success for this cid. It is
					// compared with the bid just returned.
					String bid = SharePreferenceHelper.getStringValue(getApplicationContext(), "wifi_bid" + cid);
					// A membership check runs if the reply is empty, differs from the stored bid,
					// or matches it but the last check is more than 7200 DateUtils units old.
					// Example: stored time 1000, now 8300 gives a gap of 7300, so it checks. Now
					// 8200 gives exactly 7200, which is not greater, so it does not.
					if (StringUtils.isNotEmpty(succString)) {
						if (succString.equals(bid)) {
							long currentTime = DateUtils.getCurrentDate();
							long historyTime = SharePreferenceHelper
									.getLongValue(getApplicationContext(), "wifi_bid_time" + cid);
							if (currentTime - historyTime > 60 * 60 * 2) {// 两小时以上检查是否为新用户
								checkIfMember(succString, cid);
							}
						} else {
							checkIfMember(succString, cid);
						}
					} else {
						checkIfMember(succString, cid);
					}
				}
			}

			@Override
			public void onFailed(String failString) {
				// Failure is only logged; no page load and no membership check follow.
				Log.e(TAG, "getWifiDogBid onFailed:" + failString);
			}
		});
	}

	/**
	 * Asks the service about bid. On success, and only if still logged in, it saves bid and the
	 * current time under the cid-suffixed keys that getWifiDogBid compares next time. It refreshes
	 * the home card list when data1 is "1", then opens the detail screen for data2's card.
	 */
	private void checkIfMember(String bid, final String cid) {
		if (wifiDogService == null) {
			wifiDogService = new WifiDogService(getApplicationContext());
		}
		wifiDogService.checkIfMember(bid, new GetTwoRecordListener<String, CardStoreResp>() {

			@Override
			public void onFinish(String data1, CardStoreResp data2) {
				Log.e(TAG, "isNewMember = " + data1);
				// Login is checked again because this callback arrives later and the user may have
				// been logged out meanwhile.
				if (SharePreferenceHelper.IsLogin(getApplicationContext())) {
					// Storing the bid and time together makes the next call with the same bid skip
					// the check until the time window has passed.
					SharePreferenceHelper.setStringValue(getApplicationContext(), "wifi_bid" + cid, bid);
					SharePreferenceHelper.setLongValue(getApplicationContext(), "wifi_bid_time" + cid,
							DateUtils.getCurrentDate());

					if ("1".equals(data1) && homeFragment != null) {// 新用户刷新卡片列表
						homeFragment.getWebCardList();
					}
					// 显示优惠卡片详情
					Intent intent = new Intent();
					// The card detail opens whether or not data1 reported a new member.
					String cardid = data2.getBizcard().getCardid();
					intent.setClass(MainActivity.this, CardNewDetailsActivity.class);
					intent.putExtra("cardid", cardid);
					// onActivityResult refreshes the home card adapter when this screen returns
					// RESULT_OK.
					startActivityForResult(intent, INTENT_ACTION_OPEN_CARDDETAIL);
				}

			}

			// Failure stores nothing, so the next Wi-Fi bid lookup for this cid runs the check
			// again.
			@Override
			public void onFailed(String message) {
			}
		});
	}

	/**
	 * Called from the login result only for a new registration on Wi-Fi. The reply is only logged.
	 */
	public void getWifiMac() {
		if (wifiDogService == null) {
			wifiDogService = new WifiDogService(getApplicationContext());
		}
		wifiDogService.getWifiMac(new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				Log.i(TAG, succString);
			}

			@Override
			public void onFailed(String failString) {
				Log.e(TAG, failString);
			}
		});
	}

	@Override
	protected void onResume() {
		// Coming back from sharing out of the app clears the sharing mark and the inherited
		// foreground flag, so backendBecomeActive below does not treat it as a return from the
		// background and reload everything.
		if(personalFragment != null && personalFragment.isJumpOutOfAppSharing()){
			personalFragment.setJumpOutOfAppSharing(false);
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
		// Runs after super.onResume on every resume, including the first one right after onCreate.
		backendBecomeActive();
	}

	public void backendBecomeActive() {
		boolean login = SharePreferenceHelper.IsLogin(getApplicationContext());
		// A logged-out user is sent to login, and the foreground flag is cleared so no reload runs
		// behind the login screen.
		if (!login) {
			popupLogin();
			isBackIntoTheFrontDesk = false;
		}else{
			// The static needShow flags on these activities ask for them to be reopened on each
			// resume while set.
			if(NoticeListActivity.needShow){
				Intent intent = new Intent();
				intent.setClass(this, NoticeListActivity.class);
				startActivity(intent);
			}
			if(ExpressDeliveryActivity.needShow){
				Intent intent = new Intent();
				intent.setClass(this, ExpressDeliveryActivity.class);
				startActivity(intent);
			}
			// The full reload runs only when the inherited flag marks a return from the
			// background. It passes firstLoadFlag false, so the message list uses againMessageList
			// and a pending surroundings reload runs at once.
			if (isBackIntoTheFrontDesk) {
				// 回到前台时重新启动 SocketService 并加载数据
				startService(new Intent(this, SocketService.class));
				if(showNoNetWorkDialog(this)){
					checkDevice();
					if(WIFIHelper.checkWIFI(getApplicationContext()) == 0){//wifi网络时进行wifi地址登录数据获取
						getWifiDogBid();
					}
					loadBaseNeedLoginMethod(false,true);
				}else{
					loadBaseNeedLoginMethod(false,false);
				}
			}
			// Cleared so that later resumes within the app do not reload again.
			isBackIntoTheFrontDesk = false;
		}
	}

	/**
	 * firstLoadFlag is true from onCreate and after login, and false on a return to the
	 * foreground. netFlag false skips the version and message checks and is passed on to the home
	 * and message fragments.
	 */
	private void loadBaseNeedLoginMethod(boolean firstLoadFlag,boolean netFlag) {
		if(netFlag){
			checkNewVersion();// 检查版本更新
			checkMsg(false);// 检查新消息
		}
		
		if(homeFragment!=null)
			homeFragment.prepareData(netFlag);

		// A changed community while the surroundings tab is already selected marks that tab for
		// reloading.
		if(isHomeCurrentCommunityChange && img_tab_surrounding.isSelected()){
			isShowSurroundingLoading = true;
		}
		
		// On a non-first load, a pending surroundings reload runs immediately. On a first load it
		// is deferred until the tab is clicked.
		if(!firstLoadFlag && isShowSurroundingLoading){
			if(surroundingFragment!=null)
				surroundingFragment.prepareData();
		}
		// Overwrites the pending flag with firstLoadFlag. After a first load it is true, so the
		// first opening of the surroundings tab loads data. Example: firstLoadFlag false with the
		// tab selected and the community changed sets it true, runs prepareData, then sets it back
		// to false here.
		isShowSurroundingLoading = firstLoadFlag;
		firstLoading = firstLoadFlag;

		if (msgFragment != null) {
			// A first load builds the message list with MessageList; later loads call
			// againMessageList.
			if(firstLoadFlag){
				msgFragment.MessageList(netFlag);
			}else{
				msgFragment.againMessageList(netFlag);
			}
		}

		if(personalFragment != null){
			personalFragment.prepareData();
		}
		
		showCouponNewTag();
	}

	public void checkNewVersion() {
		if(SharePreferenceHelper.IsLogin(getApplicationContext())){
			// Both keys get the installed version code before checkUpdate runs; an installed code
			// of 12 stores "12" in each.
			SharePreferenceHelper.setStringValue(getApplicationContext(), "LocalVersionNum",VersionHelper.getVersionCode(this)+"");
			SharePreferenceHelper.setStringValue(getApplicationContext(), "ServerVersionNum",VersionHelper.getVersionCode(this)+"");
			if (updateVersionHelper == null) {
				updateVersionHelper = new UpdateVersionHelper(getApplicationContext());
			}
			// No new check starts while the helper's isShowing flag is set. The empty listener
			// means nothing happens here on either outcome.
			if (!updateVersionHelper.isShowing) {
				updateVersionHelper.checkUpdate(new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						
					}

					@Override
					public void onFailed(String failString) {
						
					}
				});
			}
		}
	}

	/**
	 * isHomeCardLoadWeb true reloads the home card list from the web; false only redraws its
	 * adapter. Both paths then refresh the coupon badge and the unread dot. Broadcasts C4, C11 and
	 * C12 pass true.
	 */
	private void checkMsg(final boolean isHomeCardLoadWeb) {
		if (SharePreferenceHelper.IsLogin(getApplicationContext())) {
			if (checkMsgService == null) {
				checkMsgService = new CheckMsgService(getApplicationContext());
			}
			checkMsgService.checkMsg(new PostRecordResponseListener() {

				@Override
				public void onFinish(String data) {
					Log.e(TAG, data);
					if(homeFragment != null){
						if(isHomeCardLoadWeb)
							homeFragment.getWebCardList();
						else
							homeFragment.adapterNotifyDataSetChanged();
					}
					showCouponNewTag();
					countUnRead();// 检测未读消息数
				}

				@Override
				public void onFailed(String message) {
					Log.e(TAG, message);
				}
			});
		}
	}

	public void configPushMessage() {
		String mDeviceID = JPushInterface.getRegistrationID(getApplicationContext());
		Log.e(TAG, "~~~~~~~~~~~~~~mDeviceID:" + mDeviceID);
		// A null or empty registration id sends nothing. The ACTION_PUSHMESSAGE_REG broadcast
		// calls this again later.
		if (mDeviceID != null && !StringUtils.isEmpty(mDeviceID)) {
			Constant.app_versionName = "Android " + Build.VERSION.RELEASE;
			// The id is saved under "mDeviceID", and Constant.app_versionName is set, before
			// registerDeviceToken is called.
			SharePreferenceHelper.setStringValue(getApplicationContext(), "mDeviceID", mDeviceID);
			if (deviceService == null) {
				deviceService = new DeviceService(getApplicationContext());
			}
			deviceService.registerDeviceToken(new PostRecordResponseListener() {

				@Override
				public void onFinish(String succString) {
					Log.i("push message", succString);
				}

				@Override
				public void onFailed(String failString) {
					Log.i("push message", failString);
				}
			});
		}
	}

	private void checkDevice() {
		if (deviceService == null) {
			deviceService = new DeviceService(getApplicationContext());
		}
		// onFinish is handled as a logout: it shows the returned text, closes every activity above
		// this one, and calls popupLogin. onFailed is only logged.
		deviceService.checkDevice(new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				ToastHelper.showMsg(MainActivity.this, succString, false);
				if(!ScreenManager.getScreenManager().currentActivity().equals(MainActivity.this)){
					ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
				}
				popupLogin();
				
			}

			@Override
			public void onFailed(String failString) {
				Log.i("checkDevice", failString);
			}
		});
	}

	/**
	 * Clears the saved account and token first. Then, if IsLogin reports logged out, it opens the
	 * login screen unless the top activity already is AccountLoginActivity, which keeps two login
	 * screens from stacking.
	 */
	public void popupLogin() {
		// 清空Token
		SharePreferenceHelper.saveAccount(getApplicationContext(), null);
		SharePreferenceHelper.updateToken(null, getApplicationContext());
		Activity activity = ScreenManager.getScreenManager().currentActivity();
		boolean login = SharePreferenceHelper.IsLogin(getApplicationContext());
		if (!login) {
			// c stays null when ScreenManager has no current activity.
			// AccountLoginActivity.class.equals(null) is false, so login still opens.
			Class c = null;
			if (activity != null) {
				c = activity.getClass();
			}
			if (!AccountLoginActivity.class.equals(c)) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, AccountLoginActivity.class);
				// onActivityResult reloads everything on RESULT_OK and finishes this activity on
				// RESULT_CANCELED.
				startActivityForResult(intent, INTENT_ACTION_OPEN_LOGIN);
			}
		}
	}

	private void prepareView() {
		webView = (WebView) findViewById(R.id.webview);
		webView.requestFocusFromTouch();
		WebSettings webSettings = webView.getSettings();
		// The page loaded into this view by getWifiDogBid runs with JavaScript enabled and zoom
		// controls shown.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The toast appears each time any page in this view finishes loading, not only the
				// first time.
				ToastHelper.showMsg(getApplicationContext(), "您已经连接到wifi网络！", false);
				super.onPageFinished(view, url);
			}
		});

		// Each tab container gets this activity as its click listener, and setSelectedTab toggles
		// the matching icon and label.
		home_layout = (LinearLayout) findViewById(R.id.home_layout);
		home_layout.setOnClickListener(this);
		img_tab_home = (ImageView) findViewById(R.id.img_tab_home);
		txt_tab_home = (TextView) findViewById(R.id.txt_tab_home);

		msg_center_layout = (RelativeLayout) findViewById(R.id.msg_center_layout);
		msg_center_layout.setOnClickListener(this);
		img_tab_msg_center = (ImageView) findViewById(R.id.img_tab_msg_center);
		txt_tab_msg_center = (TextView) findViewById(R.id.txt_tab_msg_center);
		img_countread = (ImageView) findViewById(R.id.img_countread);

		qr_layout = (LinearLayout) findViewById(R.id.qr_layout);
		qr_layout.setOnClickListener(this);
		img_tab_qr = (ImageView) findViewById(R.id.img_tab_qr);
		txt_tab_qr = (TextView) findViewById(R.id.txt_tab_qr);

		personal_layout = (LinearLayout) findViewById(R.id.personal_layout);
		personal_layout.setOnClickListener(this);
		img_tab_personal = (ImageView) findViewById(R.id.img_tab_personal);
		img_coupon_badge = (ImageView) findViewById(R.id.img_badge);
		txt_tab_personal = (TextView) findViewById(R.id.txt_tab_personal);
		
		setting_layout = (LinearLayout) findViewById(R.id.setting_layout);
		setting_layout.setOnClickListener(this);
		img_tab_surrounding = (ImageView) findViewById(R.id.img_tab_surrounding);
		txt_tab_surrounding = (TextView) findViewById(R.id.txt_tab_surrounding);

		fragmentManager = getSupportFragmentManager();
		// The casts rely on each layout id holding a fragment of exactly this type.
		homeFragment = (HomeFragment) fragmentManager.findFragmentById(R.id.home_fragment);
		msgFragment = (HomeMsgFragment) fragmentManager.findFragmentById(R.id.msg_center_fragment);
		surroundingFragment = (HomeSurroundingGaodeMapFragment) fragmentManager.findFragmentById(R.id.surrounding_Fragment);
		personalFragment = (HomePersonalFragment) fragmentManager.findFragmentById(R.id.my_fragment);
		fragmentTransaction = fragmentManager.beginTransaction().hide(homeFragment).hide(msgFragment).hide(surroundingFragment).hide(personalFragment);
		showHomeFragment();
	}

	private void showHomeFragment() {
		// commitAllowingStateLoss lets this run from onActivityResult without throwing if the
		// instance state has already been saved.
		fragmentTransaction = fragmentManager.beginTransaction().hide(homeFragment).hide(msgFragment).hide(surroundingFragment).hide(personalFragment);
		fragmentTransaction.show(homeFragment).commitAllowingStateLoss();
		setSelectedTab(0);
	}

	/**
	 * Set by the first back press and cleared 2000 ms later by mHandler or by any tab click, so
	 * exiting needs two presses close together.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	@Override
	public void onClick(View v) {
		// Any tab click cancels an armed exit, so the next back press starts over.
		if (doubleBackToExitPressedOnce){
			doubleBackToExitPressedOnce = false;
		}
		// Every click starts from all four fragments hidden; each case then shows exactly one.
		fragmentTransaction = fragmentManager.beginTransaction().hide(homeFragment).hide(msgFragment).hide(surroundingFragment).hide(personalFragment);
		switch (v.getId()) {
		case R.id.home_layout:
			// Unless a first load is pending, moving to a non-surroundings tab drops any pending
			// surroundings reload.
			if(!firstLoading){
				isShowSurroundingLoading = false;
			}
			// While the surroundings map has a popup open, a tab press only closes the popup and
			// stays on surroundings instead of switching.
			if(surroundingFragment.getPopupViewType()!=HomeSurroundingGaodeMapFragment.POPUP_NONE){
				fragmentTransaction.show(surroundingFragment).commit();
				setSelectedTab(4);
				surroundingFragment.hidePopupView();
			}else{
				fragmentTransaction.show(homeFragment).commit();
				setSelectedTab(0);
			}
			break;
		case R.id.msg_center_layout:
			if(!firstLoading){
				isShowSurroundingLoading = false;
			}
			if(surroundingFragment.getPopupViewType()!=HomeSurroundingGaodeMapFragment.POPUP_NONE){
				fragmentTransaction.show(surroundingFragment).commit();
				setSelectedTab(4);
				surroundingFragment.hidePopupView();
			}else{
				fragmentTransaction.show(msgFragment).commit();
				setSelectedTab(1);
				// The message list is refetched each time its tab is opened.
				msgFragment.MessageList(true);
			}
			
			break;
		case R.id.qr_layout:
			if(!firstLoading){
				isShowSurroundingLoading = false;
			}
			if(surroundingFragment.getPopupViewType()!=HomeSurroundingGaodeMapFragment.POPUP_NONE){
				fragmentTransaction.show(surroundingFragment).commit();
				setSelectedTab(4);
				surroundingFragment.hidePopupView();
			}else{
				// The scanner opens as its own activity. On RESULT_OK, onActivityResult reloads
				// the home card list.
				Intent intent = new Intent(this, CaptureActivity.class);
				startActivityForResult(intent, INTENT_ACTION_OPENCAMERA);
			}
			
			break;
		case R.id.setting_layout:
			// The surroundings tab closes an open popup and still continues to show the tab.
			if(surroundingFragment.getPopupViewType()!=HomeSurroundingGaodeMapFragment.POPUP_NONE){
				surroundingFragment.hidePopupView();
			}
			// A changed community forces a reload on this opening.
			if(isHomeCurrentCommunityChange == true){
				isShowSurroundingLoading = true;
			}
			fragmentTransaction.show(surroundingFragment).commit();
			setSelectedTab(4);
			// The reload runs once and the flag is cleared. After a first load, the first opening
			// runs prepareData; a later opening with isHomeCurrentCommunityChange false skips it.
			if(isShowSurroundingLoading){
				isShowSurroundingLoading = false;
				if(surroundingFragment!=null)
					surroundingFragment.prepareData();
			}
			// Clearing firstLoading lets later clicks on other tabs cancel pending reloads again.
			firstLoading = false;
			break;
		case R.id.personal_layout:
			if(!firstLoading){
				isShowSurroundingLoading = false;
			}
			if(surroundingFragment.getPopupViewType()!=HomeSurroundingGaodeMapFragment.POPUP_NONE){
				fragmentTransaction.show(surroundingFragment).commit();
				setSelectedTab(4);
				surroundingFragment.hidePopupView();
			}else{
				fragmentTransaction.show(personalFragment).commit();
				// The personal tab uses index 3; index 2 belongs to the scanner.
				setSelectedTab(3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 如果用户有未领取的优惠券则显示new tag
	 */
	public void showCouponNewTag() {
		if(badgeHelper==null)
			badgeHelper = BadgeHelper.getBadgeHelper();
		// Sums getC13 over every badge entry, and the total decides both the personal fragment's
		// tag and the bottom badge. Example: entries of 0 and 2 give 2, so both show. A null map
		// or a total of 0 hides both.
		Map<String, CheckMsgResp> badgeMap = badgeHelper.getBadgeMap();
		boolean isContainsNotPickupCoupon = false;
		if (badgeMap != null) {
			int count = 0;
			for (String key : badgeMap.keySet()) {
				count = count + badgeMap.get(key).getC13();
			}
			if (count > 0) {
				isContainsNotPickupCoupon = true;
			}
			if (isContainsNotPickupCoupon) {
				personalFragment.showCouponNewTag(true);
				img_coupon_badge.setVisibility(View.VISIBLE);
			} else {
				personalFragment.showCouponNewTag(false);
				img_coupon_badge.setVisibility(View.GONE);
			}
		} else {
			personalFragment.showCouponNewTag(false);
			img_coupon_badge.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 判断选中的选项卡
	 *
	 * @param type
	 */
	private void setSelectedTab(int type) {
		// Type 2 (scanner) does not overwrite witchTagSelected, so it keeps the last content tab.
		if(type!=2)
			witchTagSelected = type;

		// Each case marks exactly one icon and label pair selected and clears the other four. A
		// value outside 0 to 4 changes no view.
		switch (type) {
		case 0:
			img_tab_home.setSelected(true);
			txt_tab_home.setSelected(true);

			img_tab_msg_center.setSelected(false);
			txt_tab_msg_center.setSelected(false);

			img_tab_qr.setSelected(false);
			txt_tab_qr.setSelected(false);

			img_tab_personal.setSelected(false);
			txt_tab_personal.setSelected(false);
			
			img_tab_surrounding.setSelected(false);
			txt_tab_surrounding.setSelected(false);
			break;
		case 1:
			img_tab_home.setSelected(false);
			txt_tab_home.setSelected(false);

			img_tab_msg_center.setSelected(true);
			txt_tab_msg_center.setSelected(true);

			img_tab_qr.setSelected(false);
			txt_tab_qr.setSelected(false);

			img_tab_personal.setSelected(false);
			txt_tab_personal.setSelected(false);
			
			img_tab_surrounding.setSelected(false);
			txt_tab_surrounding.setSelected(false);
			break;
		case 2:
			img_tab_home.setSelected(false);
			txt_tab_home.setSelected(false);

			img_tab_msg_center.setSelected(false);
			txt_tab_msg_center.setSelected(false);

			img_tab_qr.setSelected(true);
			txt_tab_qr.setSelected(true);

			img_tab_personal.setSelected(false);
			txt_tab_personal.setSelected(false);
			
			img_tab_surrounding.setSelected(false);
			txt_tab_surrounding.setSelected(false);
			break;
		case 3:
			img_tab_home.setSelected(false);
			txt_tab_home.setSelected(false);

			img_tab_msg_center.setSelected(false);
			txt_tab_msg_center.setSelected(false);

			img_tab_qr.setSelected(false);
			txt_tab_qr.setSelected(false);

			img_tab_personal.setSelected(true);
			txt_tab_personal.setSelected(true);
			
			img_tab_surrounding.setSelected(false);
			txt_tab_surrounding.setSelected(false);
			break;
		case 4:
			img_tab_home.setSelected(false);
			txt_tab_home.setSelected(false);

			img_tab_msg_center.setSelected(false);
			txt_tab_msg_center.setSelected(false);

			img_tab_qr.setSelected(false);
			txt_tab_qr.setSelected(false);

			img_tab_personal.setSelected(false);
			txt_tab_personal.setSelected(false);

			img_tab_surrounding.setSelected(true);
			txt_tab_surrounding.setSelected(true);
			break;
		default:
			break;
		}
	}

	// 推送消息接受和广播接收
	private void registerNotice() {
		// LocalBroadcastManager only delivers broadcasts sent inside this process through the same
		// manager.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// An action must appear in this filter and also have a branch in onReceive. One left out
		// of the filter never reaches the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lantebex.weitown.notice.ACTION_C1");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C2");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C3");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C4");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C5");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C6");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C7");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C8");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C9");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C10");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C11");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C12");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C13");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C14");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C15");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C16");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C19");
		filter.addAction("com.lantebex.weitown.notice.ACTION_W91");
		filter.addAction("ACTION_ADD_CARD");
		filter.addAction("ACTION_LOCAL_REFRESH_HOME_CARD");
		filter.addAction("com.lantebex.weitown.notice.ACTION_PUSHMESSAGE_REG");
		filter.addAction("ACTION_OPENDOOR_CHANGE_COMMUNITY");
		filter.addAction("com.lantebex.weitown.notice.ACTION_C20");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// While the static CheckMsgService.isNotMainActivityDownload flag is set, the
				// message-related actions skip checkMsg and the unread notice here.
				if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C1")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg(false);
						if(msgFragment != null)
							msgFragment.unreadNewMsgNotice();
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C2")) {
					// 不处理
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C4")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg(true);
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C5")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg(false);
						if(msgFragment != null)
							msgFragment.unreadNewMsgNotice();
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C6")) {// 强迫下线
					Log.e(TAG, "force logout");
					// Everything above MainActivity is closed first, so the login screen opens on
					// top of it.
					if(!ScreenManager.getScreenManager().currentActivity().equals(MainActivity.this)){
						ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
					}
					// popupLogin is skipped when the stored "ISLOGINACTIVITY" value equals 1.
					int isloginactivity = SharePreferenceHelper.getIntValue(getApplicationContext(), "ISLOGINACTIVITY");
					if(isloginactivity!=1)
						popupLogin();
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C7")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg(false);
						if(msgFragment != null)
							msgFragment.unreadNewMsgNotice();
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C8")) {
					if(homeFragment != null)
						homeFragment.getWebCardList();
					Log.e(TAG, "ACTION_C8");
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C9")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg(false);
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C10")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg(false);
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C11")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg(true);
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C12")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg(true);
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C13")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg(false);
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C14")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg(false);
						if(msgFragment != null)
							msgFragment.unreadNewMsgNotice();
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C15")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg(false);
						if(msgFragment != null)
							msgFragment.unreadNewMsgNotice();
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C16")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg(false);
					}
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C19")) {
					if (!CheckMsgService.isNotMainActivityDownload) {
						checkMsg(false);
					}
					// The message text is parsed by getSNInfo and shown in a coupon dialog, after
					// any message check above.
					String message = intent.getStringExtra("message");
					getSNInfo(message);
				} else if (intent.getAction().equals("ACTION_ADD_CARD")) {
					if(homeFragment != null)
						homeFragment.getWebCardList();
				} else if (intent.getAction().equals("ACTION_LOCAL_REFRESH_HOME_CARD")) {
					if(homeFragment != null)
						homeFragment.adapterNotifyDataSetChanged();
				} else if(intent.getAction().equals("com.lantebex.weitown.notice.ACTION_PUSHMESSAGE_REG")){
					Log.e(TAG, "~~~~~~~~~~~~~ GET PUSH REGID NOTICE");
					configPushMessage();
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_W91")) {//更新开门列表
					homeFragment.getAuthorizationCommunityList();
				} else if (intent.getAction().equals("ACTION_OPENDOOR_CHANGE_COMMUNITY")) {//开门切换社区
					String communityid = intent.getStringExtra("communityid");
					homeFragment.refreshCurrentCommuity(communityid);
				} else if (intent.getAction().equals("com.lantebex.weitown.notice.ACTION_C20")) {//快递到了
					// The dialog is skipped when ExpressDeliveryActivity is already on top, or
					// when Constant.EXPRESSDELIVERY shows a dialog is already open, so repeated
					// broadcasts do not stack dialogs.
					if(ScreenManager.getScreenManager().currentActivity().getClass() != ExpressDeliveryActivity.class){
						if (!Constant.EXPRESSDELIVERY) {
							showExpressDeliveryDialog();
						} 
					}
				}
			}
		};

		// Registered once per instance here and removed in onDestroy.
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}

	// 解析消息中的店名、优惠券标题和张数并弹窗显示
	private void getSNInfo(String message) {
		String temp_coupon = "";
		// The shop name is the text between the first 【 and the first 】.
		String shopName = message.substring(message.indexOf("【") + 1, message.indexOf("】"));
		// Stays 1 when no count follows the title or it is not a number; the error is ignored.
		int coupon_count = 1;
		String[] temp = message.split("】");
		if (temp.length > 1) {
			String temp1 = temp[1].substring(temp[1].indexOf("\"") + 1);
			Log.i(TAG, "temp1 = " + temp1);
			String[] temp2 = temp1.split("\"");
			if (temp2.length > 1) {
				temp_coupon = temp2[0];
				Log.i(TAG, "temp2[0] = " + temp2[0]);
				Log.i(TAG, "temp2[1] = " + temp2[1]);
				try {
					String countString = temp2[1].substring(0, temp2[1].indexOf("张"));
					coupon_count = Integer.parseInt(countString);
				} catch (Exception e) {
				}
			}
		}
		final CouponSurpriseDialog dialog = new CouponSurpriseDialog(this, R.style.qr_dialog);
		// The dialog views are looked up and filled only after show().
		dialog.show();
		TextView tv_coupon_title = (TextView) dialog.findViewById(R.id.tv_coupon_title);
		tv_coupon_title.setText(temp_coupon);
		TextView tv_count = (TextView) dialog.findViewById(R.id.tv_count);
		tv_count.setText(coupon_count + "");

		TextView tv_shop_name = (TextView) dialog.findViewById(R.id.tv_shop_name);
		tv_shop_name.setText("来自" + shopName);

		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	public void countUnRead() {
		if (messageCenterService == null) {
			messageCenterService = new MessageCenterService(getApplicationContext());
		}
		// A reply of "0", in any case, hides the unread dot; any other reply shows it. Failure
		// leaves the dot as it was.
		messageCenterService.countUnRead(new PostRecordResponseListener() {

			@Override
			public void onFinish(String succString) {
				if (!"0".equalsIgnoreCase(succString)) {
					img_countread.setVisibility(View.VISIBLE);
				} else {
					img_countread.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailed(String failString) {
			}
		});
	}

	private void showExpressDeliveryDialog() {
		// The flag is set before the dialog appears, and each of its three close paths resets it,
		// letting ACTION_C20 show a new dialog again.
		Constant.EXPRESSDELIVERY = true;
		// The dialog is attached to the current top activity, so it appears over whichever screen
		// is showing.
		final CustomDialog dialog = new CustomDialog(ScreenManager.getScreenManager().currentActivity(), R.style.qr_dialog);
		dialog.show();

		TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
		tv_title.setText(getResources().getString(R.string.attention));

		TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
		tv_content.setText("亲，你的快递到了哦！");

		ImageView imag_cancel = (ImageView) dialog.findViewById(R.id.dialog_img_cancel);
		imag_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constant.EXPRESSDELIVERY = false;
				dialog.cancel();
			}
		});

		Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);

		btn_ok.setText("查看");
		btn_cancel.setText(getResources().getString(R.string.btn_Cancel));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,ExpressDeliveryActivity.class);
				startActivity(intent);
				Constant.EXPRESSDELIVERY = false;
				dialog.cancel();
			}
		});


		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constant.EXPRESSDELIVERY = false;
				dialog.cancel();
			}
		});

	}
	
	private boolean showNoNetWorkDialog(Context context) {
		boolean netFlag = true;
		// Only a result of -1 counts as offline. Any other value returns true with no dialog.
		if(NetworkUtil.isNetworkEnabled(context) == -1){
			netFlag = false;
			final CustomDialog dialog = new CustomDialog(this, R.style.qr_dialog);
			dialog.show();
			
			TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
			tv_title.setText(context.getResources().getString(R.string.attention));
			
			TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
			tv_content.setText(context.getResources().getString(R.string.network_connections_wrong));
			
			ImageView imag_cancel = (ImageView) dialog.findViewById(R.id.dialog_img_cancel);
			imag_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			
			Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
			Button btn_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
			
			// The OK button is hidden, and the cancel button, relabeled, is the only button shown.
			btn_ok.setVisibility(View.GONE);
			btn_cancel.setText(context.getResources().getString(R.string.roger));
			
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}
    	return netFlag;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The animation pair is applied only when neither value equals 1, and then cleared so it
		// applies to one transition.
		if (AnimCommon.in != 1 && AnimCommon.out != 1) {
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "MainActivity onDestroy");
		super.onDestroy();
		// Resets the static flag so the next MainActivity instance reloads surroundings data.
		isHomeCurrentCommunityChange = true;
		ShareSDK.stopSDK(this);
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
		// The application reference is cleared only when it points at this instance, so a
		// different live instance keeps its slot.
		if (WeiTownApplication.getInstance().mainActivity == this) {
			WeiTownApplication.getInstance().mainActivity = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A successful login marks the community as changed, repeats the Wi-Fi bid lookup, and for
		// a new registration also asks for the MAC. It clears badges, registers for push, returns
		// to the home tab and runs a full first load. A cancelled login finishes MainActivity.
		case INTENT_ACTION_OPEN_LOGIN:
			if (resultCode == RESULT_OK) {
				// 登录完成
				isHomeCurrentCommunityChange = true;
				Log.e(TAG, "login completed");
				
				if(WIFIHelper.checkWIFI(getApplicationContext()) == 0){//wifi网络时进行wifi地址登录数据获取
					getWifiDogBid();
					// data may be null, so it is checked before the extra is read; a missing extra
					// counts as false.
					if (data != null && data.getBooleanExtra("isNewRegLogin", false)){
						getWifiMac();
					}
				}
				
				BadgeHelper.getBadgeHelper().clearBadge();
				configPushMessage();
				showHomeFragment();
				loadBaseNeedLoginMethod(true,true);
			} else if (resultCode == RESULT_CANCELED) {
				// 登录取消或失败
				Log.e(TAG, "exit by login");
				finish();
			}
			break;
		case INTENT_ACTION_OPENCAMERA:
			if(resultCode == RESULT_OK){
				if (homeFragment != null) {
					homeFragment.getWebCardList();
				}
			}
			break;
		case INTENT_ACTION_OPEN_CARDDETAIL:
			// A card-detail RESULT_OK only redraws the home adapter and does not refetch the
			// cards.
			if(resultCode == RESULT_OK){
				if (homeFragment != null) {
					homeFragment.adapterNotifyDataSetChanged();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each back press handles only the first case that applies, in this order: message loading,
	 * personal loading, surroundings loading, then the map popup. After that, the first press arms
	 * exit with a toast and a 2000 ms timer, and a second press within the window sets the
	 * inherited isBackAllowed. Example: presses at 0 s and 1.5 s set isBackAllowed; a second press
	 * at 2.5 s just arms again.
	 */
	@Override
	public void backClicked() {
		if(msgFragment.isShowingLoading()){
			msgFragment.hideLoading();
		}else if(personalFragment.isShowingLoading()){
			personalFragment.hideLoading();
		}else if(surroundingFragment.isShowingLoading()){
			surroundingFragment.hideLoading();
		}else if(surroundingFragment.getPopupViewType()!=HomeSurroundingGaodeMapFragment.POPUP_NONE){
			surroundingFragment.hidePopupView();
		}else if(!doubleBackToExitPressedOnce){
			doubleBackToExitPressedOnce = true;
			mHandler.sendEmptyMessageDelayed(0, 2000);
			ToastHelper.showMsg(this, getString(R.string.exit_press_back_twice_message), false);
		}else{
			isBackAllowed = true;
		}
	}
	/**
	 * Any message it receives clears the armed exit; backClicked is the only sender, with what 0
	 * after 2000 ms.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			doubleBackToExitPressedOnce = false;
		}
	};
}
