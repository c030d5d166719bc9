/*
 * Lets the user pick a school from a list and returns the choice to the caller. The list comes
 * from the "school_list" extra when that is non-empty, otherwise from AccountService. Either way
 * the inner Adapter renders it. A tap puts the chosen SchoolResp under "select_item", sets result
 * code 300 and closes the page.
 */
package com.telvador.umi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.entity.SchoolResp;
import com.lantebex.app.wcf.AccountService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;

/**
 * 选择学校页面
 * 
 * 
 */
public class SchoolSelectActivity extends BaseActivity {

	private Button btnBack;
	private TextView txt_title;
	private ListView listview;
	private ArrayList<SchoolResp> schoollist = new ArrayList<SchoolResp>();
	private AccountService accountService;
	private Adapter adapter;
	/**
	 * A custom result code the caller must check for; it is neither RESULT_OK nor RESULT_CANCELED.
	 */
	private int RESULT_CODE = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_select_activity);
		accountService = new AccountService(getApplicationContext());
		btnBack = (Button) findViewById(R.id.btnBack);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("选择学校");
		listview = (ListView) findViewById(R.id.listview);
		schoollist = (ArrayList<SchoolResp>) getIntent().getSerializableExtra(
				"school_list");
		// The fetch is asynchronous, so the adapter created below starts with the extra's list, or
		// its own empty list when the extra is null, and the callback swaps in the fetched data
		// later.
		if (schoollist == null || schoollist.size() == 0) {
			getSchoolList();
		}

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SchoolSelectActivity.this.finish();
			}
		});
		adapter = new Adapter(this, schoollist);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("select_item", adapter.getItemData(position));
				setResult(RESULT_CODE, intent);
				finish();
			}
		});

	}

	private void getSchoolList() {
		showLoading("提交中...");
		accountService.getSchoolList(new GetOneRecordListener<ArrayList<SchoolResp>>() {

			@Override
			public void onFinish(ArrayList<SchoolResp> data) {
				hideLoading();
				if (data != null) {
					// A null reply leaves the current list in place; on failure only the loading
					// indicator is hidden.
					schoollist = data;
					adapter.setdatalist(schoollist);
					for (int i = 0; i < data.size(); i++) {
					}
				}
			}

			@Override
			public void onFailed(String message) {
				hideLoading();
			}
		});
	}

	@Override
	void backClicked() {
		// Back is allowed unconditionally here, even while loading, unlike pages that first hide a
		// showing indicator.
		this.isBackAllowed = true;
	}

	/**
	 * Builds a new TextView for every row without reusing the passed-in view, styled in code with
	 * 45px padding, size 18 text and a grey colour.
	 */
	public class Adapter extends BaseAdapter {

		private ArrayList<SchoolResp> datalist = new ArrayList<SchoolResp>();
		private Context context;

		public Adapter(Context mcontext, ArrayList<SchoolResp> list) {
			this.context = mcontext;
			// A null list keeps the empty default, so getCount returns 0 rather than failing.
			if (list != null)
				datalist = list;
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int i) {
			return datalist.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			TextView textview = new TextView(context);
			textview.setPadding(45, 45, 45, 45);
			textview.setTextSize(18);
			textview.getPaint().setTypeface(Typeface.SANS_SERIF);
			textview.setTextColor(0xff5b5b5b);
			textview.setText(datalist.get(position).getName());
			textview.setBackgroundResource(R.drawable.globle_list_item_bg2);
			return textview;
		}

		public void setdatalist(ArrayList<SchoolResp> list) {
			if (list != null) {
				this.datalist = list;
				// The adapter's data list is replaced by reference, then the ListView is told to
				// rebuild every row.
				notifyDataSetInvalidated();
			}
		}

		public SchoolResp getItemData(int position) {
			return datalist.get(position);
		}
	}

}
