/*
 * Shows one booking's date, status, content and phone number. The data comes either from a server
 * fetch keyed by the "tid" extra or from a serialized "book" extra plus a "tel" string. onCreate
 * binds the views before choosing the data source, because both paths end in prepareData, which
 * writes into those views. If the tid fetch succeeded, both back routes return result code 6 to
 * the caller with the tid and an isread flag. The call button passes the stored number to
 * PhoneCallHelper and records that the user left the app.
 */
package com.telvador.umi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantebex.app.entity.BookListResp;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.MessageCenterReadHelper;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.BookService;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;

/**
 * 预约详情
 *
 */
public class BookingDetailsActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "BookingDetailsActivity";
	private TextView txt_title;
    private TextView lblDate;
    private TextView lblStatus;
    private TextView lblMobile;
    private TextView txtContent;
    private Button btnBack;
    private Button btn_shop_tel;
    private BookListResp bookListResp;
    /**
     * Set only by a successful tid fetch. It decides whether the back handlers report a result.
     */
    private boolean isread  = false;
    /**
     * Set just before dialing, so the next onResume can tell that the user came back from the
     * phone app.
     */
    private boolean isJumpOutOfThirdApp = false;
    private String tel ;
    private String tid;
    private BookService bookService;
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_details_activity);		
		prepareView();
		initDate();
	}
	
	private void initDate() {
		Intent intent = this.getIntent();
		tid = intent.getStringExtra("tid");//消息中心
		// A non-null tid wins: the booking is fetched from the server, and any "book" extra is
		// never read.
		if(tid != null){
			getDetailinfoMsgCenter();
		}else{
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				bookListResp = (BookListResp) bundle.getSerializable("book");
				tel = intent.getStringExtra("tel");
			}
			prepareData();
			// Marks the booking read right away, using its aid and the fixed type argument "6".
			MessageCenterReadHelper.setisRead(this, bookListResp.getAid(),"6");
		}
	}
	/**
	 * 预约-消息推送
	 */
	private void getDetailinfoMsgCenter() {
		if(bookService == null){
			bookService = new BookService(this.getApplicationContext());
		}
		showLoading("加载中...");
		bookService.DetailinfoMsgCenter(tid, new GetTwoRecordListener<BookListResp, String>() {
			
			@Override
			public void onFinish(BookListResp data1, String data2) {
				hideLoading();
				// A null record leaves the fields blank and shows no toast. isread stays false, so
				// going back sets no result.
				if(data1 != null){
					bookListResp = data1;
					isread = true;
					tel = data2;
					prepareData();
				}
			}

			@Override
			public void onFailed(String message) {
				hideLoading();
				ToastHelper.showMsg(BookingDetailsActivity.this.getApplicationContext(),message, false);
			}
		});
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(this.getString(R.string.booking_details_title));
		lblDate = (TextView) findViewById(R.id.lbl_date);
		btn_shop_tel = (Button) findViewById(R.id.btn_shop_tel);
		btn_shop_tel.setOnClickListener(this);
		lblMobile =  (TextView) findViewById(R.id.lbl_mobile);
		lblStatus = (TextView) findViewById(R.id.lbl_status);
		txtContent = (TextView) findViewById(R.id.txt_content);
	}

	private void prepareData() {
		if (bookListResp != null) {
			String dateTime = DateUtils.phpToTimeString(bookListResp.getBooktime());
			lblDate.setText(dateTime);
			//状态2:已确认
			if(bookListResp.getStatus().equalsIgnoreCase("2")){
				lblStatus.setText( getResources().getString(R.string.book_info_has_been_identified));
			}else{
				lblStatus.setText( getResources().getString(R.string.book_info_has_been_submitted));
			}
			txtContent.setText(bookListResp.getContent());
			// Without a number the label keeps its layout text.
			if(tel!=null){
				lblMobile.setText(tel);
			}
		}
	}

	private void callMember() {
		// A null or empty number shows a toast instead of dialing, and the jump flag stays false.
		if(StringUtils.isEmpty(tel)){
			ToastHelper.showMsg(this,getResources().getString(R.string.book_info_no_mobile), false);
			}else{
				isJumpOutOfThirdApp = true;
				PhoneCallHelper.makePhoneCall(tel,this);
			}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			 // Result code 6 is set only when the screen was opened by tid and the fetch
			 // succeeded. Otherwise this handler sets no result.
			 if(tid !=null){
				 if(isread){
					Intent intent = new Intent();
					intent.putExtra("tid", tid);
					intent.putExtra("isread", isread);
					this.setResult(6, intent);
				 }
			  }
			onBackPressed();
			break;
		case R.id.btn_shop_tel:
			callMember();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		 if (isJumpOutOfThirdApp) {
		     isJumpOutOfThirdApp = false;
		     // isBackIntoTheFrontDesk, inherited from BaseActivity, is cleared only after a return
		     // from dialing. It is cleared before super.onResume runs.
		     isBackIntoTheFrontDesk = false;
		    }
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	void backClicked() {
		// While the loading indicator shows, back only hides it. Otherwise back sets the same
		// result as the back button and sets BaseActivity's isBackAllowed.
		if (!isShowingLoading()) {
			 if(tid !=null){
				 if(isread){
					Intent intent = new Intent();
					intent.putExtra("tid", tid);
					intent.putExtra("isread", isread);
					this.setResult(6, intent);
				 }
			 }
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}
}
