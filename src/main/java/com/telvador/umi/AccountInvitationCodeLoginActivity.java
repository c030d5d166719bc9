/*
 * Hosts two login modes on one screen: an invitation-code login and an account-and-password login,
 * switched by two tab buttons. A tab click flips isInvitation, swaps which input panel is visible
 * and relabels the shared submit button, and that flag then decides which AccountService call the
 * submit click makes. Both paths create one AccountService on first use and show a loading
 * indicator. On success they record the mode in the FIRST_LOGIN_SUCCEED preference, return
 * RESULT_OK and close; on failure they show the returned message as a toast.
 */
package com.telvador.umi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

public class AccountInvitationCodeLoginActivity extends BaseActivity implements View.OnClickListener {

    private Button btnBack;
    private TextView txt_title;
    private AccountService accountService;
    private EditText edit_code,edit_mobile,edit_pwd;
    private TextView tv_delete;
    private Button btn_invitation,btn_third,btn_code_login;
    private LinearLayout rl_invitation,li_third;

    /**
     * Starts true to match the invitation tab selected in prepareView; onClick keeps it in step
     * with the visible panel, and the submit button reads it to pick a login path.
     */
    private boolean isInvitation = true;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_invitationcode_login_activity);

        prepareView();
    }

    private void prepareView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("第三方登录");

        btn_invitation = (Button) findViewById(R.id.btn_invitation);
        btn_invitation.setOnClickListener(this);
        // Marks the invitation tab as the initial selection, consistent with isInvitation starting
        // true.
        btn_invitation.setSelected(true);
        rl_invitation = (LinearLayout) findViewById(R.id.rl_invitation);
        edit_code = (EditText) findViewById(R.id.edit_code);

        btn_third = (Button) findViewById(R.id.btn_third);
        btn_third.setOnClickListener(this);
        li_third = (LinearLayout) findViewById(R.id.li_third);
        edit_mobile = (EditText) findViewById(R.id.edit_mobile);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);

        btn_code_login = (Button) findViewById(R.id.btn_code_login);
        btn_code_login.setOnClickListener(this);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
    }

    /**
     * 邀请码快速登录　
     */
    private void doInvitationCodeLogin() {
        //获取邀请码
        String invitationCode = edit_code.getText().toString();
        // Only a non-empty code of exactly six characters is sent; for example a five-character
        // code, or a six-character code plus a trailing space making seven, skips the request and
        // shows the invalid-code toast.
        if (!StringUtils.isEmpty(invitationCode) && invitationCode.length() == 6) {
            // The service is created once on first use and reused by colorLogin as well.
            if (accountService == null) {
                accountService = new AccountService(getApplicationContext());
            }
            showLoading("登录中...");
            accountService.invitationCodeLogin(invitationCode, new PostRecordResponseListener() {

                @Override
                public void onFinish(String succString) {
                    hideLoading();
                    // Stores 2 to record that the invitation-code path succeeded; colorLogin
                    // writes 3 and the password login in AccountLoginActivity writes 1 under the
                    // same key.
                    SharePreferenceHelper.setIntValue(getApplicationContext(), "FIRST_LOGIN_SUCCEED", 2);
                    // RESULT_OK lets the screen that started this one for a result react to the
                    // login; AccountLoginActivity then finishes itself too.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed(String failString) {
                    hideLoading();
                    ToastHelper.showMsg(AccountInvitationCodeLoginActivity.this, failString, false);
                }

            });
        } else {
            ToastHelper.showMsg(AccountInvitationCodeLoginActivity.this, "请输入有效邀请码", false);
        }
    }

    /**
     * 第三方账号密码登录
     */
    private void colorLogin(){
        String name = edit_mobile.getText().toString();
        String pwd = edit_pwd.getText().toString();
        // The account is checked before the password, so with both fields empty only the account
        // prompt appears.
        if (StringUtils.isEmpty(name)) {
            ToastHelper.showMsg(AccountInvitationCodeLoginActivity.this, "请输入账号", false);
        }else  if (StringUtils.isEmpty(pwd)) {
            ToastHelper.showMsg(AccountInvitationCodeLoginActivity.this, "请输入密码", false);
        }else{
            if (accountService == null) {
                accountService = new AccountService(getApplicationContext());
            }
            showLoading("登录中...");
            accountService.colorLogin(name, pwd, new PostRecordResponseListener() {

                @Override
                public void onFinish(String succString) {
                    hideLoading();
                    SharePreferenceHelper.setIntValue(getApplicationContext(), "FIRST_LOGIN_SUCCEED", 3);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed(String failString) {
                    hideLoading();
                    ToastHelper.showMsg(AccountInvitationCodeLoginActivity.this, failString, false);
                }

            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invitation:
                isInvitation = true;
                btn_invitation.setSelected(true);
                btn_third.setSelected(false);
                rl_invitation.setVisibility(View.VISIBLE);
                li_third.setVisibility(View.GONE);
                // Only the label changes with the tab; the submit click handler stays the same and
                // relies on isInvitation to choose the path.
                btn_code_login.setText("确定");
                break;
            case R.id.btn_third:
                isInvitation = false;
                btn_invitation.setSelected(false);
                btn_third.setSelected(true);
                rl_invitation.setVisibility(View.GONE);
                li_third.setVisibility(View.VISIBLE);
                btn_code_login.setText("登陆");
                break;
            case R.id.btn_code_login:
                if(isInvitation) {
                    doInvitationCodeLogin();
                }else{
                    colorLogin();
                }
                break;
            case R.id.tv_delete:
                // Clears only the invitation code field, leaving the account and password fields
                // as they are.
                edit_code.setText("");
                break;
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    void backClicked() {
        // Back while a request is loading only dismisses the indicator; otherwise it sets the
        // inherited isBackAllowed flag.
        if(isShowingLoading()){
            hideLoading();
        }else{
            isBackAllowed=true;
        }
    }

}
