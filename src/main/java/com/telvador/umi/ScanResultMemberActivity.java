/*
 * Confirms adding a membership card for a business reached by a scan. Identifiers and display data
 * arrive as intent extras. The business details fill four labels, and the join button asks for
 * confirmation before sending the add request through a lazily created TransactionService. The
 * activity returns RESULT_OK only after the add request succeeds. It returns RESULT_CANCELED on
 * failure, on the back button, or on a back press with no loading shown.
 */
package com.telvador.umi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.TransactionBizCardResp;
import com.lantebex.app.entity.TransactionBizInfoResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

public class ScanResultMemberActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = "ScanResultMemberActivity";

	private Button btnBack, btnConfirm;
	private TextView txt_title;
	private TextView lblName;
	private TextView lblTel;
	private TextView lblAddr;
	private TextView lblRank;
	private TransactionService transactionService;

	/**
	 * Passed as the third argument to addCard, along with the card's own bid and cardid; null if
	 * the extra is missing.
	 */
	private String cid;
	private TransactionBizInfoResp biz;
	private TransactionBizCardResp bizCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_member_activity);
		init();
		prepareView();
		prepareData();
	}

	private void init() {
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");
		// Both objects must have been put in the intent as Serializable extras of these exact
		// types, or the casts throw ClassCastException; missing extras leave them null.
		biz = (TransactionBizInfoResp) intent
				.getSerializableExtra("biz");
		bizCard = (TransactionBizCardResp) intent.getSerializableExtra("bizCard");
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("添加会员");
		btnConfirm = (Button) findViewById(R.id.btn_join);
		btnConfirm.setOnClickListener(this);
		lblName = (TextView) findViewById(R.id.lbl_name);
		lblTel = (TextView) findViewById(R.id.lbl_tel);
		lblAddr = (TextView) findViewById(R.id.lbl_addr);
		lblRank = (TextView) findViewById(R.id.lbl_rank);
	}

	private void prepareData() {
		// Without biz the labels keep whatever text the layout gives them.
		if (biz != null) {
			lblName.setText(biz.getName());
			lblTel.setText(biz.getTel());
			lblAddr.setText(biz.getAddress());
			lblRank.setText(biz.getRankname());
		}
	}

	private void addMemberCard() {
		// With no bizCard the join button does nothing, and not even the dialog appears.
		if (bizCard != null) {
			// Copied into finals so the nested listeners can use them after this method returns.
			final String bid = bizCard.getBid();
			final String cardid = bizCard.getCardid();

			Dialog dialog = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.recommend_card_are_you_sure_add))
					.setTitle(
							getResources().getString(
									R.string.discount_coupon_details_activity_remind))
					.setPositiveButton(
							getResources().getString(R.string.btn_Ensure),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {

									// The analytics event is recorded as soon as the user
									// confirms, before the request succeeds or fails.
									MobclickAgent.onEvent(
											ScanResultMemberActivity.this.getApplicationContext(),
											"addCard", "二维码扫描加会员卡");

									if (transactionService == null) {
										transactionService = new TransactionService(
												getApplicationContext());
									}
									// Hidden again in both callbacks; while it shows, a back press
									// only hides it.
									showLoading(getResources().getString(
											R.string.txt_being_processed));
									transactionService.addCard(cardid, bid, cid, new PostRecordResponseListener() {

												@Override
												public void onFinish(
														String succString) {
													hideLoading();
													ToastHelper.showMsg(
															ScanResultMemberActivity.this,
															succString, true);
													setResult(RESULT_OK);
													finish();
												}

												@Override
												public void onFailed(
														String failString) {
													hideLoading();
													ToastHelper.showMsg(
															ScanResultMemberActivity.this,
															failString, true);
													// Success and failure both close the screen after a
													// toast, and only the result code differs, so the
													// caller can tell them apart.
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
			addMemberCard();
			break;
		}
	}

	@Override
	void backClicked() {
		if (!isShowingLoading()) {
			isBackAllowed = true;
			// A back press with nothing loading is reported to the caller as a cancel, the same as
			// the back button.
			setResult(RESULT_CANCELED);
		} else
			hideLoading();
	}

}
