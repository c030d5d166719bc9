/*
 * Opens a door from a scanned QR code and reports the outcome on screen. onCreate builds the views
 * and a 15-second timer, reads the code from the intent, then starts two requests on one shared
 * DoorControlService. One request fetches the door's address and name for the label; the other
 * asks for the door to open. The open request starts the timer and any reply cancels it. What
 * follows is a failure dialog, a success toast with a local broadcast, or nothing, depending on
 * the reply. The frame animation keeps running until onDestroy.
 */
package com.telvador.umi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.DoorInfoResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DoorControlService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.weitown.ui.CustomDialog;

import java.text.DecimalFormat;

public class ScanResultDoorOpenActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = "ScanResultDoorOpenActivity";

	private CountDownTimer countDownTimer;// 连接超时定时器
	private LocalBroadcastManager mLocalBroadcastManager;

	private Button btnBack;
	private DoorControlService service;
	private DoorInfoResp doorInfoResp;

	private ImageView img_door;
	private TextView tv_name;
	private AnimationDrawable _animaition;

	/**
	 * Milliseconds left on the timer at its most recent tick; openDoor reads it to work out the
	 * elapsed time shown on success.
	 */
	private long time;
	/**
	 * QR code text from the launching intent, sent by both requests; it is null if the extra is
	 * absent.
	 */
	private String qrcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanresult_opendoor_activity);
		// Views and the timer must exist before the requests below, since their callbacks write
		// tv_name and openDoor starts countDownTimer; initData must run before the requests
		// because both send qrcode.
		prepareView();
		initData();
		getDoorInfo();
		openDoor();
	}

	private void initData() {
		Intent intent = getIntent();
		qrcode = intent.getStringExtra("qrcode");
	}

	private void prepareView() {
		img_door = (ImageView) findViewById(R.id.img_door);
		img_door.setBackgroundResource(R.anim.open_door_ainm);
		_animaition = (AnimationDrawable) img_door.getBackground();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		_animaition.start();

		// Counts down 15000 ms in 1000 ms steps. Expiry only shows the network-error toast; it
		// neither finishes the screen nor stops the pending request.
		countDownTimer = new CountDownTimer(15000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				time = millisUntilFinished;
			}

			@Override
			public void onFinish() {
				ToastHelper.showMsg(
						ScanResultDoorOpenActivity.this,
						getResources().getString(
								R.string.network_connections_wrong), false);
			}
		};
	}

	/**
	 * 获取门锁名称和地址
	 */
	private void getDoorInfo() {
		// The service is created lazily here or in openDoor, whichever runs first, and then shared
		// by both requests.
		if (service == null) {
			service = new DoorControlService(getApplicationContext());
		}
		service.getDoorInfo(qrcode, new GetOneRecordListener<DoorInfoResp>() {

			@Override
			public void onFinish(DoorInfoResp data) {
				// A null record leaves tv_name unchanged, and a failure is only logged.
				if (data != null) {
					doorInfoResp = data;
					// Address and name are joined with no separator between them.
					tv_name.setText(doorInfoResp.getAddress()
							+ doorInfoResp.getName());
				}
			}

			@Override
			public void onFailed(String message) {
				Log.e(TAG, message);
			}
		});

	}

	/**
	 * 开门
	 */
	private void openDoor() {
		if (service == null) {
			service = new DoorControlService(getApplicationContext());
		}
		// Started before the request, so a reply arriving at any time finds a running timer to
		// cancel.
		countDownTimer.start();
		service.openDoor(qrcode, new GetMultilParamsListener() {

			@Override
			public void onFinish(Object... params) {
				// Expects at least three non-null values in the order reason, result code,
				// community id.
				String reason = params[0].toString();
				String result = params[1].toString();
				String communityid = params[2].toString();

				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Only two result codes lead anywhere: 2306 shows the reason in the dialog, and 0
				// counts as opened. Any other code leaves the screen open with the timer already
				// cancelled.
				if ("2306".equals(result)) {
					showOnFailedDialog(reason);

				} else if ("0".equals(result)) {

					sendNotification(communityid);

					DecimalFormat df = new DecimalFormat("0.000");// 保留3位小数
					// Worked example: if the last tick left 12000 ms, (15000 - 12000) * 0.4 / 1000
					// = 1.2, formatted as 1.200.
					String temp = df.format((15000 - time) * 0.4 / 1000);

					ToastHelper.showMsg(ScanResultDoorOpenActivity.this,
							"本次开门执行耗时" + temp + "秒", false);
					finish();
				}
			}

			@Override
			public void onFailed(String message) {
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				showOnFailedDialog(message);
			}
		});
	}

	/**
	 * Tells other screens through a local broadcast that the opened door belongs to community bid,
	 * unless that is already the stored current community for the stored account. An empty bid
	 * sends nothing. A missing account or a missing stored community still sends the broadcast.
	 */
	private void sendNotification(String bid) {
		if (!StringUtils.isEmpty(bid)) {
			Account account = SharePreferenceHelper
					.GetAccount(getApplicationContext());
			if (account != null) {
				CommunityAllResp resp = SharePreferenceHelper
						.getCurrentCommunityResp(getApplicationContext(),
								account.getCid());
				// Same community as the one already stored, so there is no change to announce.
				if (resp != null && bid.equals(resp.getBid())) {
					return;
				}
			}
			if (mLocalBroadcastManager == null) {
				mLocalBroadcastManager = LocalBroadcastManager
						.getInstance(this);
			}
			Intent data = new Intent();
			data.setAction("ACTION_OPENDOOR_CHANGE_COMMUNITY");
			data.putExtra("communityid", bid);
			mLocalBroadcastManager.sendBroadcast(data);
		}
	}

	/**
	 * 失败时显示提示框
	 */
	private void showOnFailedDialog(String message) {
		// An answer that comes after the screen was left shows nothing.
		if (isFinishing()) {
			return;
		}
		// Each of the three click handlers below cancels the dialog and finishes the activity, so
		// acknowledging a failure ends this screen.
		final CustomDialog dialog = new CustomDialog(this, R.style.qr_dialog);
		dialog.show();
		TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
		tv_title.setText(getString(R.string.attention));
		TextView tv_content = (TextView) dialog
				.findViewById(R.id.dialog_content);
		tv_content.setText(message);
		ImageView imag_cancel = (ImageView) dialog
				.findViewById(R.id.dialog_img_cancel);
		imag_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				finish();
			}
		});
		Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		// The OK button is hidden, which leaves the cancel image and the cancel button, relabelled
		// with the confirm text, as the visible ways to close.
		btn_ok.setVisibility(View.GONE);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				finish();
			}
		});

		Button btn_cancel = (Button) dialog
				.findViewById(R.id.dialog_button_cancel);
		btn_cancel.setText(getString(R.string.btn_Ensure));
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the frame animation started in prepareView, and the open-door timer.
		if (_animaition.isRunning()) {
			_animaition.stop();
		}
		countDownTimer.cancel();
	}

	@Override
	void backClicked() {
		// Back first dismisses a showing loading indicator; isBackAllowed is set only when none is
		// showing.
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else
			hideLoading();
	}

}
