/*
 * Lets the member give away some of the coupon codes passed in as "datas". Each code becomes a row
 * in a multi-choice list, and a mobile number is typed in or picked from contacts. giveTo checks
 * the input and submits the checked codes as one comma-joined string. On success the screen
 * returns RESULT_OK with the codes that were not given, so the caller can update what it holds.
 */
package com.telvador.umi;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.entity.DiscountCouponNewSnInfoResp;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.DiscountCouponService;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;

/**
 * 转赠优惠券: 收到 "datas" (可转赠的券码), 勾选券码, 填好友手机号 (或从通讯录选), 提交
 * coupon/givenmultitofriends; 成功后回 RESULT_OK, "datas" 为仍持有的券码。
 */
public class DiscountCouponNewGiveToActivity extends BaseActivity {
	private static final int INTENT_SELECT_FRIEND = 1;

	private DiscountCouponService discountCouponService;
	private ArrayList<DiscountCouponNewSnInfoResp> datas;

	private Button btnBack, btn_contacts, btn_give;
	private TextView txt_title;
	private EditText edit_mobile;
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon_new_give_to_activity);
		// prepareView loops over this list straight away, so the caller has to supply the extra.
		datas = (ArrayList<DiscountCouponNewSnInfoResp>) getIntent().getSerializableExtra("datas");
		prepareView();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("转赠好友");
		edit_mobile = (EditText) findViewById(R.id.edit_mobile);
		btn_contacts = (Button) findViewById(R.id.btn_contacts);
		btn_give = (Button) findViewById(R.id.btn_give);

		// 每行一个券码及有效期, 可多选
		ArrayList<String> rows = new ArrayList<String>();
		for (DiscountCouponNewSnInfoResp sn : datas) {
			// Row i shows datas.get(i); giveTo depends on this one-to-one order to turn checked
			// positions back into codes.
			rows.add(sn.getSn() + "  有效期至 " + sn.getEnd_date());
		}
		listview = (ListView) findViewById(R.id.listview);
		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_contacts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(DiscountCouponNewGiveToActivity.this, SelectFriendFromContactsActivity.class),
						INTENT_SELECT_FRIEND);
			}
		});
		btn_give.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				giveTo();
			}
		});
	}

	/**
	 * 依次检查: 至少勾一个券码, 手机号不为空且为11位。通过后提交所选券码。
	 */
	private void giveTo() {
		final ArrayList<DiscountCouponNewSnInfoResp> given = new ArrayList<DiscountCouponNewSnInfoResp>();
		StringBuilder sns = new StringBuilder();
		// The array maps row position to checked state, and positions never touched read as false.
		SparseBooleanArray checked = listview.getCheckedItemPositions();
		for (int i = 0; i < datas.size(); i++) {
			if (checked.get(i)) {
				given.add(datas.get(i));
				// For example, checking rows 0 and 2 out of codes A, B and C gives "A,C" and a
				// given list of two entries.
				sns.append(sns.length() > 0 ? "," : "").append(datas.get(i).getSn());
			}
		}
		String mobile = edit_mobile.getText().toString().trim();
		// The checks run in this order, so with nothing checked the member sees the coupon message
		// even if the number is also wrong.
		if (given.size() == 0) {
			ToastHelper.showMsg(getApplicationContext(), "请选择要转赠的优惠券", false);
			return;
		}
		if (StringUtils.isEmpty(mobile)) {
			ToastHelper.showMsg(getApplicationContext(), "请输入好友手机号码", false);
			return;
		}
		// Only the length is tested, after trimming the ends: "138 0000 0000" has inner spaces,
		// counts 13 characters and is rejected.
		if (mobile.length() != 11) {
			ToastHelper.showMsg(getApplicationContext(), "请输入11位有效手机号码", false);
			return;
		}

		if (discountCouponService == null) {
			discountCouponService = new DiscountCouponService(getApplicationContext());
		}
		showLoading(getResources().getString(R.string.submitting));
		discountCouponService.giveToFriends(sns.toString(), mobile, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				hideLoading();
				ToastHelper.showMsg(getApplicationContext(), succString, false);
				// given holds the same objects taken from datas, so removeAll drops exactly the
				// given codes and returns the rest in their original order.
				ArrayList<DiscountCouponNewSnInfoResp> rest = new ArrayList<DiscountCouponNewSnInfoResp>(datas);
				rest.removeAll(given);
				Intent data = new Intent();
				data.putExtra("datas", rest);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTENT_SELECT_FRIEND && resultCode == RESULT_OK) {
			// The contacts screen returns the number under "tel" and it replaces whatever was
			// typed; it is checked only when giveTo runs.
			edit_mobile.setText(data.getStringExtra("tel"));
		}
	}

	@Override
	void backClicked() {
		// Hiding the indicator leaves the request running, and its success callback can still set
		// the result and finish.
		if (isShowingLoading())
			hideLoading();
		else
			isBackAllowed = true;
	}
}
