/*
 * Shows a paged list of parcels with pull-to-refresh. lastTime is the paging cursor: "0" asks for
 * the first page and makes the response replace the list, while a pull-up sends the cursor
 * returned by the previous response so the next page is appended. A local broadcast for the parcel
 * notice action resets the cursor and reloads, the same as a pull-down. The receiver is registered
 * in onCreate and unregistered in onDestroy; the submit button opens the nearby pickup place
 * screen.
 */
package com.telvador.umi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.ExpressDeliveryAdapter;
import com.lantebex.app.entity.DeliveryResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.ExpressDeliveryService;
import com.lantebex.app.wcf.listener.GetListListener;

import java.util.ArrayList;
import java.util.List;

public class ExpressDeliveryActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Public static flag reset to false whenever this screen is created.
	 */
	public static boolean needShow = false;
	private Button btnBack;
	private Button btnSubmit;
	private TextView txt_title;
	private ExpressDeliveryService service;
	private LocalBroadcastManager mLocalBroadcastManager;// 广播管理者
	private BroadcastReceiver mReceiver;
	private ListView list_delivery;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Paging cursor sent to the service; replaced by the lasttime of each non-null response.
	 */
	private String lastTime = "0";
	/**
	 * Page size sent as a string, ten records per request.
	 */
	private String limit = "10";

	private List<DeliveryResp> list;
	private ExpressDeliveryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.express_delivery_activity);
		needShow = false;
		prepareView();
		getDeliveryList();
		// The receiver stays registered until onDestroy, so notices arriving while the screen
		// exists trigger reloads.
		registerNotice();
	}

	private void registerNotice() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lantebex.weitown.notice.ACTION_C20");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action
						.equals("com.lantebex.weitown.notice.ACTION_C20")) {
					// Reloads from the start, as a pull-down does, so the new parcel shows.
					lastTime = "0";
					getDeliveryList();
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);

	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setBackgroundResource(R.drawable.img_nearby_delivery);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("快递");

		// The adapter holds this same list, so responses change it in place and then call
		// notifyDataSetChanged.
		list = new ArrayList<DeliveryResp>();
		adapter = new ExpressDeliveryAdapter(this, list);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_delivery);
		list_delivery = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						lastTime = "0";
						getDeliveryList();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getDeliveryList();
					}
				});

		View nullView = LayoutInflater.from(this).inflate(
				R.layout.listview_no_data_view, null);
		ImageView iv_icon = (ImageView) nullView.findViewById(R.id.iv_icon);
		TextView tv = (TextView) nullView.findViewById(R.id.tv_no_data);
		iv_icon.setImageResource(R.drawable.image_no_msg_tag);
		tv.setText("目前暂无快递哦！");
		// The pull-to-refresh list shows this view whenever the adapter has no rows.
		mPullRefreshListView.setEmptyView(nullView);

		list_delivery.setAdapter(adapter);
	}

	// 获取快递列表
	private void getDeliveryList() {
		if (service == null) {
			service = new ExpressDeliveryService(this);
		}
		service.getDeliveryList(lastTime, limit,
				new GetListListener<DeliveryResp>() {

					@Override
					public void onFinish(List<DeliveryResp> data,
							String lasttime, String lastID) {
						hideLoading();
						if (data != null) {
							// The cursor is tested before being overwritten: after a pull-down,
							// lastTime is "0", so ten new records replace the list and lastTime
							// takes the server value; a later pull-up sends that value and the
							// next ten are appended.
							if (lastTime.equals("0")) {
								list.clear();
							}
							list.addAll(data);
							lastTime = lasttime;
						}
						// Runs even for a null list, which keeps the rows and cursor unchanged, so
						// the refresh spinner still stops.
						adapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailed(String message) {
						// Ends the refresh animation on failure as well; the cursor is not
						// changed, so the next pull-up asks for the same page again.
						mPullRefreshListView.onRefreshComplete();
						hideLoading();
						ToastHelper.showMsg(getApplicationContext(), message,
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
		case R.id.btnSubmit:
			Intent intent = new Intent(this,
					NearbyExpressDeliveryPlaceActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because unregistering needs both the manager and the receiver created in
		// registerNotice.
		if (mLocalBroadcastManager != null && mReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mReceiver);
		}
	}

	@Override
	void backClicked() {
		finish();
	}

}
