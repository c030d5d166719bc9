/*
 * Runs the first registration screen. It collects a mobile number, a password and a four-character
 * SMS code, asks AccountService to send or check the code, and after a passed check hands the
 * number and password to AccountRegNextActivity. Once the server accepts a send request, a
 * 60-second countdown locks the send button and the mobile field, and the timer's onFinish unlocks
 * them. An SmsContent observer is given edit_code, registered on the SMS provider in onCreate and
 * removed in onDestroy. The accountService field is created lazily by whichever of the three
 * request methods runs first, and all three then share it.
 */
package com.telvador.umi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantebex.app.helper.SmsContent;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

public class AccountRegActivity extends BaseActivity implements OnClickListener {
	private AccountService accountService;
	/**
	 * Request code for AccountRegNextActivity; onActivityResult matches on it to close this screen
	 * once the next step succeeds.
	 */
	private static final int INTENT_REGNEXT = 1;
	private CountDownTimer countDownTimer;

	private Button btnBack;
	private TextView txt_title;
	private Button btn_reg, btn_code;
	private EditText edit_mobile;
	private EditText edit_code;
	private TextView txt_code_hint,tv_user_agreement;
	private RelativeLayout rl_code_hint;
	private EditText edit_psw;
	private TextView tv_clean_mobile, tv_show_psd, tv_clean_code;
	/**
	 * True while the password is hidden, so the next tap on tv_show_psd reveals it; the click
	 * handler flips it after each switch.
	 */
	private boolean showpassword = true;
	private CheckBox checkbox;
	private SmsContent smsContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_reg_activity);
		prepareView();
		setListener();
		smsContent();
	}

	private void smsContent(){
		smsContent = new SmsContent(this, new Handler(),edit_code);
		// 注册短信变化监听
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsContent);
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_title.setText("注册");
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_code = (Button) findViewById(R.id.btn_code);
		edit_mobile = (EditText) findViewById(R.id.edit_mobile);
		edit_code = (EditText) findViewById(R.id.edit_code);

		txt_code_hint = (TextView) findViewById(R.id.txt_code_hint);
		txt_code_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		rl_code_hint = (RelativeLayout) findViewById(R.id.rl_code_hint);
		edit_psw = (EditText) findViewById(R.id.edit_psw);
		tv_clean_mobile = (TextView) findViewById(R.id.tv_clean_mobile);
		tv_show_psd = (TextView) findViewById(R.id.tv_show_psd);
		tv_clean_code = (TextView) findViewById(R.id.tv_clean_code);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		tv_user_agreement = (TextView) findViewById(R.id.tv_user_agreement);
		// Counts down 60 s in 1 s ticks, and each tick shows whole seconds left by integer
		// division: 42500 ms left shows 42. The timer is only started after the server accepts a
		// send request.
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btn_code.setText(String.valueOf(millisUntilFinished / 1000) + "秒后重新发送");
			}
			@Override
			public void onFinish() {
				// Releases the lock that sendCheckCode set, so a new code can be requested,
				// possibly for a different number.
				btn_code.setEnabled(true);
				edit_mobile.setEnabled(true);
				btn_code.setText("验证码");
				btn_code.setBackgroundResource(R.drawable.registration_verification);
				rl_code_hint.setVisibility(View.GONE);
			}
		};
	}

	private void setListener() {
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_reg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doReg();
			}
		});
		btn_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCheckCode();
			}
		});

		// The underlined hint and its surrounding layout both call getSMSVerfyCode, which is a
		// different service request from the one btn_code sends.
		txt_code_hint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getSMSVerfyCode();
			}
		});
		rl_code_hint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getSMSVerfyCode();
			}
		});

		tv_clean_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_code.setText("");
			}
		});

		// 清楚手机号码
		tv_clean_mobile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit_mobile.setText("");
			}
		});

		// 显示或者隐藏密码
		tv_show_psd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Revealing switches to the visible-password variation with the closed-eye icon;
				// hiding restores text plus password masking with the open-eye icon.
				if (showpassword) {
					edit_psw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					tv_show_psd.setBackgroundResource(R.drawable.icon_eye_close);
				} else {
					edit_psw.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					tv_show_psd.setBackgroundResource(R.drawable.icon_eye_open);
				}
				showpassword = !showpassword;
				// After the input type changes, the cursor is put back at the end of the typed
				// password.
				edit_psw.setSelection(edit_psw.getText().length());
			}
		});
		tv_user_agreement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent policeIntent=new Intent(AccountRegActivity.this,SettingPolicyActivity.class);
				AccountRegActivity.this.startActivity(policeIntent);
				
			}
		});
	}
	/**
	 * Validates the number, then locks btn_code and edit_mobile before the request so a second
	 * send cannot start while one is pending. On success the countdown starts; on failure the lock
	 * is released at once and the server's message is shown.
	 */
	private void sendCheckCode(){
		final String mobile = edit_mobile.getText().toString();
		rl_code_hint.setVisibility(View.GONE);
		if (StringUtils.isEmpty(mobile)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入手机号码", false);
			return;
		}
		
		// This check covers only the length: a 10- or 12-character entry is rejected, and any 11
		// characters pass.
		if (mobile.length() != 11) {
			ToastHelper.showMsg(getApplicationContext(), "请输入11位有效手机号码",
					false);
			return;
		}
		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		btn_code.setEnabled(false);
		edit_mobile.setEnabled(false);
		btn_code.setBackgroundResource(R.drawable.registration_verification_pre);
		accountService.getSMSCode(mobile, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				hideLoading();
				countDownTimer.start();
				rl_code_hint.setVisibility(View.GONE);
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(AccountRegActivity.this, failString, false);
				btn_code.setEnabled(true);
				edit_mobile.setEnabled(true);
				btn_code.setBackgroundResource(R.drawable.registration_verification);
			}
		});
	}
	
	/**
	 * Runs the same number checks as sendCheckCode but neither locks the button nor starts the
	 * countdown. Success only hides the hint area, and failure shows the server's message.
	 */
	private void getSMSVerfyCode() {
		final String mobile = edit_mobile.getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入手机号码", false);
			return;
		}
		
		if (mobile.length() != 11) {
			ToastHelper.showMsg(getApplicationContext(), "请输入11位有效手机号码",
					false);
			return;
		}

		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		
		accountService.getSMSVerfyCode(mobile, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				rl_code_hint.setVisibility(View.GONE);
			}

			@Override
			public void onFailed(String failString) {
				ToastHelper.showMsg(AccountRegActivity.this, failString, false);
			}
		});
	}

	/**
	 * Checks run in this order and stop at the first failure with a toast: number present and 11
	 * long, password present and at least 6 long, code present and exactly 4 long, agreement box
	 * ticked. Only after all of them pass is the code verified by the server.
	 */
	private void doReg() {
		String code = edit_code.getText().toString();
		final String mobile = edit_mobile.getText().toString();
		final String psw = edit_psw.getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入手机号码", false);
			return;
		}

		if (mobile.length() != 11) {
			ToastHelper.showMsg(getApplicationContext(), "请输入11位有效手机号码",
					false);
			return;
		}

		if (StringUtils.isEmpty(psw)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入密码", false);
			return;
		}
		
		if(psw.length() < 6){
			ToastHelper.showMsg(getApplicationContext(), "密码不能少于6位字符",
					false);
			return;
		}

		if (StringUtils.isEmpty(code)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入验证码", false);
			return;
		}
		if(code.length() != 4){
			ToastHelper.showMsg(getApplicationContext(), "请输入4位数字", false);
			return;
		}
		if (!checkbox.isChecked()){
			ToastHelper.showMsg(getApplicationContext(), "请阅读用户协议并勾选同意", false);
			return;
		}
		
		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		accountService.getCheckSMSCheckCode(mobile, code,
				new PostRecordResponseListener() {
					@Override
					public void onFinish(String succString) {
						Intent intent = new Intent(AccountRegActivity.this,
								AccountRegNextActivity.class);
						// AccountRegNextActivity.initDate reads these two keys; the password is
						// carried in the intent so the next screen can submit it.
						intent.putExtra("mobile", mobile);
						intent.putExtra("psw", psw);
						AccountRegActivity.this.startActivityForResult(intent,
								INTENT_REGNEXT);
					}

					@Override
					public void onFailed(String failString) {
						ToastHelper.showMsg(getApplicationContext(),
								failString, false);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from touching this destroyed screen's views, and
		// unregistering stops the content resolver from notifying the SMS observer.
		super.onDestroy();
		if (countDownTimer != null)
			countDownTimer.cancel();
		if (smsContent != null)
			getContentResolver().unregisterContentObserver(smsContent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards whatever the next screen returned to this screen's caller. On RESULT_OK that is
		// replaced by a bare RESULT_OK with no data, and this screen closes too.
		setResult(resultCode, data);
		if (requestCode == INTENT_REGNEXT && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	void backClicked() {
		if(isShowingLoading())
			hideLoading();
		else
			isBackAllowed = true;
	}
}
