/*
 * Change-password screen. The submit button runs changePsw, which checks the three fields in order
 * and then sends the old and new passwords through AccountService. A success toast closes the
 * screen; a failure toast keeps it open with the input intact. Back while loading only hides the
 * loading indicator.
 */
package com.telvador.umi;

import android.os.Bundle;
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
 * 修改密码: 原密码, 新密码, 再次输入新密码; 检查后提交 user/changepasswd。
 */
public class AccountChangePswActivity extends BaseActivity {
	/**
	 * Created on the first submit and reused for later attempts.
	 */
	private AccountService accountService;

	private Button btnBack, btn_submit;
	private TextView txt_title;
	private EditText edit_old_psw, edit_new_psw, edit_re_psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_change_psw_activity);
		prepareView();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("修改密码");
		edit_old_psw = (EditText) findViewById(R.id.edit_old_psw);
		edit_new_psw = (EditText) findViewById(R.id.edit_new_psw);
		edit_re_psw = (EditText) findViewById(R.id.edit_re_psw);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changePsw();
			}
		});
	}

	/**
	 * 依次检查: 原密码不为空, 新密码不为空且不少于6位, 两次新密码一致。第一个不合格的提示后不提交。
	 */
	private void changePsw() {
		// Passwords are read without trimming, so spaces count toward the length and the match
		// check.
		String oldPsw = edit_old_psw.getText().toString();
		String newPsw = edit_new_psw.getText().toString();
		String rePsw = edit_re_psw.getText().toString();
		if (StringUtils.isEmpty(oldPsw)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入原密码", false);
			return;
		}
		if (StringUtils.isEmpty(newPsw)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入新密码", false);
			return;
		}
		// Length is counted in chars, so "12345" is rejected and "123456" passes.
		if (newPsw.length() < 6) {
			ToastHelper.showMsg(getApplicationContext(), "密码不能少于6位字符", false);
			return;
		}
		// An empty confirmation fails this check whenever the new password is non-empty.
		if (!newPsw.equals(rePsw)) {
			ToastHelper.showMsg(getApplicationContext(), "两次输入的密码不一致", false);
			return;
		}

		if (accountService == null) {
			accountService = new AccountService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.submitting));
		accountService.changePassword(oldPsw, newPsw, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), succString, false);
				// Finishes only on success; on failure the screen stays with the fields filled for
				// another try.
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
	void backClicked() {
		// A back press while submitting only dismisses the loading indicator; the next back press
		// leaves the screen.
		if (isShowingLoading())
			hideLoading();
		else
			isBackAllowed = true;
	}
}
