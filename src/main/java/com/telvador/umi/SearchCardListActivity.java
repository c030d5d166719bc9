/*
 * Searches stored cards by keyword and shows the results in a pull-to-refresh list that pages
 * through them. onCreate builds the views, reads the starting keywords from the launching Intent,
 * then runs the first search. Later searches come from the search button or the keyboard action,
 * and pulls reload or extend the list. Each result replaces the list when last_id is "0" and is
 * appended otherwise, with last_id moved to the server's cursor. Keywords typed here are saved to
 * a per-account history, reported to the caller as RESULT_OK on leaving, and tapping a card opens
 * one of three screens depending on its card count and type.
 */
package com.telvador.umi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.SearchCardListAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.helper.inputMethodHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.listener.GetListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义-搜索卡名片
 */
public class SearchCardListActivity extends BaseActivity implements OnClickListener {

	private static final int INTENT_ACTION_OPEN_CARDDETAIL = 1;
	/**
	 * Request code for the not-held card screen; onActivityResult acts only on this code.
	 */
	private static final int INTENT_ACTION_OPEN_NOTCARDDETAIL = 2;
	private Button btnBack;
	private TextView txt_title;
	private PullToRefreshListView mPullRefreshListView;
	private ListView card_listview;
	private Button btn_contact;

	private CardService service;
	private SearchCardListAdapter adapter;
	/**
	 * The card last tapped; onActivityResult reads its bid to mark matching entries as held.
	 */
	private CardStoreResp cardStoreResp;
	private List<CardStoreResp> cardList;

	private String skeys = "";
	/**
	 * Paging cursor sent with each request; "0" asks for the first page and also tells the result
	 * handler to clear the list before adding.
	 */
	private String last_id = "0";
	private String pagesize = "20";
	/**
	 * Set to 2 by a typed search, the only value that makes a result get saved to history; the
	 * starting value comes from the Intent extra "index".
	 */
	private int index = 0;
	private EditText et_content ;
	private Account account;
	/**
	 * Becomes true once a search has been saved to history; leaving then returns RESULT_OK.
	 */
	private boolean ishistoryList = false;
	private String ownerid = "";
	/**
	 * prepareView must run first because searchStore uses the list view and button it looks up,
	 * and initData must run before searchStore so the keywords from the Intent are the ones
	 * searched.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_card_new_activity);
		prepareView();
		initData();
		searchStore();
	}

	private void initData() {
		Intent intent = getIntent();
		skeys = intent.getStringExtra("key");
		index = intent.getIntExtra("index",0);
		ownerid = intent.getStringExtra("ownerid");
		// The dialog is shown only when keywords were passed; searchStore hides it when the
		// request ends.
		if(skeys!=null){
			showLoading("加载中...");
		}

	}

	private void prepareView() {
		cardList = new ArrayList<CardStoreResp>();

		account = SharePreferenceHelper.GetAccount(getApplicationContext());
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("搜索");

		btn_contact = (Button) findViewById(R.id.btn_contact);
		btn_contact.setOnClickListener(this);

		et_content = (EditText) findViewById(R.id.edit_search);
		et_content.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Like the search button, blocked while a search is pending.
				if(actionId== EditorInfo.IME_ACTION_SEARCH && btn_contact.isClickable()){
					keySearch();
				}
				return true;
			}
		});

		adapter = new SearchCardListAdapter(getApplicationContext(), cardList);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		card_listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull down restarts at the first page; pull up keeps last_id so the next page is
				// appended.
				last_id = "0";
				searchStore();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				searchStore();
			}
		});
		// Shown by the list when cardList is empty.
		TextView tv = new TextView(
				getApplicationContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText("暂无数据");
		tv.setTextColor(getResources().getColor(
				R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);
		card_listview.setAdapter(adapter);

		card_listview
		.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				// List positions arrive one past the matching cardList index, so 1 is subtracted:
				// tapping row 1 opens cardList.get(0).
				skipIntent(arg2-1);
			}
		});

	}

	/**
	 * Picks the screen by card count and type: cardnum 3 with cardtype "1" opens the page built
	 * from extra in SettingPolicyActivity, cardnum 3 with another type opens
	 * CardNewDetailsActivity by card id, and cardnum 0 passes the whole entry to
	 * NotCardDetailsActivity. Entries with no cardnum do nothing.
	 */
	private void skipIntent(int position) {
		// Kept in the field so onActivityResult knows which card came back.
		cardStoreResp = cardList.get(position);
		if (cardStoreResp != null && cardStoreResp.getCardnum() != null) {
			int cardnum = Integer.valueOf(cardStoreResp.getCardnum());
			Intent intent = new Intent();
			final String cardid = cardList.get(position).getBizcard()
					.getCardid();
			if (cardnum > 0) {
				if("1".equals(cardStoreResp.getCardtype())){
					final String url =StringUtils.replaceParams(this, cardStoreResp.getExtra(), ownerid, cardStoreResp.getBid());
					String cardname = cardStoreResp.getBizcard().getCardname();
					Intent policeIntent = new Intent(this,SettingPolicyActivity.class);
					policeIntent.putExtra("addr", url);
					policeIntent.putExtra("title", cardname);
					policeIntent.putExtra("isloading", 0);
					startActivity(policeIntent);
				}else{
					intent.setClass(this, CardNewDetailsActivity.class);
					intent.putExtra("cardid", cardid);
					startActivityForResult(intent, INTENT_ACTION_OPEN_CARDDETAIL);
				}
			} else {
				intent.setClass(this, NotCardDetailsActivity.class);
				intent.putExtra("CardStoreResp", cardList.get(position));
				intent.putExtra("CardType", "CardStore");
				startActivityForResult(intent,
						INTENT_ACTION_OPEN_NOTCARDDETAIL);
			}
		}
	}
	/**
	 * Empty search text only shows a toast; otherwise the search restarts at the first page with
	 * index 2 so the result is saved to history.
	 */
	private void keySearch() {
		skeys = et_content.getText().toString();
		if(StringUtils.isEmpty(skeys)){
			ToastHelper.showMsg(getApplicationContext(), "请输入搜索关键字", false);
		}else{
			last_id="0";
			index = 2;
			searchStore();
		}
	}
	private void searchStore() {

		// No request is made without keywords; this only dismisses any loading dialog already
		// shown and ends a pull.
		if(StringUtils.isEmpty(skeys)){
			if(isShowingLoading()){
				hideLoading();
			}
			mPullRefreshListView.onRefreshComplete();
		}else{
			if (service == null) {
				service = new CardService(getApplicationContext());
			}
			// The button doubles as a busy flag: while it is unclickable, both the button and the
			// keyboard search are ignored, and both callbacks set it back.
			btn_contact.setClickable(false);
			service.searchStore(last_id, pagesize, skeys,new GetListListener<CardStoreResp>() {
				@Override
				public void onFinish(List<CardStoreResp> data,String lastTime, String lastID) {
					hideLoading();
					btn_contact.setClickable(true);
					inputMethodHelper helper = new inputMethodHelper();
					helper.inputMethod(SearchCardListActivity.this);
					// History is kept per account cid, without duplicates, oldest first. The first
					// entry is dropped only when more than 5 are stored, so it settles at six:
					// with 6 stored, a new keyword drops the first and is added at the end.
					if(index==2&&account!=null){
						List<String> historyList = SharePreferenceHelper.getStringList(getApplicationContext(), account.getCid());
						if(historyList!=null){
							if(!historyList.contains(skeys)){
								if(historyList.size()>5){
									historyList.remove(0);
								}
								historyList.add(skeys);
							}
						}else{
							historyList = new ArrayList<String>();
							historyList.add(skeys);
						}
						SharePreferenceHelper.saveStringList(getApplicationContext(), historyList, account.getCid());
						ishistoryList = true;
					}
					// Relies on last_id still holding the requested cursor here; it changes only
					// below.
					if("0".equals(last_id)){
						cardList.clear();
					}
					// The cursor moves only on a non-empty page, so pulling up past the end
					// repeats the same request.
					if((data!=null && data.size()>0)){
						last_id = lastID;
					}
					if(data!=null){
						cardList.addAll(data);
					}
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
				@Override
				public void onFailed(String message) {
					hideLoading();
					btn_contact.setClickable(true);
					mPullRefreshListView.onRefreshComplete();
					if (StringUtils.isNotEmpty(message)) {
						ToastHelper.showMsg(getApplicationContext(), message, false);
					}
				}
			});
		}
	}


	/**
	 * Back while the dialog is showing only hides it; otherwise the history result is set and back
	 * is allowed.
	 */
	@Override
	void backClicked() {
		if (!isShowingLoading()) {
			if(ishistoryList){
				setResult(RESULT_OK);
			}
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// When the not-held screen reports success, every entry with the tapped card's bid gets
		// cardnum "1", so a later tap opens the detail screen instead.
		case INTENT_ACTION_OPEN_NOTCARDDETAIL:
			if (resultCode == RESULT_OK) {
				for(CardStoreResp resp : cardList){
					if(cardStoreResp.getBid().equals(resp.getBid())){
						resp.setCardnum("1");
					}
				}
				adapter.notifyDataSetChanged();
			}

			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_contact:
			keySearch();
			break;

		// Sets the same history result as backClicked, then closes.
		case R.id.btnBack:
			if(ishistoryList){
				setResult(RESULT_OK);
			}
			finish();
			break;
		}
	}

}
