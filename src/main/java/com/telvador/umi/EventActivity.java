/*
 * Shows one promotion event and lets the user join or decline it. The record arrives either
 * serialized in the intent under "resp" or, when a "tid" extra is present, is fetched by that
 * message id through MessagePopularizeService; setDate then fills the views and reads the join
 * state and event id. The join and decline buttons set is_join and the toast text before sendEnent
 * posts the choice, with declining routed through a confirmation dialog first. Leaving by the back
 * button or backClicked returns result code 9 with the message id only when the record was fetched
 * by id.
 */
package com.telvador.umi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.MessageCenterReadHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.EventService;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.MessagePopularizeService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

public class EventActivity extends BaseActivity implements View.OnClickListener {
	private Button btnBack;
	private TextView txt_title;
	private EventService eventService;
	/**
	 * Join state kept as a string code: isJoin shows "1" as already joined and "0" as not joined,
	 * both hiding the button row, while "3" shows the row; any other value leaves the views
	 * untouched. It is loaded from the record by setDate and overwritten by the buttons.
	 */
	private String is_join = "0";
	private Button eventConfirm;
	private Button eventNotJoin;
	private LinearLayout eventLayout;
	private TextView isJoin;
	private TextView txtEvent;
	private TextView txtEventCreationtime;
	private SalesPromotionListResp resp;
	/**
	 * Event id posted with the join request; it stays "" until setDate has read a record.
	 */
	private String id = "";
	/**
	 * Toast text shown after a successful send, picked by onClick before sendEnent runs.
	 */
	private String succEevent = "";
	private MessagePopularizeService service;// 消息中心服务类
	/**
	 * Non-null only when the screen was opened with a "tid" extra; it selects the fetch path and
	 * the result code 9 on exit.
	 */
	private String MsgId;
	/**
	 * Set true only after getMsg receives a non-null record; together with MsgId it decides
	 * whether leaving reports the message as read.
	 */
	private boolean isread = false;
	private MessageCenterService messageCenterService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_activity);
		prepareView();
		// Must follow prepareView, because setDate writes into the views looked up there.
		getIntentEvent();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.event_activity_title));
		eventConfirm = (Button) findViewById(R.id.event_confirm);
		eventConfirm.setOnClickListener(this);
		eventNotJoin = (Button) findViewById(R.id.event_notjoin);
		eventNotJoin.setOnClickListener(this);

		eventLayout = (LinearLayout) findViewById(R.id.layout);
		isJoin = (TextView) findViewById(R.id.isjoin);
		txtEvent = (TextView) findViewById(R.id.txt_event);
		txtEventCreationtime = (TextView) findViewById(R.id.txt_event_creationtime);
	}

	/**
	 * 从intent中获取数据
	 */
	private void getIntentEvent() {
		Intent intent = getIntent();
		MsgId = intent.getStringExtra("tid");
		// Fetch by message id when one is given; otherwise the record must already be in the
		// intent, since setDate and the read marking dereference resp.
		if (MsgId != null) {
			getMsg();
		} else {
			resp = (SalesPromotionListResp) intent
					.getSerializableExtra("resp");
			setDate();
			// Marks the record read locally under the category code "10"; the feedback screen
			// passes "7" for its own records.
			MessageCenterReadHelper.setisRead(this, resp.getTid(), "10");
		}
	}

	/**
	 * Requires resp to be non-null with msg_extinfo and its info present, because it reads through
	 * both without checks.
	 */
	private void setDate() {
		txtEvent.setText(resp.getContent());
		txtEventCreationtime
				.setText(DateUtils.phpToTimeString(resp.getCreationtime()));
		is_join = resp.getMsg_extinfo().getIs_join();
		id = resp.getMsg_extinfo().getInfo().getId();
		isJoin();
		isJoinNum(0);
	}

	/**
	 * 获取消息
	 */
	private void getMsg() {
		if (service == null) {
			service = new MessagePopularizeService(getApplicationContext());
		}
		showLoading("加载中...");
		service.getMsgInfo(MsgId,
				new GetOneRecordListener<SalesPromotionListResp>() {
					@Override
					public void onFinish(SalesPromotionListResp data) {
						hideLoading();
						// A null record leaves the screen empty and isread false, so leaving
						// returns no result for this message.
						if (data != null) {
							resp = data;
							isread = true;
							setDate();
						}
					}

					@Override
					public void onFailed(String message) {
						hideLoading();
						ToastHelper.showMsg(getApplicationContext(), message,
								false);
					}
				});
	}

	/**
	 * 计算几人参加
	 */
	private void isJoinNum(int flag) {
		int joinMembers = Integer.parseInt(resp.getMsg_extinfo().getInfo()
				.getJoinmembers());
		if (joinMembers == 0) {
			@SuppressWarnings("unused")
			String memberEventString = flag + 0 + "";
		} else {
			@SuppressWarnings("unused")
			String memberEventString = (joinMembers + flag) + "";
		}
	}

	/**
	 * 是否参加赋值
	 */
	private void isJoin() {
		if (is_join.equalsIgnoreCase("1")) {
			isJoin.setText(getResources()
					.getString(
							R.string.discount_coupon_details_activity_alredy_participate_in));
			eventLayout.setVisibility(View.GONE);
		} else if (is_join.equalsIgnoreCase("3")) {
			eventLayout.setVisibility(View.VISIBLE);
			isJoin.setText(getResources()
					.getString(
							R.string.discount_coupon_details_activity_non_participate_in));
		} else if (is_join.equalsIgnoreCase("0")) {
			eventLayout.setVisibility(View.GONE);
			isJoin.setText(getResources()
					.getString(
							R.string.discount_coupon_details_activity_not_participate_in));
		}
	}

	// 发送参加活动服务
	private void sendEnent() {
		if (eventService == null) {
			eventService = new EventService(getApplicationContext());
		}
		// Posts the new is_join value; only on success are the views redrawn from it and RESULT_OK
		// returned with is_join, so a failed send leaves is_join changed but the screen still
		// showing the old state.
		eventService.sendEvent(id, is_join, new PostRecordResponseListener() {
			@Override
			public void onFinish(String suc) {
				isJoin();
				isJoinNum(1);
				ToastHelper
						.showMsg(getApplicationContext(), succEevent, false);
				Intent intent = new Intent();
				intent.putExtra("is_join", is_join);
				setResult(RESULT_OK, intent);
			}

			@Override
			public void onFailed(String failString) {
				ToastHelper
						.showMsg(getApplicationContext(), failString, false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_confirm:
			is_join = "1";
			succEevent = getResources()
					.getString(
							R.string.discount_coupon_details_activity_complate_submit_joinin);
			sendEnent();
			break;
		case R.id.event_notjoin:
			is_join = "0";
			succEevent = getResources()
					.getString(
							R.string.discount_coupon_details_activity_complate_submit_non_joinin);
			// Declining does not post at once: is_join is already "0" when the dialog opens, and
			// only its positive button calls sendEnent; Cancel just dismisses.
			notJoinDialog();
			isJoinNum(0);
			break;
		case R.id.btnBack:
			// Result code 9 carries tid and isread so the caller can update its message list.
			if (MsgId != null && isread) {
				Intent intent = new Intent();
				intent.putExtra("tid", MsgId);
				intent.putExtra("isread", isread);
				setResult(9, intent);
			}
			onBackPressed();
			break;

		default:
			break;
		}

	}

	/**
	 * 不参加dialog
	 */
	private void notJoinDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(
						getResources()
								.getString(
										R.string.discount_coupon_details_activity_if_you_sure_non_joinin))
				.setTitle(
						getResources().getString(
								R.string.discount_coupon_details_activity_remind))
				.setPositiveButton(getResources().getString(R.string.btn_Ensure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Sends with is_join and succEevent as onClick set them before
								// opening this dialog.
								sendEnent();
							}
						})
				.setNegativeButton(getResources().getString(R.string.btn_Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	void backClicked() {
		if (MsgId != null && isread) {
			Intent intent = new Intent();
			intent.putExtra("tid", MsgId);
			intent.putExtra("isread", isread);
			setResult(9, intent);
		}
		// While loading is shown, the first back press only hides the indicator; the base class
		// flag isBackAllowed is set only when nothing is loading.
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}

}
