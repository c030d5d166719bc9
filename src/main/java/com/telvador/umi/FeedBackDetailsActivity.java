/*
 * Shows one feedback entry: the user's name, date, phone, content and, if present, the shop's
 * reply, with a button to dial the phone. As on the event screen, a "tid" extra makes it fetch the
 * entry and phone through FeedbackService, otherwise both come from the intent and the entry is
 * marked read under code "7". The dial path sets isJumpOutOfThirdApp, which onResume clears
 * together with the base class flag isBackIntoTheFrontDesk. Leaving reports result code 7 with the
 * id only after a fetch succeeded.
 */
package com.telvador.umi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.FeedbackResp;
import com.lantebex.app.entity.UserInfo;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.MessageCenterReadHelper;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.FeedbackService;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;

public class FeedBackDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "FeedbackActivity";
	private Button btnBack;
	private TextView txt_title;
	private TextView tv_date;
	private FeedbackResp feedbackResp;
	private TextView lblName;
	private TextView lblMobile;
	private TextView txtContent;
	private Button btn_shop_tel;
	private LinearLayout layout_shopcontent;
	private TextView textShopContent;// 商家回复
	private MessageCenterService service;// 消息中心服务类
	private FeedbackService feedbackService;
	private String tid;
	private boolean isread = false;
	/**
	 * Null means no phone number is known; callMember then shows a toast instead of dialing.
	 */
	private String tel = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_details_activity);
		prepareView();
		initDate();
	}

	private void initDate() {
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		// With an id the entry is fetched and drawn in the callback; otherwise it is drawn
		// straight from the intent extras.
		if (tid != null) {
			getDetailinfoMsgCenter();
		} else {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				feedbackResp = (FeedbackResp) bundle.getSerializable("feedback");
				tel = intent.getStringExtra("tel");
			}
			prepareData();
			MessageCenterReadHelper.setisRead(this, feedbackResp.getId(), "7");
		}
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.feedback_details_title));
		lblName = (TextView) findViewById(R.id.txt_contact_person);
		tv_date = (TextView) findViewById(R.id.tv_date);
		lblMobile = (TextView) findViewById(R.id.txt_mobile);
		txtContent = (TextView) findViewById(R.id.txt_content);
		btn_shop_tel = (Button) findViewById(R.id.btn_shop_tel);
		btn_shop_tel.setOnClickListener(this);
		layout_shopcontent = (LinearLayout) findViewById(R.id.layout_shopcontent);
		textShopContent = (TextView) findViewById(R.id.txt_shopcontent);
	}

	private void prepareData() {
		if (feedbackResp != null) {
			UserInfo userInfo = feedbackResp.getUserinfo();
			// The name is the login name, followed by the real name in parentheses when that is
			// not empty, for example "user1" and "Real" give "user1(Real)".
			String nameString = userInfo != null ? userInfo.getLoginname()
					: null;
			if (userInfo != null
					&& StringUtils.isNotEmpty(userInfo.getRealname())) {
				nameString = nameString + "(" + userInfo.getRealname() + ")";
			}
			String dateTime = DateUtils.phpToTimeString(feedbackResp
					.getCreationtime());
			lblName.setText(nameString);
			tv_date.setText(dateTime);
			// The phone field is written only when a number is known; otherwise it keeps the
			// layout's text.
			if (tel != null) {
				lblMobile.setText(tel);
			}
			txtContent.setText(feedbackResp.getContent());
			// The reply section is shown only for a non-empty reply and hidden otherwise, so a
			// redraw never leaves an old reply visible.
			if (feedbackResp.getReplycontent() != null
					&& feedbackResp.getReplycontent().length() > 0) {
				layout_shopcontent.setVisibility(View.VISIBLE);
				textShopContent.setText(feedbackResp.getReplycontent());
			} else {
				layout_shopcontent.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取消息
	 */
	private void getDetailinfoMsgCenter() {
		if (feedbackService == null) {
			feedbackService = new FeedbackService(getApplicationContext());
		}
		showLoading("加载中...");
		feedbackService.DetailinfoMsgCenter(tid,
				new GetTwoRecordListener<FeedbackResp, String>() {
					@Override
					public void onFinish(FeedbackResp data, String moblie) {
						hideLoading();
						if (data != null) {
							isread = true;
							feedbackResp = data;
							tel = moblie;
							prepareData();
						}
					}

					@Override
					public void onFailed(String message) {
						hideLoading();
						ToastHelper.showMsg(getApplicationContext(), message,
								false);
						// A failed fetch closes the screen, since there is no entry to show.
						finish();
					}
				});
	}

	/**
	 * Set just before dialing so the following onResume can tell it is returning from the phone
	 * call.
	 */
	private boolean isJumpOutOfThirdApp = false;

	private void callMember() {
		if (feedbackResp != null) {
			if (tel == null) {
				ToastHelper.showMsg(this,
						getResources().getString(R.string.book_info_no_mobile),
						false);
			} else {
				isJumpOutOfThirdApp = true;
				PhoneCallHelper.makePhoneCall(tel, this);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Result code 7 with tid and isread lets the caller mark this message as read.
			if (tid != null && isread) {
				Intent intent = new Intent();
				intent.putExtra("tid", tid);
				intent.putExtra("isread", isread);
				setResult(7, intent);
			}
			onBackPressed();
			break;
		case R.id.btn_shop_tel:
			callMember();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		// Clears the base class flag isBackIntoTheFrontDesk before super.onResume runs, and only
		// for the resume that follows a call started here.
		if (isJumpOutOfThirdApp) {
			isJumpOutOfThirdApp = false;
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	void backClicked() {
		if (tid != null && isread) {
			Intent intent = new Intent();
			intent.putExtra("tid", tid);
			intent.putExtra("isread", isread);
			setResult(7, intent);
		}
		// While loading is shown, back only hides the indicator; isBackAllowed is set only when
		// nothing is loading.
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}

}
