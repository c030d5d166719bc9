/*
 * Runs the main account-and-password login and acts as the hub for registration, password recovery
 * and invitation-code login, each started for a result. onCreate calls prepareView, setlestener
 * and prepareData in that order, because the listeners and the prefill need the bound views. A
 * successful login, registration or invitation-code login ends this screen with RESULT_OK and an
 * isNewRegLogin extra telling the caller whether a new registration led to it. Lifecycle methods
 * maintain an ISLOGINACTIVITY preference flag, and backClicked implements a press-back-twice exit.
 */
package com.telvador.umi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantebex.app.entity.RememberEntity;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

public class AccountLoginActivity extends BaseActivity {
    private TextView txt_code,txt_reg,txt_forget_pwd,tv_delete,tv_eye;
    private Button btn_login;
    private EditText edit_mobile,edit_pwd;
    private AccountService accountService;
    private String mobile,pwd;
    /**
     * True while the password is hidden; each eye tap applies the matching input type and icon,
     * then flips it.
     */
    private boolean showpassword = true;
    private Intent intent;
    /**
     * Request codes that onActivityResult uses to tell the registration, recovery and
     * invitation-code results apart.
     */
    private static final int INTENT_REG = 1;
    private static final int INTENT_FORGET_PSW = 2;
    private static final int INTENT_INVITATION_PSW = 3;

    // 两次返回键退出标记
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * The delayed message, sent 2000 ms after the first back press, clears the flag so a later
     * press starts the double-press sequence over.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            doubleBackToExitPressedOnce = false;
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login_activity);
        prepareView();
        setlestener();
        prepareData();
    }

    private void prepareView() {
        txt_code=(TextView)findViewById(R.id.txt_code);
        txt_reg=(TextView)findViewById(R.id.txt_reg);
        txt_forget_pwd=(TextView)findViewById(R.id.txt_forget_pwd);
        btn_login=(Button)findViewById(R.id.btn_login);
        edit_mobile=(EditText)findViewById(R.id.edit_mobile);
        edit_pwd=(EditText)findViewById(R.id.edit_pwd);
        tv_delete=(TextView) findViewById(R.id.tv_delete);
        tv_eye=(TextView) findViewById(R.id.tv_eye);
    }
    public void setlestener(){

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_mobile.setText("");
            }
        });
        tv_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showpassword) {
                    // With showpassword true the password is currently hidden, so this reveals it
                    // and shows the closed-eye icon; the else branch restores the masked text
                    // class and the open-eye icon.
                    edit_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    tv_eye.setBackgroundResource(R.drawable.icon_eye_close_green);

                } else {
                    edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    tv_eye.setBackgroundResource(R.drawable.icon_eye_open_green);
                }
                showpassword = !showpassword;
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                edit_pwd.setSelection(edit_pwd.getText().length());
            }
        });
        txt_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent=new Intent(AccountLoginActivity.this,AccountInvitationCodeLoginActivity.class);
                startActivityForResult(intent, INTENT_INVITATION_PSW);
            }
        });
        txt_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent=new Intent(AccountLoginActivity.this,AccountRegActivity.class);
                startActivityForResult(intent, INTENT_REG);

            }
        });
        txt_forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent=new Intent(AccountLoginActivity.this,AccountForgetPswActivity.class);
                startActivityForResult(intent, INTENT_FORGET_PSW);
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }
    /**
     * 填充记住的账号
     */
    private void prepareData() {
        // Only the remembered account is prefilled; the stored password is not put into the field.
        RememberEntity rememberUser = SharePreferenceHelper.GetRememberEntity(getApplicationContext());
        if(rememberUser != null) {
            edit_mobile.setText(rememberUser.getAdmin());
        }
    }
    /**
     * 登录
     */
    private void doLogin() {
        if (accountService == null) {
            accountService = new AccountService(getApplicationContext());
        }

        // Both values are trimmed before sending and kept in fields, so the success callback can
        // save exactly what was sent.
        mobile = edit_mobile.getText().toString().trim();
        pwd = edit_pwd.getText().toString().trim();
        showLoading("登录中...");
        accountService.Login(mobile, pwd, new PostRecordResponseListener() {

            @Override
            public void onFinish(String succString) { 
                hideLoading();
                RememberEntity rememberEntiy = new RememberEntity();
                rememberEntiy.setAdmin(mobile);
                rememberEntiy.setPsw(pwd);
                // 1 marks the password path in FIRST_LOGIN_SUCCEED; the invitation-code screen
                // writes 2 or 3 for its two paths.
                SharePreferenceHelper.setIntValue(getApplicationContext(), "FIRST_LOGIN_SUCCEED", 1);
                    SharePreferenceHelper.saveRememberEntiy(getApplicationContext(), rememberEntiy);
                Intent data = new Intent();
                // false tells the caller this was a login to an existing account, unlike the
                // registration result set in onActivityResult.
                data.putExtra("isNewRegLogin", false);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailed(String failString) {
                hideLoading();
                // Leaves the login button selected and enabled so the user can try again.
                btn_login.setSelected(true);
                btn_login.setEnabled(true);
                // A toast appears only when the service returned a message.
                if (!StringUtils.isEmpty(failString)) {
                    ToastHelper.showMsg(getApplicationContext(), failString, false);
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Registration success is treated as a login: the result carries isNewRegLogin true and
        // this screen closes.
        if(requestCode == INTENT_REG) {
            if(resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("isNewRegLogin", true);
                setResult(RESULT_OK, intent);
                finish();
            }

        }else if(requestCode == INTENT_FORGET_PSW) {
            // The recovery screen's result code is not checked; any returned data prefills
            // whichever of mobile and psw it holds, without starting a login.
            if(data!=null) {
                String mobile=data.getExtras().getString("mobile");
                String psw=data.getExtras().getString("psw");
                if(mobile!=null) {
                    edit_mobile.setText(mobile);
                }
                if (psw!=null) {
                    edit_pwd.setText(psw);
                }
            }
        }else if(requestCode == INTENT_INVITATION_PSW) {
            // Invitation-code or third-party success closes this screen as an ordinary login with
            // isNewRegLogin false.
            if(resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("isNewRegLogin", false);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the flag already reads 1 when this instance resumes, it finishes itself; otherwise it
        // claims the flag. onPause and onDestroy reset it to 0, so a normal pause and resume of
        // the same instance does not trigger the finish.
        int isActivityRunning = SharePreferenceHelper.getIntValue(getApplicationContext(), "ISLOGINACTIVITY");
        if(isActivityRunning == 1) {
            finish();
        } else {
            SharePreferenceHelper.setIntValue(getApplicationContext(), "ISLOGINACTIVITY", 1);
        }
        // Resuming clears any half-finished double back press.
        doubleBackToExitPressedOnce = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharePreferenceHelper.setIntValue(getApplicationContext(), "ISLOGINACTIVITY", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharePreferenceHelper.setIntValue(getApplicationContext(), "ISLOGINACTIVITY", 0);
    }

    @Override
    void backClicked() {
        // While a loading indicator shows, back only hides it. Otherwise the first press arms the
        // flag, schedules its reset after 2000 ms and shows the hint; a second press within that
        // window sets isBackAllowed and RESULT_CANCELED.
        if(!isShowingLoading()){
            if(!doubleBackToExitPressedOnce) {
                doubleBackToExitPressedOnce = true;
                mHandler.sendEmptyMessageDelayed(0, 2000);
                ToastHelper.showMsg(AccountLoginActivity.this, getString(R.string.exit_press_back_twice_message), false);
            } else {
                isBackAllowed=true;
                setResult(RESULT_CANCELED);
            }
        }else{
            hideLoading();
        }
    }

}
