/*
 * Shows the details of a transaction found by a business scan and lets the user confirm it.
 * onCreate reads either a transaction number or raw QR data from the launching Intent, and
 * prepareData fetches the business, the user's card and the transaction through
 * TransactionService. If the card comes back null, openScanResultMember fetches the shop and opens
 * ScanResultMemberActivity. A RESULT_OK return from that page repeats the same lookup, which can
 * then reach UpdateTransaction. Once that page has been opened, isAddCard makes the back button,
 * backClicked and a confirmed transaction report RESULT_OK to the caller instead of
 * RESULT_CANCELED.
 */
package com.telvador.umi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.TransactionBizCardResp;
import com.lantebex.app.entity.TransactionBizInfoResp;
import com.lantebex.app.entity.TransactionCardInfoResp;
import com.lantebex.app.entity.TransactionDataResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.TransactionService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

/**
 * 企业扫二维码，展示交易信息页面
 * 
 * 
 */
public class ScanResultTransactionActivity extends BaseActivity implements
		View.OnClickListener {
	LocalBroadcastManager mLocalBroadcastManager;
	private static final String TAG = "ScanResultTransactionActivity";
	private TextView lblName;
	private TextView lblType;
	private TextView lblMoney;
	private TextView lblMemo;
	private TextView lblDiscounts;// 积分账户余额
	private TextView lblPoints;// 点券账户余额
	private TextView lblAmount;
	private Button btnBack;
	private Button btnConfirm;
	private TextView txt_title;
	private String tnum;
	private String Code;// 扫码模式下获取的二维码数据
	private TransactionBizInfoResp biz;
	private TransactionCardInfoResp card;
	private TransactionDataResp transaction;
	private TransactionService transactionService;
	/**
	 * Read from the "isTransaction" extra, defaulting to true, and passed unchanged to both the
	 * info lookup and the confirmation call.
	 */
	private boolean isTransaction = true;// 是否是交易
	/**
	 * Set to true once the membership page has been opened and never reset, so the caller gets
	 * RESULT_OK even if the user later backs out without confirming.
	 */
	private boolean isAddCard = false;// 扫描结果是管理员确认后增加了企业会员卡，那么返回结果要返回-1
	/**
	 * The two request codes record which lookup led to the membership page, so onActivityResult
	 * can repeat the tnum-based lookup (MEMBER1) or the Code-based one (MEMBER2).
	 */
	private static final int INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER1 = 0x0001;
	private static final int INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER2 = 0x0002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_transaction_activity);
		// init fills tnum and Code before prepareData reads them, and prepareView binds the labels
		// that the asynchronous callbacks fill later.
		init();
		prepareView();
		prepareData();
	}

	private void init() {
		Intent intent = getIntent();
		tnum = intent.getStringExtra("tnum");
		Code = intent.getStringExtra("Code");
		isTransaction = intent.getBooleanExtra("isTransaction", true);
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("确认交易");
		btnConfirm = (Button) findViewById(R.id.btn_join);
		btnConfirm.setOnClickListener(this);

		lblName = (TextView) findViewById(R.id.lbl_name);
		lblType = (TextView) findViewById(R.id.lbl_type);
		lblMoney = (TextView) findViewById(R.id.lbl_money);
		lblDiscounts = (TextView) findViewById(R.id.lbl_discounts);
		lblPoints = (TextView) findViewById(R.id.lbl_points);
		lblAmount = (TextView) findViewById(R.id.lbl_amounts);
		lblMemo = (TextView) findViewById(R.id.lbl_memo);
	}

	private void prepareData() {
		// tnum wins when both extras are set; with neither set nothing is fetched, the labels stay
		// blank and confirm does nothing because transaction stays null.
		if (tnum != null && tnum.length() > 0) {
			getTransactionInfo(tnum);
		} else if (Code != null && Code.length() > 0) {
			getQRCodeModeInfo(Code);
		}
	}

	private void getTransactionInfo(String tnum) {
		// The service is created lazily here and in the other callers, so whichever call runs
		// first builds it and later calls reuse the same instance.
		if (transactionService == null)
			transactionService = new TransactionService(
					getApplicationContext());
		showLoading(getResources().getString(R.string.txt_being_processed));
		transactionService.getTransactionInfo(tnum, isTransaction,
				new GetMultilParamsListener() {

					@Override
					public void onFinish(Object... params) {
						hideLoading();
						Log.e(TAG, "params" + params.length);
						// The listener hands back business info, the user's card for that business
						// and the transaction in that fixed order; the casts depend on that order
						// and on at least three values arriving.
						biz = (TransactionBizInfoResp) params[0];
						card = (TransactionCardInfoResp) params[1];
						transaction = (TransactionDataResp) params[2];
						if (card == null) {// 用户还未绑定本企业会员卡，需要将用户绑定企业
							// biz was stored just above because openScanResultMember reads its
							// bid; MEMBER1 tells onActivityResult to refetch by tnum.
							openScanResultMember(INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER1);
						} else {// 用户已经绑定本企业会员卡，直接显示数据
							UpdateTransaction(biz, card, transaction);
						}
					}

					@Override
					public void onFailed(String message) {
						hideLoading();
						ToastHelper.showMsg(
								ScanResultTransactionActivity.this, message,
								true);
					}
				});
	}

	/**
	 * 通过二维码数据获取交易信息
	 * 
	 * @param Code
	 */
	private void getQRCodeModeInfo(String Code) {
		if (transactionService == null)
			transactionService = new TransactionService(
					getApplicationContext());
		showLoading(getResources().getString(R.string.txt_being_processed));
		transactionService.getQRCodeModeInfo(Code,
				new GetMultilParamsListener() {

					@Override
					public void onFinish(Object... params) {
						hideLoading();
						Log.e(TAG, "params" + params.length);
						// Same three values in the same order as the tnum lookup.
						biz = (TransactionBizInfoResp) params[0];
						card = (TransactionCardInfoResp) params[1];
						transaction = (TransactionDataResp) params[2];
						if (card == null) {// 用户还未绑定本企业会员卡，需要将用户绑定企业
							// MEMBER2 makes onActivityResult refetch by Code rather than by tnum.
							openScanResultMember(INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER2);
						} else {// 用户已经绑定本企业会员卡，直接显示数据
							UpdateTransaction(biz, card, transaction);
						}
					}

					@Override
					public void onFailed(String message) {
						hideLoading();
						ToastHelper.showMsg(
								ScanResultTransactionActivity.this, message,
								true);
					}
				});
	}

	/**
	 * 同扫商户码: 先取商户与其会员卡, 再打开加会员页 (无推荐人, cid 为 "-1")
	 */
	private void openScanResultMember(final int requestCode) {
		// transactionService is used without a null check because this method is only called from
		// the two lookup callbacks, which run after the service was created.
		showLoading(getResources().getString(R.string.txt_being_processed));
		transactionService.getShopInfo(biz.getBid(),
				new GetTwoRecordListener<TransactionBizInfoResp, TransactionBizCardResp>() {

					@Override
					public void onFinish(TransactionBizInfoResp shop, TransactionBizCardResp bizCard) {
						hideLoading();
						Intent intent = new Intent(
								ScanResultTransactionActivity.this,
								ScanResultMemberActivity.class);
						intent.putExtra("cid", "-1");
						intent.putExtra("biz", shop);
						intent.putExtra("bizCard", bizCard);
						startActivityForResult(intent, requestCode);
						isAddCard = true;// 如果进入ScanResultMemberActivity页面，那么需要在回调返回-1
					}

					@Override
					public void onFailed(String message) {
						hideLoading();
						ToastHelper.showMsg(
								ScanResultTransactionActivity.this, message,
								true);
					}
				});
	}

	private void confrimTransaction() {
		// The number comes from the fetched transaction rather than the tnum field, so
		// confirmation also works in QR mode, where no tnum extra was given.
		final String tnum = transaction.getTnum();
		Dialog dialog = new AlertDialog.Builder(this)
				.setMessage(
						getResources().getString(
								R.string.scan_close_the_deal))
				.setTitle(
						getResources().getString(
								R.string.discount_coupon_details_activity_remind))
				.setPositiveButton(
						getResources().getString(R.string.btn_Ensure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (transactionService == null)
									transactionService = new TransactionService(
											getApplicationContext());
								showLoading(getResources().getString(
										R.string.txt_being_processed));
								// The request is sent only after the positive button is tapped;
								// the negative button just dismisses the dialog.
								transactionService.confrimTransaction(tnum,
										isTransaction,
										new PostRecordResponseListener() {
											@Override
											public void onFinish(
													String succString) {
												hideLoading();
												ToastHelper
														.showMsg(
																ScanResultTransactionActivity.this,
																succString,
																true);
												// On success the page closes, reporting RESULT_OK
												// only if the membership page was opened along the
												// way.
												if (isAddCard)
													setResult(RESULT_OK);
												else
													setResult(RESULT_CANCELED);
												finish();
											}

											@Override
											public void onFailed(
													String failString) {
												// On failure the page stays open with its data, so
												// confirm can be tapped again.
												hideLoading();
												ToastHelper
														.showMsg(
																ScanResultTransactionActivity.this,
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
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * 给界面赋值
	 * 
	 * @param bizInfoResp
	 * @param cardInfoResp
	 * @param transactionDataResp
	 */
	public void UpdateTransaction(TransactionBizInfoResp bizInfoResp,
			TransactionCardInfoResp cardInfoResp,
			TransactionDataResp transactionDataResp) {
		// If any piece is missing the labels keep whatever they showed before; the callbacks only
		// guarantee a non-null card, not biz or transaction.
		if (bizInfoResp == null || cardInfoResp == null
				|| transactionDataResp == null)
			return;

		lblName.setText(bizInfoResp.getName());
		String subType = transactionDataResp.getSubtype();
		Log.e(subType, subType);
		// 1：现金，2：金额，其他：点券
		if (subType.equalsIgnoreCase("1")) {
			lblType.setText(getResources().getString(
					R.string.transaction_fragment_form_cash));
			lblMoney.setText(transactionDataResp.getAmount());
		} else if (subType.equalsIgnoreCase("2")) {
			lblType.setText(getResources().getString(
					R.string.transaction_fragment_form_amount));
			lblMoney.setText(transactionDataResp.getAmount());
		} else {
			lblType.setText(getResources().getString(
					R.string.transaction_fragment_form_point));
			// Any subtype other than "1" or "2" falls here and shows the point count in place of
			// an amount.
			lblMoney.setText(transactionDataResp.getPoints());
		}
		lblMemo.setText(transactionDataResp.getTmemo());

		// These three balances come from the user's card, not from the transaction.
		lblDiscounts.setText(cardInfoResp.getDiscounts());

		lblPoints.setText(cardInfoResp.getPoints());

		lblAmount.setText(cardInfoResp.getAmounts());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back reports the same result a successful confirmation would, so the caller sees
		// RESULT_OK whenever the membership page was opened.
		case R.id.btnBack:
			if (isAddCard)
				setResult(RESULT_OK);
			else
				setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_join:
			// Confirm is ignored until a transaction has been loaded.
			if (transaction != null)
				confrimTransaction();
			break;
		default:
			break;
		}

	}

	/**
	 * 处理Activity 回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code selects which lookup to repeat; any result other than RESULT_OK leaves
		// the page without data, so confirm stays inert.
		if (requestCode == INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER1) {
			if (resultCode == RESULT_OK) {// 需要重新获取交易信息
				if (tnum != null && tnum.length() > 0)
					getTransactionInfo(tnum);
			}
		}
		if (requestCode == INTENT_ACTION_OPEN_SCAN_RESULT_MEMBER2) {
			if (resultCode == RESULT_OK) {// 需要重新获取交易信息
				if (Code != null && Code.length() > 0)
					getQRCodeModeInfo(Code);
			}
		}
	}

	@Override
	void backClicked() {
		// While a loading indicator is showing, this only hides it; otherwise it sets
		// isBackAllowed and the result code for the caller.
		if (!this.isShowingLoading()) {
			this.isBackAllowed = true;
			if (isAddCard)
				setResult(RESULT_OK);
			else
				setResult(RESULT_CANCELED);
		} else {
			this.hideLoading();
		}
	}
}
