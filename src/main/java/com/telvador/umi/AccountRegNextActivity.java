/*
 * Runs the second registration step. It reads the mobile number and password passed in by
 * AccountRegActivity, loads the school list from AccountService in the background, and lets the
 * user enter a name and pick gender, birthday and school. The gender and birthday dialogs write
 * straight into tv_sex and tv_birth, and doReg later reads the values back from those labels. The
 * school comes back from SchoolSelectActivity through onActivityResult into selected_school. A
 * successful AccountService.Reg call saves login details in shared preferences and finishes with
 * RESULT_OK, which makes AccountRegActivity close as well.
 */
package com.telvador.umi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.byl.datepicker.wheelview.GetDateTimeListener;
import com.lantebex.app.entity.RememberEntity;
import com.lantebex.app.entity.SchoolResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.ui.CustomGenderDialog;
import com.lantebex.weitown.ui.DateTimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AccountRegNextActivity extends BaseActivity {
	private AccountService accountService;
	private TextView txt_title,tv_sex, tv_birth, tv_school;
	private Button btnBack, btn_submit;
	private EditText edit_name;
	private TextView tv_clean_name;
	private RelativeLayout layout_sex, layout_birth, layout_school;
	
	/**
	 * Request code for SchoolSelectActivity. A pick is accepted only when it returns under this
	 * code with result code RESULT_CODE (300), not Activity.RESULT_OK.
	 */
	private int SCHOOL_REQUEST = 100;
	private int RESULT_CODE = 300;
	
	private String mobile, psw;

	/**
	 * Set only from the picker's result; doReg refuses to submit while it is null.
	 */
	private SchoolResp selected_school;
	/**
	 * Starts empty and is replaced when getSchoolList succeeds, so opening the picker before that
	 * response arrives sends an empty list.
	 */
	private ArrayList<SchoolResp> schoollist=new ArrayList<SchoolResp>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.account_regnext_activity);

		prepareView();
		setListener();
		initDate();
	}

	private void initDate(){
		Intent intent = this.getIntent();
		mobile = intent.getStringExtra("mobile");
		psw = intent.getStringExtra("psw");

		// The service is created before getSchoolList runs, because that request and doReg both
		// use this field.
		accountService=new AccountService(this.getApplicationContext());
		getSchoolList();
	}

	private void prepareView(){
		btnBack = (Button) findViewById(R.id.btnBack);
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_title.setText("完善资料");
		edit_name = (EditText)findViewById(R.id.edit_name);
		tv_clean_name = (TextView)findViewById(R.id.tv_clean_name);
		layout_sex  = (RelativeLayout)findViewById(R.id.layout_sex);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		layout_birth =(RelativeLayout)findViewById(R.id.layout_birth);
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		layout_school = (RelativeLayout)findViewById(R.id.layout_school);
		tv_school = (TextView) findViewById(R.id.tv_school);
		btn_submit = (Button)findViewById(R.id.btn_submit);
	}

	private void setListener(){

		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AccountRegNextActivity.this.finish();
				
			}
		});
		
		tv_clean_name.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				edit_name.setText("");
			}
		});
		
		btn_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doReg();
				
			}
		});
		
		layout_sex.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSexText();
				
			}
		});
		
		layout_birth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setBirthdayDate();
			}
		});
		
		layout_school.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list is attached as it stands at the moment of the click.
				Intent intent = new Intent(AccountRegNextActivity.this,SchoolSelectActivity.class);
				intent.putExtra("school_list",schoollist);
				AccountRegNextActivity.this.startActivityForResult(intent, SCHOOL_REQUEST);
			}
		});
		
		
		
		
	}

	private void doReg(){

		String realname=edit_name.getText().toString().trim();
		// Birthday is not required; whatever tv_birth shows is sent as it is.
		String birthday=tv_birth.getText().toString().trim();
		String sex = tv_sex.getText().toString();
		String gendar="1";
		if(realname.length()==0){
			ToastHelper.showMsg(getApplicationContext(), "请输入姓名", false);
			return;
		}
		// Only the label 女 maps to 2. Any other text, including an unpicked label, is sent as 1.
		if(sex.equals("女")){
			gendar="2";
		}
		else{
			gendar = "1";
		}
		
		if(selected_school == null){
			ToastHelper.showMsg(getApplicationContext(), "请选择学校", false);
			return;
		}
		
		showLoading("提交中...");
		accountService.Reg(psw, mobile, realname, gendar, birthday,selected_school.getBid(), new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				hideLoading();
				RememberEntity entity=new RememberEntity();
				entity.setAdmin(mobile);
				// Saves the number as the remembered account and sets FIRST_LOGIN_SUCCEED to 1
				// before finishing with RESULT_OK, which AccountRegActivity answers by finishing
				// itself.
				SharePreferenceHelper.setIntValue(getApplicationContext(),"FIRST_LOGIN_SUCCEED", 1);
				SharePreferenceHelper.saveRememberEntiy(getApplicationContext(), entity);
				AccountRegNextActivity.this.setResult(AccountRegNextActivity.this.RESULT_OK);
				AccountRegNextActivity.this.finish();
				
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), failString, false);
			}
		});
	}
 private void setSexText(){
	 final CustomGenderDialog dialog = new CustomGenderDialog(AccountRegNextActivity.this,R.style.qr_dialog);
	 dialog.setCanceledOnTouchOutside(true); 
     dialog.show();
     final ImageView img_man = (ImageView)dialog.findViewById(R.id.img_man);
     final ImageView img_woman = (ImageView)dialog.findViewById(R.id.img_woman);
     
     // The current label decides which mark is visible when the dialog opens. If the label is
     // neither 男 nor 女, neither mark is changed here.
     if(tv_sex.getText().toString().trim() != null && tv_sex.getText().toString().trim().equals("男")){
    	 img_man.setVisibility(View.VISIBLE);
    	 img_woman.setVisibility(View.INVISIBLE);
     }else if(tv_sex.getText().toString().trim() != null && tv_sex.getText().toString().trim().equals("女")){
    	 img_woman.setVisibility(View.VISIBLE);
    	 img_man.setVisibility(View.INVISIBLE);
     }
     
     RelativeLayout rl_man = (RelativeLayout)dialog.findViewById(R.id.rl_man);
     
     // Tapping a row moves the mark, writes the label doReg reads, and closes the dialog.
     rl_man.setOnClickListener(new OnClickListener() {
		
		public void onClick(View v) {
			
			img_woman.setVisibility(View.INVISIBLE);
			img_man.setVisibility(View.VISIBLE);
			tv_sex.setText("男");
			dialog.dismiss();
		}
	});
     
     RelativeLayout rl_woman = (RelativeLayout)dialog.findViewById(R.id.rl_woman);
     
     rl_woman.setOnClickListener(new OnClickListener() {
		
		public void onClick(View v) {
			
			img_woman.setVisibility(View.VISIBLE);
			img_man.setVisibility(View.INVISIBLE);
			tv_sex.setText("女");
			dialog.dismiss();
			
		}
	});
	 
 }

	private void setBirthdayDate(){

		// The picker is bounded from 1 January 1900 to the present moment. It opens on today
		// unless tv_birth already holds a date.
		Calendar startCalendar = Calendar.getInstance();
		final Calendar showCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();
		startCalendar.set(1900, Calendar.JANUARY, 1);
		
		String dateString = tv_birth.getText().toString();
		if(StringUtils.isNotEmpty(dateString)){
			// The date is parsed with DATE_FORMAT_DAY, the same format the listener below writes
			// with, so a chosen date reopens on itself.
			Date date=DateUtils.getDateString(dateString, DateUtils.DATE_FORMAT_DAY);
			showCalendar.setTime(date);
		}
		
		
		final DateTimePickerDialog dialog = new DateTimePickerDialog(AccountRegNextActivity.this,
				false, startCalendar, showCalendar,endCalendar);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setGetDateTimeListener(new GetDateTimeListener() {
			public void getDateTime(Calendar c) {
				tv_birth.setText(DateUtils.getStringDate(c.getTime(), DateUtils.DATE_FORMAT_DAY));
			}
		});
		
		dialog.show();

	}

	/**
	 * 获取学校列表
	 */
	private void getSchoolList(){
		// A null response keeps the current list. Names are only logged, and a failure is only
		// logged too, leaving schoollist as it was.
		accountService.getSchoolList(new GetOneRecordListener<ArrayList<SchoolResp>>(){
			@Override
			public void onFinish(ArrayList<SchoolResp> data) {
			    if(data != null){
					schoollist = data;

					for(int i = 0 ;i < data.size(); i++){
						Log.d("ddd", " 获取到了学校--> " + data.get(i).getName());
					}
				}
			}

			@Override
			public void onFailed(String message) {
				Log.d("ddd", " 获取学校请求失败--> ");
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match, so a plain cancel from the picker leaves selected_school and its
		// label unchanged.
		if(requestCode == SCHOOL_REQUEST && resultCode == RESULT_CODE){
			 selected_school = (SchoolResp) data.getSerializableExtra("select_item");
			 tv_school.setText(selected_school.getName());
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
