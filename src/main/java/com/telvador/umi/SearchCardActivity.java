/*
 * Search entry page for membership cards. It shows hot keywords from CardService, requested with
 * the count argument "6", next to the current account's saved search history. It starts
 * SearchCardListActivity for any chosen or typed keyword. Each launch passes the keyword, an
 * "index" giving its source (0 hot list, 1 history, 2 typed) and the "ownerid" received from the
 * caller. History is stored through SharePreferenceHelper under the account's cid; it is reread
 * when the list page returns RESULT_OK, and the delete icon clears both the stored and the shown
 * history.
 */
package com.telvador.umi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.SearchCardHistoryAdapter;
import com.lantebex.app.adapter.SearchCardTopAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.TopSearchResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡搜索页面
 *
 * 
 */
public class SearchCardActivity extends BaseActivity implements View.OnClickListener {

    private Account account;
    private Button btnBack;
    private Button btn_search;
    private ImageView img_del;
    private TextView txt_title;
    private EditText et_content;
    private ListView majority_listview;
    private ListView history_listview;
    private CardService cardService;
    private List<TopSearchResp> majorityList;
    private List<String> historyList;
    private SearchCardTopAdapter searchCardJorityAdapter;
    private SearchCardHistoryAdapter searchCardHistoryAdapter;
    private static final int INTENT_SEARCHCARD = 0x0001;
    /**
     * Starts as "" but is replaced by the extra in prepareData, which may be null if the caller
     * left it out; it is forwarded unchanged either way.
     */
    private String ownerid = "";// 企业会员卡界面参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_card_activity);
        prepareView();
        // prepareView must run first because it loads account and creates the lists and adapters
        // that prepareData and searchHotKey fill.
        prepareData();
        searchHotKey();
    }

    private void prepareData() {
        ownerid = getIntent().getStringExtra("ownerid");

        // Without a saved account there is no cid, so no history is shown and the delete icon does
        // nothing.
        if (this.account != null) {
            List<String> list = SharePreferenceHelper.getStringList(
                    getApplicationContext(), this.account.getCid());
            if (list != null) {
                // The entries are added to the list the adapter already holds, so a notify is
                // enough and the adapter is never replaced.
                historyList.addAll(list);
                searchCardHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    private void searchHotKey() {
        if (cardService == null)
            cardService = new CardService(getApplicationContext());
        // Failures are ignored, leaving the hot list empty.
        cardService.topSearch("6", new GetOneRecordListener<List<TopSearchResp>>() {
            @Override
            public void onFinish(List<TopSearchResp> data) {
                if (data != null) {
                    // Clearing first means a repeated call replaces the hot list instead of
                    // appending to it.
                    majorityList.clear();
                    majorityList.addAll(data);
                    searchCardJorityAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String message) {
            }
        });
    }

    private void prepareView() {
        this.account = SharePreferenceHelper.GetAccount(getApplicationContext());
        historyList = new ArrayList<String>();
        majorityList = new ArrayList<TopSearchResp>();
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("搜索");
        img_del=(ImageView) findViewById(R.id.img_del);
		img_del.setOnClickListener(this);
        et_content = (EditText) findViewById(R.id.edit_search);
        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action is consumed by returning true, but only the search action
                // starts a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    setIntentKey();
                }
                return true;
            }
        });
        searchCardHistoryAdapter = new SearchCardHistoryAdapter(getApplicationContext(), historyList);
        searchCardJorityAdapter = new SearchCardTopAdapter(getApplicationContext(), majorityList);
        majority_listview = (ListView) findViewById(R.id.majority_listview);
        majority_listview.setAdapter(searchCardJorityAdapter);
        majority_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(
                        SearchCardActivity.this,
                        SearchCardListActivity.class);
                // index 0 marks the keyword as coming from the hot list.
                intent.putExtra(
                        "key",
                        majorityList.get(position).getKey());
                intent.putExtra(
                        "index",
                        0);
                intent.putExtra(
                        "ownerid",ownerid);
                startActivityForResult(intent, INTENT_SEARCHCARD);

            }
        });

        history_listview = (ListView) findViewById(R.id.history_listview);
        history_listview.setAdapter(searchCardHistoryAdapter);
        history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(
                        SearchCardActivity.this,
                        SearchCardListActivity.class);
                // The stored string itself is the keyword, and index 1 marks it as a history
                // entry.
                intent.putExtra(
                        "key",
                        historyList.get(position));
                intent.putExtra(
                        "index",
                        1);
                intent.putExtra(
                        "ownerid",ownerid);
                startActivityForResult(intent, INTENT_SEARCHCARD);

            }
        });
    }

    private void setIntentKey() {
        String key = et_content.getText().toString();
        // Input that StringUtils.isEmpty rejects only shows a toast and starts nothing.
        if (StringUtils.isEmpty(key)) {
            ToastHelper.showMsg(getApplicationContext(), "请输入搜索关键字", false);
        } else {
            Intent intent = new Intent(
                    SearchCardActivity.this,
                    SearchCardListActivity.class);
            intent.putExtra(
                    "key",
                    key);
            // index 2 marks a keyword typed by the user.
            intent.putExtra(
                    "index",
                    2);
            intent.putExtra(
                    "ownerid",ownerid);
            startActivityForResult(intent, INTENT_SEARCHCARD);
        }

    }

    /**
     * 处理Activity 回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_SEARCHCARD) {
            if (resultCode == RESULT_OK) {// 重新加载搜索历史

                if (this.account != null) {
                    searchCardHistoryAdapter.notifyDataSetChanged();
                    // History is reread from storage and replaces the shown list rather than being
                    // merged into it.
                    List<String> list = SharePreferenceHelper.getStringList(
                            getApplicationContext(), this.account.getCid());
                    if (list != null) {
                        historyList.clear();
                        historyList.addAll(list);
                        searchCardHistoryAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                this.finish();
                break;
            case R.id.btn_search:
                setIntentKey();
                break;
            case R.id.img_del:
                // Saving an empty list under the account's cid wipes the stored history; nothing
                // happens when there is no account or the shown history is already empty.
                if(account!=null&&historyList!=null&&historyList.size()>0){
                    List<String> list=new ArrayList<String>();
                    SharePreferenceHelper.saveStringList(getApplicationContext(), list, account.getCid());
                    historyList.clear();
                    searchCardHistoryAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

	@Override
	void backClicked() {
        // While a loading indicator is showing, this only hides it; otherwise it sets
        // isBackAllowed.
        if (!this.isShowingLoading()) {
            this.isBackAllowed = true;
        } else {
            this.hideLoading();
        }
	}
}
