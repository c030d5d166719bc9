/*
 * Shows a paginated, pull-to-refresh list of express delivery centers near the device. onCreate
 * builds the list and then requests one network-based location fix.
 * onLocationChanged(AMapLocation) stores lat and lng, tears down the location manager and issues
 * the first query. Later pulls reuse those coordinates: pull-down resets skip to 0 so the result
 * replaces the list, and pull-up keeps skip so the result is appended. stopLocation also nulls the
 * manager, which lets onResume tell whether a fix is still pending.
 */
package com.telvador.umi;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.NearbyExpressDeliveryPlaceAdapter;
import com.lantebex.app.entity.NearbyExpressDeliveryResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.ExpressDeliveryService;
import com.lantebex.app.wcf.listener.GetListListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NearbyExpressDeliveryPlaceActivity extends BaseActivity
		implements View.OnClickListener, AMapLocationListener {
	private Button btnBack;
	private TextView txt_title;
	/**
	 * Non-null only while a location request is active; stopLocation sets it back to null.
	 */
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Backing list shared with the adapter; it is cleared or appended in place and the adapter
	 * notified, so it must not be replaced by a new list.
	 */
	List<NearbyExpressDeliveryResp> list;
	private ExpressDeliveryService service;

	private PullToRefreshListView mPullRefreshListView;
	private ListView list_nearby_delivery;
	private NearbyExpressDeliveryPlaceAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Loading, empty-URI and failed images all show the same placeholder, cached in memory and on
	 * disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder3)
			.showImageForEmptyUri(R.drawable.placeholder3)
			.showImageOnFail(R.drawable.placeholder3)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true).build();

	// 经度
	private double lng;
	// 纬度
	private double lat;
	// 页面显示条数
	private String limit = "10";
	// 查询半径
	private String radius = "";

	/**
	 * Offset of the next page, counted in items received since the last reset: after pages of 10
	 * and 7 items it is 17, and the next pull-up asks from 17.
	 */
	private int skip = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_expressdelivery_place_activity);
		prepareView();
		// prepareView must run first so the adapter and list exist when the fix triggers the
		// query; getLocation also shows the loading indicator.
		getLocation();
	}

	private void prepareView() {
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) this.findViewById(R.id.txt_title);
		txt_title.setText("附近快递中心");

		list = new ArrayList<NearbyExpressDeliveryResp>();
		adapter = new NearbyExpressDeliveryPlaceAdapter(
				NearbyExpressDeliveryPlaceActivity.this, list, imageLoader,
				options);

		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.list_nearby_delivery);
		list_nearby_delivery = mPullRefreshListView.getRefreshableView();
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With skip at 0, onFinish clears the list before adding, so pull-down
						// replaces rather than appends.
						skip = 0;
						getNearbyDeliveryList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// skip is left as is, so the next page starts after the items already
						// shown.
						getNearbyDeliveryList();
					}

				});
		// 缺省页面
		View nullView = LayoutInflater.from(this).inflate(
				R.layout.listview_no_data_view, null);
		ImageView iv_icon = (ImageView) nullView.findViewById(R.id.iv_icon);
		TextView tv = (TextView) nullView.findViewById(R.id.tv_no_data);
		iv_icon.setImageResource(R.drawable.image_no_msg_tag);
		tv.setText("目前暂无快递中心哦！");
		mPullRefreshListView.setEmptyView(nullView);

		list_nearby_delivery.setAdapter(adapter);
	}

	// 获取附近快递中心
	private void getNearbyDeliveryList() {
		// Service created lazily on the first query and reused for later pages.
		if (service == null) {
			service = new ExpressDeliveryService(this);
		}
		// If a pull happens before the first fix, lng and lat are still 0.
		service.getNearbyDeliveryList(lng, lat, radius, skip, limit,
				new GetListListener<NearbyExpressDeliveryResp>() {
					@Override
					public void onFinish(List<NearbyExpressDeliveryResp> data,
							String lastTime, String lastID) {
						hideLoading();
						if (data != null) {
							// Only a first-page response clears old items; null data leaves the
							// list untouched, but the refresh indicator still stops.
							if (skip == 0) {
								list.clear();
							}
							// skip advances by the number actually received, not by limit.
							skip += data.size();
							list.addAll(data);
						}
						adapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailed(String message) {
						hideLoading();
						mPullRefreshListView.onRefreshComplete();
						ToastHelper.showMsg(getApplicationContext(), message,
								false);
					}
				});
	}

	private void getLocation() {
		mAMapLocationManager = LocationManagerProxy
				.getInstance(NearbyExpressDeliveryPlaceActivity.this);
		// GPS off, so the fix comes from the "lbs" provider only.
		mAMapLocationManager.setGpsEnable(false);
		// 间隔时间为-1，只定位一次
		mAMapLocationManager.requestLocationData("lbs",
				-1, 10, this);
		showLoading("加载中...");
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
	void backClicked() {
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A fix that has not arrived yet is abandoned here; onResume requests it again.
		stopLocation();
	}

	// Locating again when the screen comes back before the first fix (lat and lng stay 0 until then).
	@Override
	protected void onResume() {
		super.onResume();
		// After any fix, lat and lng are never both zero because of the fallback in
		// onLocationChanged, so a resume after a fix never re-requests.
		if (mAMapLocationManager == null && lat == 0d && lng == 0d) {
			getLocation();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocation();
	}

	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A null location is ignored and leaves the loading indicator showing.
		if (aLocation != null) {
			hideLoading();
			// One fix is enough, so updates are removed before the query is made.
			stopLocation();
			lat = aLocation.getLatitude();
			lng = aLocation.getLongitude();
			// A 0,0 fix is replaced by a fixed fallback coordinate, which also stops onResume from
			// locating again.
			if (lat == 0d && lng == 0d) {
				lat = 39.90960456049752;
				lng = 116.3972282409668;
			}
			getNearbyDeliveryList();
		}
	}

	private void stopLocation() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Nulling unconditionally makes repeated calls, such as onPause then onDestroy, harmless.
		mAMapLocationManager = null;
	}
}
