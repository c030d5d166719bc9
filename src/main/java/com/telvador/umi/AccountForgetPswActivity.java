/*
 * Password reset by SMS code. sendCheckCode checks the mobile number, locks the code button and
 * number field, and requests a code; success starts a 60-second countdown that unlocks them, and
 * failure unlocks them at once. resetPsw checks the number, code and password in order, then
 * submits. On success it returns "mobile" and "psw" with RESULT_OK and finishes.
 */
package com.telvador.umi;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

/**
 * 找回密码: 手机号, 短信验证码 (user/getcode4findpassword), 新密码 (user/resetpassword)。
 * 成功后把 "mobile" 与 "psw" 交回登录页 (AccountLoginActivity 的 INTENT_FORGET_PSW) 填入。
 */
public class AccountForgetPswActivity extends BaseActivity {
	private AccountService accountService;
	/**
	 * Built once in prepareView and reused for every resend; onDestroy cancels it.
	 */
	private CountDownTimer countDownTimer;

	private Button btnBack, btn_code, btn_submit;
	private TextView txt_title;
	private EditText edit_mobile, edit_code, edit_psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_forget_psw_activity);
		prepareView();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("找回密码");
		edit_mobile = (EditText) findViewById(R.id.edit_mobile);
		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_psw = (EditText) findViewById(R.id.edit_psw);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		// 60秒后才能重发, 与注册页相同
		countDownTimer = new CountDownTimer(60000, 1000) {
			// Integer division rounds the remaining time down: 59400 ms shows as 59 seconds.
			@Override
			public void onTick(long millisUntilFinished) {
				btn_code.setText(String.valueOf(millisUntilFinished / 1000) + "秒后重新发送");
			}

			@Override
			public void onFinish() {
				btn_code.setEnabled(true);
				edit_mobile.setEnabled(true);
				btn_code.setText("验证码");
				btn_code.setBackgroundResource(R.drawable.registration_verification);
			}
		};

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCheckCode();
			}
		});
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPsw();
			}
		});
	}

	/**
	 * Accepts any non-empty 11-character string and shows a toast for the first failing rule; the
	 * characters are not checked to be digits.
	 */
	private boolean checkMobile(String mobile) {
		if (StringUtils.isEmpty(mobile)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入手机号码", false);
			return false;
		}
		if (mobile.length() != 11) {
			ToastHelper.showMsg(getApplicationContext(), "请输入11位有效手机号码", false);
			return false;
		}
		return true;
	}

	private void sendCheckCode() {
		// The number is trimmed, so surrounding spaces do not count toward the 11 characters.
		String mobile = edit_mobile.getText().toString().trim();
		if (!checkMobile(mobile)) {
			return;
		}
		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		// 请求期间锁住按钮和手机号; 成功后由倒计时解锁, 失败时立即解锁
		btn_code.setEnabled(false);
		edit_mobile.setEnabled(false);
		btn_code.setBackgroundResource(R.drawable.registration_verification_pre);
		accountService.getForgetPswCode(mobile, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				// The button and number stay locked until the countdown's onFinish, 60 seconds
				// later.
				countDownTimer.start();
			}

			@Override
			public void onFailed(String failString) {
				ToastHelper.showMsg(AccountForgetPswActivity.this, failString, false);
				btn_code.setEnabled(true);
				edit_mobile.setEnabled(true);
				btn_code.setBackgroundResource(R.drawable.registration_verification);
			}
		});
	}

	/**
	 * 依次检查手机号, 4位验证码, 不少于6位的新密码; 第一个不合格的提示后不提交。
	 */
	private void resetPsw() {
		// Marked final because the success callback puts it into the result intent.
		final String mobile = edit_mobile.getText().toString().trim();
		String code = edit_code.getText().toString().trim();
		// The password is not trimmed, unlike the number and code.
		final String psw = edit_psw.getText().toString();
		if (!checkMobile(mobile)) {
			return;
		}
		if (StringUtils.isEmpty(code)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入验证码", false);
			return;
		}
		// Only the length is checked, so any 4-character code passes here.
		if (code.length() != 4) {
			ToastHelper.showMsg(getApplicationContext(), "请输入4位数字", false);
			return;
		}
		if (StringUtils.isEmpty(psw)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入新密码", false);
			return;
		}
		if (psw.length() < 6) {
			ToastHelper.showMsg(getApplicationContext(), "密码不能少于6位字符", false);
			return;
		}

		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.submitting));
		accountService.resetPassword(mobile, code, psw, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), succString, false);
				// The caller reads these extras to fill in its own login fields.
				Intent data = new Intent();
				data.putExtra("mobile", mobile);
				data.putExtra("psw", psw);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), failString, false);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from updating the button after the activity is destroyed.
		countDownTimer.cancel();
	}

	@Override
	void backClicked() {
		// A back press while submitting only dismisses the loading indicator; the next back press
		// leaves the screen.
		if (isShowingLoading())
			hideLoading();
		else
			isBackAllowed = true;
	}
}
