/*
 * Feedback form that sends the typed text through CommentService and returns to the previous
 * screen on success. Submitting needs a stored account and non-empty text; it records an analytics
 * event and shows a loading dialog that either callback hides. Touch listeners let the text field
 * scroll its own content inside the surrounding ScrollView.
 */
package com.telvador.umi;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantebex.app.entity.Account;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CommentService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.umeng.analytics.MobclickAgent;

public class SettingContact extends BaseActivity implements OnClickListener {

	private final String TAG = "ModificationCardActivity";
	private Button btnBack;
	private TextView txt_title;
	private EditText txtContent;
	private Button btnSubmit;
	private ScrollView scrollView;
	private CommentService commentService;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_contact);
		prepareView();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("意见反馈");

		scrollView = (ScrollView) findViewById(R.id.scrollview);

		txtContent = (EditText) findViewById(R.id.txt_content);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		// A touch on the scroll view lets it intercept again, undoing the field's request;
		// returning false keeps normal touch handling.
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "PARENT TOUCH");
				scrollView.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		// Paired with the scroll view's listener, a drag that starts in the field moves the
		// field's text rather than the page.
		txtContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Log.v(TAG, "CHILD TOUCH");
				// Disallow the touch request for parent scroll on touch of
				// child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	private void submitData() {
		Account admin = SharePreferenceHelper
				.GetAccount(getApplicationContext());
		// Without a stored account nothing happens and no message is shown.
		if (admin != null) {
			String content = txtContent.getText().toString();
			if (StringUtils.isEmpty(content)) {
				ToastHelper.showMsg(this, getResources().getString(R.string.setting_feedback_insert_content), false);
			} else {
				MobclickAgent.onEvent(getApplicationContext(), "contactUsSubmit");
				// Created on the first submit and reused after.
				if(commentService==null){
					commentService = new CommentService(getApplicationContext());
				}
				showLoading(getResources().getString(R.string.submitting));
				commentService.addComment(content, new PostRecordResponseListener() {

					@Override
					public void onFinish(String succString) {
						hideLoading();
						ToastHelper.showMsg(SettingContact.this, succString, false);
						// Leaves the form only after a successful send; on failure the text stays
						// for another try.
						onBackPressed();
					}
					@Override
					public void onFailed(String failString) {
						hideLoading();
						ToastHelper.showMsg(SettingContact.this, failString, true);
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnSubmit:
			submitData();
			break;
		}
	}

	@Override
	void backClicked() {
		// Back while submitting only hides the dialog; a later back is then allowed.
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}
}
