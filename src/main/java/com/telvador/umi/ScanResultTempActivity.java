/*
 * Shows a temporary member card next to the user's own card and lets the user take it over. The
 * intent supplies bid and tcid. If both are non-empty, a request fetches the temporary card, its
 * member record and the personal card; these are stored in fields and shown by UpdateTemp. The
 * join button works only after that fetch succeeds, because transferCard reads its identifiers
 * from the fetched member record. The result sent back is RESULT_OK after a successful transfer
 * and RESULT_CANCELED otherwise.
 */
package com.telvador.umi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.TransactionCardInfoResp;
import com.lantebex.app.entity.TransactionTempResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

public class ScanResultTempActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = "ScanResultTempActivity";

	private Button btnBack, btnConfirm;
	private TextView txt_title;
	private TextView lblName, lblNewPoints, lblNewAmount, lblNewDiscounts,
			lblDiscounts, lblPoints, lblAmount;

	/**
	 * Identifiers from the intent, used only for the initial fetch; the transfer uses the values
	 * held in tempMember instead.
	 */
	private String bid, tcid;
	private TransactionService transactionService;
	private TransactionCardInfoResp card; // 个人卡明细
	private TransactionCardInfoResp tempCard; // 临时卡明细
	private TransactionTempResp tempMember; // 临时卡信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_temp_activity);
		init();
		prepareView();
		prepareData();
	}

	private void init() {
		Intent intent = getIntent();
		bid = intent.getStringExtra("bid");
		tcid = intent.getStringExtra("tcid");
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("领会员卡");
		btnConfirm = (Button) findViewById(R.id.btn_join);
		btnConfirm.setOnClickListener(this);
		lblName = (TextView) findViewById(R.id.lbl_tempname);
		lblNewPoints = (TextView) findViewById(R.id.lbl_newpoints);
		lblNewAmount = (TextView) findViewById(R.id.lbl_newamounts);
		lblNewDiscounts = (TextView) findViewById(R.id.lbl_newdiscounts);
		lblDiscounts = (TextView) findViewById(R.id.lbl_discounts);
		lblPoints = (TextView) findViewById(R.id.lbl_points);
		lblAmount = (TextView) findViewById(R.id.lbl_amounts);
	}

	private void prepareData() {
		// An absent or empty identifier skips the fetch entirely, leaving the labels untouched and
		// tempMember null, so the join button then does nothing.
		if (bid != null && bid.length() > 0 && tcid != null && tcid.length() > 0)
			getTempMemberInfo(bid, tcid);
	}

	/**
	 * Fills the labels only when both the temporary card and its member record are present. The
	 * personal card is optional, and its three labels stay unchanged when it is null. The card
	 * name is logged at error level whenever a temporary card exists.
	 */
	public void UpdateTemp(TransactionCardInfoResp oldCard,
			TransactionCardInfoResp tempCard, TransactionTempResp tempResp) {
		if (tempCard != null) {
			Log.e(TAG, tempCard.getCardname());
		}
		if (tempCard != null && tempResp != null) {
			lblName.setText(tempResp.getMembername());
			lblNewAmount.setText(tempCard.getAmounts());
			lblNewDiscounts.setText(tempCard.getDiscounts());
			lblNewPoints.setText(tempCard.getPoints());
			if (oldCard != null) {
				lblDiscounts.setText(oldCard.getDiscounts());
				lblPoints.setText(oldCard.getPoints());
				lblAmount.setText(oldCard.getAmounts());
			}
		}
	}

	private void getTempMemberInfo(String bid, String tcid) {
		if (transactionService == null) {
			transactionService = new TransactionService(getApplicationContext());
		}
		// Hidden again in both callbacks; while it shows, a back press only hides it.
		showLoading(getResources().getString(R.string.txt_being_processed));
		transactionService.getTempMemberInfo(bid, tcid,
				new GetMultilParamsListener() {

					@Override
					public void onFinish(Object... params) {
						hideLoading();
						Log.e(TAG, "get temp member suc");
						// The casts assume the listener delivers at least three values in the
						// order temporary card, member record, personal card; a value of another
						// type throws ClassCastException.
						tempCard = (TransactionCardInfoResp) params[0];
						tempMember = (TransactionTempResp) params[1];
						card = (TransactionCardInfoResp) params[2];
						// The personal card is passed first, as oldCard, and the temporary card
						// second.
						UpdateTemp(card, tempCard, tempMember);
					}

					@Override
					public void onFailed(String message) {
						hideLoading();
						// A failed fetch only shows the message; the screen stays open with
						// tempMember still null.
						ToastHelper
								.showMsg(ScanResultTempActivity.this, message,
										true);
					}
				});

	}

	private void transferCard() {
		// tempMember is set only by a successful fetch, so before that the join button has no
		// effect.
		if (tempMember != null) {
			final String bid = tempMember.getBid();
			final String tcid = tempMember.getTcid();

			Dialog dialog = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.scan_are_you_sure_get_card))
					.setTitle(
							getResources().getString(
									R.string.discount_coupon_details_activity_remind))
					.setPositiveButton(
							getResources().getString(R.string.btn_Ensure),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									if (transactionService == null) {
										transactionService = new TransactionService(
												getApplicationContext());
									}
									showLoading(getResources().getString(
											R.string.txt_being_processed));
									// The bid and tcid sent here are the locals taken from the
									// fetched member record, which shadow the fields of the same
									// names.
									transactionService.transferCard(bid, tcid,
											new PostRecordResponseListener() {

												@Override
												public void onFinish(
														String succString) {
													hideLoading();
													ToastHelper.showMsg(
															ScanResultTempActivity.this,
															succString, true);
													setResult(RESULT_OK);
													finish();
												}

												@Override
												public void onFailed(
														String failString) {
													hideLoading();
													ToastHelper.showMsg(
															ScanResultTempActivity.this,
															failString, true);
													// Either outcome closes the screen after a toast;
													// the caller tells them apart by the result code.
													setResult(RESULT_CANCELED);
													finish();
												}
											});
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.btn_Cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							}).create();
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_join:
			transferCard();
			break;
		}
	}

	@Override
	void backClicked() {
		if (!isShowingLoading()) {
			isBackAllowed = true;
			// A back press with nothing loading is reported as a cancel, matching the back button.
			setResult(RESULT_CANCELED);
		} else
			hideLoading();
	}

}
