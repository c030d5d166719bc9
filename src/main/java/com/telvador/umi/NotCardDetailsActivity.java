/*
 * Shows a store membership card the user does not hold yet and lets them join it. The card comes
 * from the "CardStoreResp" extra; without it, only a no-data message is shown and the right button
 * is hidden. With it, the title, the right button label and the reminder banner depend on the
 * "CardType" extra. A two-page ViewPager holds a QR-code fragment and a details fragment. Tapping
 * the right button opens a confirmation dialog; on confirm addCard is called, and on success a
 * local ACTION_ADD_CARD broadcast is sent, RESULT_OK is set and the screen closes.
 */
package com.telvador.umi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.adapter.ViewPagerAdapter;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.fragment.NotCardDetailsFragment;
import com.lantebex.weitown.fragment.NotCardQRcodeFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NotCardDetailsActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private static final String TAG = "NotCardDetailsActivity";
	private Button btn_back;
	private Button btn_right;
	private RelativeLayout layout_remind;
	private ImageView iv_remind_cancel;
	private ImageView iv_guidance;

	private ViewPager viewPager;
	private List<Fragment> list = new ArrayList<Fragment>();
	private ViewPagerAdapter adapter;
	private NotCardQRcodeFragment cardQRCodeFragment;
	private NotCardDetailsFragment cardDetailsFragment;
	private int pageindex = -1;
	private TextView tv_card_title;
	private TextView tv_remind;
	private CardStoreResp cardResp;
	private TextView tv_no_online_card_info;
	// 卡片类型
	private String cardType;

	// wcf
	private TransactionService transactionService;
	// 领卡是否成功
	private boolean isHasBadge;
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_card_details_activity);
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		cardResp = (CardStoreResp) intent.getSerializableExtra("CardStoreResp");
		cardType = intent.getStringExtra("CardType");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_no_online_card_info = (TextView) findViewById(R.id.tv_no_online_card_info);
		tv_no_online_card_info.setText(getResources().getString(
				R.string.card_details_no_data));
		if (cardResp != null) {
			// prepareView dereferences cardResp throughout, so it is only reached when the extra
			// is present.
			prepareView();
		} else {
			tv_no_online_card_info.setVisibility(View.VISIBLE);
			btn_right = (Button) findViewById(R.id.btn_right);
			btn_right.setVisibility(View.INVISIBLE);
		}

	}

	private void prepareView() {
		tv_no_online_card_info.setVisibility(View.GONE);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		layout_remind = (RelativeLayout) findViewById(R.id.layout_remind);
		tv_remind = (TextView) findViewById(R.id.tv_remind);
		iv_remind_cancel = (ImageView) findViewById(R.id.iv_remind_cancel);
		iv_remind_cancel.setOnClickListener(this);

		// Calling equals on the literal sends a null cardType into the "加入会员" branch.
		if ("RecommendCard".equals(cardType)) {
			btn_right.setText("领卡");
			layout_remind.setVisibility(View.VISIBLE);
			// Each missing value is shown as a zero placeholder instead of "null": no discount
			// gives "0.0", no balance "0.00", no points "0".
			tv_remind.setText("商户"
					+ cardResp.getName()
					+ "会员卡折扣"
					+ (cardResp.getDiscounts() != null ? cardResp.getDiscounts()
							: "0.0")
					+ ",余额"
					+ (cardResp.getAmounts() != null ? cardResp.getAmounts()
							: "0.00")
					+ ","
					+ this.getResources().getString(
							R.string.card_details_point)
					+ (cardResp.getPoints() != null ? cardResp.getPoints() : "0")
					+ ",赶快来领取吧" + "？");

		} else {
			btn_right.setText("加入会员");
			layout_remind.setVisibility(View.GONE);
		}

		tv_card_title = (TextView) findViewById(R.id.tv_card_title);
		tv_card_title.setText(cardResp.getName());

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		cardQRCodeFragment = new NotCardQRcodeFragment();
		cardDetailsFragment = new NotCardDetailsFragment();
		list.add(cardQRCodeFragment);
		list.add(cardDetailsFragment);
		// List order fixes the page indices: 0 is the QR-code fragment, 1 the details fragment.
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		// With two pages, a limit of 2 keeps both fragments attached while either one is shown.
		viewPager.setOffscreenPageLimit(2);
		// This anonymous listener is the one the pager uses; the activity's own
		// OnPageChangeListener methods are empty.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Selecting a page scrolls the other page back to its top, so returning to it
				// starts from the beginning.
				pageindex = position;
				if (pageindex == 0) {
					cardDetailsFragment.scrollToTop();
				} else if (pageindex == 1) {
					cardQRCodeFragment.scrollToTop();
				}
				// 友盟统计事件
				if (position == 0) {
					MobclickAgent.onEvent(getApplicationContext(),
							"cardDetailPage", "第一页");
				} else if (position == 1) {
					MobclickAgent.onEvent(getApplicationContext(),
							"cardDetailPage", "第二页");
				} else if (position == 2) {
					MobclickAgent.onEvent(getApplicationContext(),
							"cardDetailPage", "第三页");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back reports RESULT_OK only when isHasBadge is true, otherwise RESULT_CANCELED.
			if (isHasBadge) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.btn_right:
			// 友盟统计事件
			if ("RecommendCard".equals(cardType)) {
				MobclickAgent.onEvent(getApplicationContext(), "addCard",
						"推荐卡领卡");
			} else {
				MobclickAgent.onEvent(getApplicationContext(), "addCard",
						"卡库搜索加会员卡");
			}
			// The analytics event above is sent on every tap, before the dialog, even if the user
			// then cancels.
			addMember(cardResp);
			break;
		case R.id.iv_remind_cancel:
			layout_remind.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 添加会员
	private void addMember(CardStoreResp store) {
		if (store == null) {
			return;
		}
		final String name = store.getName();
		final String bid = store.getBid();
		final String cardid = store.getBizcard().getCardid();
		// A missing bid or card id ends here silently, with no dialog or message.
		if (bid == null || cardid == null) {
			return;
		}
		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage("确定添加" + name + "会员卡?")
				.setTitle(
						getResources().getString(
								R.string.discount_coupon_details_activity_remind))
				.setPositiveButton(
						getResources().getString(R.string.btn_Ensure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int which) {
								// Service created lazily on the first confirmation and reused
								// afterwards.
								if (transactionService == null) {
									transactionService = new TransactionService(
											getApplicationContext());
								}
								// The loading indicator stays up until one of the listener
								// callbacks hides it.
								NotCardDetailsActivity.this
										.showLoading(getResources()
												.getString(
														R.string.txt_being_processed));
								transactionService.addCard(cardid, bid, "-1",
										new PostRecordResponseListener() {

											@Override
											public void onFinish(
													String succString) {
												hideLoading();
												ToastHelper.showMsg(
														NotCardDetailsActivity.this,
														succString, true);
												// Screens listening for ACTION_ADD_CARD on the local
												// broadcast manager are notified before this one
												// closes.
												sendNotification();
												// 领卡成功，返回结果
												setResult(Activity.RESULT_OK);
												finish();
											}

											@Override
											public void onFailed(
													String failString) {
												// On failure the dialog is already gone and the
												// screen stays open, so the user can tap the button
												// again.
												hideLoading();
												ToastHelper
														.showMsg(
																NotCardDetailsActivity.this,
																failString,
																true);
											}
										});
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	// 广播添加会员卡
	private void sendNotification() {
		// Fetched on first use and kept for later broadcasts.
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		}
		Intent data = new Intent();
		data.setAction("ACTION_ADD_CARD");
		mLocalBroadcastManager.sendBroadcast(data);
	}

	/**
	 * Returns the card read from the intent; null when the extra was missing.
	 */
	public CardStoreResp getCardResp() {
		return cardResp;
	}

	/**
	 * Activity-level page callbacks are empty; paging is handled by the listener set in
	 * prepareView.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void backClicked() {
		// While loading is shown, back only hides it; otherwise it sets isBackAllowed.
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}
}
