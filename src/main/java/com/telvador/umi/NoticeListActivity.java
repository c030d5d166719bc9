/*
 * Lists notices for one owner id, reloaded by pull-down and paged by pull-up. The owner id comes
 * from the "currentCommunity" extra or from the static currentBid, which is consumed at creation.
 * In the second case, an ACTION_OPENDOOR_CHANGE_COMMUNITY local broadcast is sent unless the id
 * already matches the account's saved current community. getNoticeList fetches 20 items from the
 * string offset skip, clearing the list when skip is "0". Tapping a phone number in a notice
 * starts a call and sets a flag that onResume consumes.
 */
package com.telvador.umi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.NoticeListAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.helper.PhoneCallHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AdCustomService;
import com.lantebex.app.wcf.listener.BtnOnClickListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.ArrayList;
import java.util.List;

public class NoticeListActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "NoticeListActivity";
	/**
	 * needShow is reset on every creation of this activity. currentBid is a one-shot owner id that
	 * the next screen created takes over and clears.
	 */
	public static boolean needShow = false;
	public static String currentBid = "";
	private Button btnBack;
	private TextView txt_title;

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private ArrayList<AllNewBulletin> datas = new ArrayList<AllNewBulletin>();
	private AdCustomService adCustomService;
	private NoticeListAdapter adapter;
	private CommunityAllResp currentCommunity;
	private String ownerid = "";// 推送的 bid 或 currentCommunity 的 bid, 整个页面都用它
	/**
	 * Offset kept as a decimal string because it goes straight to the service; each page parses
	 * and re-formats it, e.g. "20" plus 15 items becomes "35".
	 */
	private String skip = "0";
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Set before a phone call; onResume clears it together with isBackIntoTheFrontDesk.
	 */
	private boolean isJumpOutOfThirdApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list_activity);
		needShow = false;
		// initData must run first so ownerid is set before the first request, and prepareView
		// before prepareData so the adapter exists when the callback arrives.
		initData();
		prepareView();
		prepareData(true);
	}

	private void initData() {
		Intent intent = getIntent();
		currentCommunity = (CommunityAllResp) intent
				.getSerializableExtra("currentCommunity");
		// Without a community extra, the pending currentBid is broadcast and kept as this screen's
		// owner id. With one, the extra's community is used. Either way currentBid is cleared.
		if (currentCommunity == null) {
			sendNotification(currentBid);
			ownerid = currentBid;
		} else {
			ownerid = currentCommunity.getBid();
		}
		currentBid = "";
	}

	// 通知开门社区，更新当前社区
	private void sendNotification(String communityid) {
		// An empty id, which is currentBid's reset value, sends nothing.
		if (StringUtils.isEmpty(communityid)) {
			return;
		}
		Account account = SharePreferenceHelper
				.GetAccount(getApplicationContext());
		if (account != null) {
			String cid = account.getCid();
			CommunityAllResp resp = SharePreferenceHelper
					.getCurrentCommunityResp(getApplicationContext(), cid);
			// No broadcast when the id already equals the saved current community for the
			// signed-in account; with no account, the broadcast is always sent.
			if (resp != null && communityid.equals(resp.getBid())) {
				return;
			}
		}
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		}
		Intent data = new Intent();
		data.setAction("ACTION_OPENDOOR_CHANGE_COMMUNITY");
		data.putExtra("communityid", communityid);
		mLocalBroadcastManager.sendBroadcast(data);
	}

	private void prepareView() {
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) this.findViewById(R.id.txt_title);
		txt_title.setText("公告列表");

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefershListView1);
		listView = mPullRefreshListView.getRefreshableView();
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down resets skip to "0" without showing the loading dialog.
						prepareData(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up keeps skip, so the next 20 items start after those already
						// shown.
						getNoticeList();
					}

				});

		// 缺省页面
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("目前没有公告信息哦！");
		tv.setTextColor(getResources().getColor(R.color.form_text));
		tv.setTextSize(20);
		mPullRefreshListView.setEmptyView(tv);

		adapter = new NoticeListAdapter(this, datas);
		adapter.setListener(new BtnOnClickListener<String>() {

			@Override
			public void onClick(String data) {
				// 呼叫电话号码
				isJumpOutOfThirdApp = true;
				PhoneCallHelper.makePhoneCall(data, NoticeListActivity.this);
			}
		});
		listView.setAdapter(adapter);
	}

	private void prepareData(boolean flag) {
		skip = "0";
		if (flag) {
			// 加载效果提示
			showLoading("正在加載...");
		}
		getNoticeList();
	}

	// 获得公告信息
	public void getNoticeList() {
		if (adCustomService == null) {
			adCustomService = new AdCustomService(getApplicationContext());
		}
		adCustomService.getNoticeList(ownerid, skip, "20",
				new GetOneRecordListener<List<AllNewBulletin>>() {
					@Override
					public void onFinish(List<AllNewBulletin> data) {
						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						// Empty or null results leave both the list and skip unchanged, so
						// pull-ups at the end keep asking for the same offset.
						if (data != null && data.size() > 0) {
							// Only the response to a first-page request clears the old notices.
							if (skip.equalsIgnoreCase("0")) {
								datas.clear();
							}
							skip = String.valueOf(Integer.parseInt(skip) + data.size());
							datas.addAll(data);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailed(String message) {
						mPullRefreshListView.onRefreshComplete();
						hideLoading();
						ToastHelper.showMsg(NoticeListActivity.this, message,
								false);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		if (isJumpOutOfThirdApp) {
			isJumpOutOfThirdApp = false;
			// Returning from a phone call clears both flags before super.onResume runs.
			isBackIntoTheFrontDesk = false;
		}
		super.onResume();
	}

	@Override
	void backClicked() {
		// While loading is shown, back only hides it; otherwise it sets isBackAllowed.
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}
}
