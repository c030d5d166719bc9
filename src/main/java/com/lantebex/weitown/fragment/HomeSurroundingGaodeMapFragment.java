/*
 * Lists shops near the phone's location for the current community, with a shop detail popup and a
 * community picker popup. prepareData starts a one-shot AMap location request. onLocationChanged
 * releases the location manager and calls searchShops, which filters by the stored current
 * community's bid and refills shopList from CommunityService. Both popups share popupViewType, and
 * hidePopupView resets it to POPUP_NONE. Picking a community saves it and runs prepareData again.
 * A card claimed in NotCardDetailsActivity comes back through onActivityResult, which marks
 * popupShop as held.
 */
package com.lantebex.weitown.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lantebex.app.adapter.SearchCardListAdapter;
import com.lantebex.app.adapter.SelectCommunityAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CommunityService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.telvador.umi.CardNewDetailsActivity;
import com.telvador.umi.MainActivity;
import com.telvador.umi.NotCardDetailsActivity;
import com.telvador.umi.R;
import com.telvador.umi.SettingPolicyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边: 手机所在位置周边的商户 (当前社区的), 以列表显示; 点击商户弹出详情, 可打开它的会员卡;
 * 右上角弹出社区列表, 选一个社区为当前社区并重新加载商户
 */
public class HomeSurroundingGaodeMapFragment extends BaseFragment implements AMapLocationListener, View.OnClickListener {

	/** 没有弹出框 */
	public static final int POPUP_NONE = 0;
	/** 商户弹出框 */
	public static final int POPUP_SHOP = 1;
	/** 社区弹出框 */
	public static final int POPUP_COMMUNITY = 2;

	/**
	 * Request code for the card-claim screen started by openCard; onActivityResult matches it
	 * before marking popupShop as held.
	 */
	private static final int INTENT_NOT_CARD = 1;

	private ListView lv_shop;
	private TextView tv_no_shop;
	private View rl_shop_popup;
	private TextView tv_shop_name;
	private TextView tv_shop_address;
	private TextView tv_shop_tel;
	private TextView tv_shop_intro;
	private Button btn_shop_card;
	private TextView tv_surrounding_community;
	private View rl_community_popup;
	/**
	 * Shared by reference with communityAdapter, so showCommunityPopup clears and refills it in
	 * place instead of replacing it.
	 */
	private List<CommunityAllResp> communityList = new ArrayList<CommunityAllResp>();
	private SelectCommunityAdapter communityAdapter;

	/**
	 * Shared by reference with adapter and indexed by list position in the item click handler, so
	 * searchShops refills it in place.
	 */
	private List<CardStoreResp> shopList = new ArrayList<CardStoreResp>();
	private SearchCardListAdapter adapter;
	private CommunityService service;
	/**
	 * Non-null only between prepareData and the first location callback or onDestroy; stopLocation
	 * destroys it and sets it to null.
	 */
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * One of the POPUP_* values; the show methods set it and hidePopupView resets it, and
	 * getPopupViewType exposes it.
	 */
	private int popupViewType = POPUP_NONE;
	/**
	 * Last shop shown in the detail popup; it stays set after the popup hides so openCard and
	 * onActivityResult can still act on it.
	 */
	private CardStoreResp popupShop;
	// 列出的商户所在的社区, "" 为不限
	private String communityid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.home_surrounding_fragment, container, false);
		service = new CommunityService(getActivity());

		lv_shop = (ListView) contentView.findViewById(R.id.lv_shop);
		tv_no_shop = (TextView) contentView.findViewById(R.id.tv_no_shop);
		adapter = new SearchCardListAdapter(getActivity(), shopList);
		lv_shop.setAdapter(adapter);
		// The position maps straight into shopList because the adapter was built on that same
		// list.
		lv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPopupView(shopList.get(position));
			}
		});

		rl_shop_popup = contentView.findViewById(R.id.rl_shop_popup);
		rl_shop_popup.setOnClickListener(this);
		tv_shop_name = (TextView) contentView.findViewById(R.id.tv_shop_name);
		tv_shop_address = (TextView) contentView.findViewById(R.id.tv_shop_address);
		tv_shop_tel = (TextView) contentView.findViewById(R.id.tv_shop_tel);
		tv_shop_intro = (TextView) contentView.findViewById(R.id.tv_shop_intro);
		btn_shop_card = (Button) contentView.findViewById(R.id.btn_shop_card);
		btn_shop_card.setOnClickListener(this);

		tv_surrounding_community = (TextView) contentView.findViewById(R.id.tv_surrounding_community);
		tv_surrounding_community.setOnClickListener(this);
		rl_community_popup = contentView.findViewById(R.id.rl_community_popup);
		rl_community_popup.setOnClickListener(this);
		ListView lv_select_community = (ListView) contentView.findViewById(R.id.lv_select_community);
		// -1 means no row is marked selected until showCommunityPopup computes the index of the
		// current community.
		communityAdapter = new SelectCommunityAdapter(getActivity(), communityList, -1);
		lv_select_community.setAdapter(communityAdapter);
		lv_select_community.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hidePopupView();
				chooseCommunity(communityList.get(position));
			}
		});
		// Shows the stored current community right away, before any location fix arrives.
		showCurrentCommunity(tv_surrounding_community);
		return contentView;
	}

	/**
	 * 定位一次, 再取位置周边的商户; 当前社区的变化由此处理完毕
	 */
	public void prepareData() {
		// The change flag is cleared first, so it is reset even when the fragment is detached and
		// returns early.
		MainActivity.isHomeCurrentCommunityChange = false;
		if (getActivity() == null)
			return;
		showLoading(getString(R.string.home_surrounding_locating));
		// Releasing any earlier manager first means a repeated call leaves only one pending
		// request.
		stopLocation();
		mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
		// With GPS off, the fix comes from the "lbs" provider requested below.
		mAMapLocationManager.setGpsEnable(false);
		// 间隔时间为-1，只定位一次
		mAMapLocationManager.requestLocationData("lbs", -1, 10, this);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Stopping first releases the one-shot request even when the fragment is already detached.
		stopLocation();
		if (getActivity() == null)
			return;
		// Longitude comes before latitude, matching the parameter order of searchShops.
		searchShops(location.getLongitude(), location.getLatitude());
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Can be called any number of times: with no manager it only sets the field to null.
	 */
	private void stopLocation() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * communityid starts as "" (no community filter) and takes the current community's bid when
	 * one is stored; openCard later reuses this value.
	 */
	private void searchShops(double longitude, double latitude) {
		communityid = "";
		CommunityAllResp community = getCurrentCommunity();
		if (community != null) {
			communityid = community.getBid();
		}
		showCurrentCommunity(tv_surrounding_community);
		// On success the result replaces shopList entirely, and an empty result shows tv_no_shop
		// instead of an empty list.
		service.searchSurroundingShop(longitude, latitude, communityid, "20", new GetOneRecordListener<List<CardStoreResp>>() {
			@Override
			public void onFinish(List<CardStoreResp> data) {
				hideLoading();
				// hideLoading runs before the detach check, so the loading indicator is dismissed
				// in every case.
				if (getActivity() == null)
					return;
				shopList.clear();
				shopList.addAll(data);
				adapter.notifyDataSetChanged();
				tv_no_shop.setVisibility(shopList.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(String message) {
				hideLoading();
				if (getActivity() != null)
					ToastHelper.showMsg(getActivity(), message, false);
			}
		});
	}

	/**
	 * Fills the popup from the shop; the button reads "open card" or "get card" depending on
	 * isHeld.
	 */
	private void showPopupView(CardStoreResp shop) {
		popupShop = shop;
		tv_shop_name.setText(shop.getName());
		tv_shop_address.setText(getString(R.string.card_details_shop_address) + shop.getAddress());
		tv_shop_tel.setText(getString(R.string.card_details_shop_tel) + shop.getTel());
		tv_shop_intro.setText(shop.getIntro());
		btn_shop_card.setText(isHeld(shop) ? R.string.home_surrounding_open_card : R.string.home_surrounding_get_card);
		rl_shop_popup.setVisibility(View.VISIBLE);
		popupViewType = POPUP_SHOP;
	}

	/**
	 * 0 为没有弹出框
	 */
	public int getPopupViewType() {
		return popupViewType;
	}

	/**
	 * Hides both popups no matter which one is open, which is also why the community row click
	 * calls it.
	 */
	public void hidePopupView() {
		rl_shop_popup.setVisibility(View.GONE);
		rl_community_popup.setVisibility(View.GONE);
		popupViewType = POPUP_NONE;
	}

	/**
	 * 取会员的社区, 弹出列表, 当前社区选中
	 */
	private void showCommunityPopup() {
		showLoading(getString(R.string.loading_data));
		service.getAuthorizationCommunityList(new GetOneRecordListener<List<CommunityAllResp>>() {
			@Override
			public void onFinish(List<CommunityAllResp> data) {
				hideLoading();
				if (getActivity() == null)
					return;
				// On an empty list only a toast appears: no popup opens and communityList keeps
				// its earlier contents.
				if (data.isEmpty()) {
					ToastHelper.showMsg(getActivity(), getString(R.string.home_no_community), false);
					return;
				}
				communityList.clear();
				communityList.addAll(data);
				CommunityAllResp current = getCurrentCommunity();
				int sel = -1;
				// Finds the row whose bid matches the current community. For example, with a
				// current bid "B" and rows [A, B, C], sel becomes 1. With duplicate bids the last
				// match wins, and sel stays -1 when there is no current community or no match.
				for (int i = 0; i < communityList.size(); i++) {
					if (current != null && current.getBid().equals(communityList.get(i).getBid())) {
						sel = i;
					}
				}
				communityAdapter.setWhichCommunitySel(sel);
				communityAdapter.notifyDataSetChanged();
				rl_community_popup.setVisibility(View.VISIBLE);
				popupViewType = POPUP_COMMUNITY;
			}

			@Override
			public void onFailed(String message) {
				hideLoading();
				if (getActivity() != null)
					ToastHelper.showMsg(getActivity(), message, false);
			}
		});
	}

	/**
	 * 存为当前社区 (与首页相同), 重新加载该社区的周边商户
	 */
	private void chooseCommunity(CommunityAllResp community) {
		// Saves the community under the account's cid, then prepareData relocates and reloads
		// shops for the new community.
		Account account = SharePreferenceHelper.GetAccount(getActivity());
		SharePreferenceHelper.saveCurrentCommunityResp(getActivity(), account.getCid(), community);
		showCurrentCommunity(tv_surrounding_community);
		prepareData();
	}

	/**
	 * A card counts as held when cardnum is neither empty nor "0": "" and "0" give false, and "3"
	 * gives true.
	 */
	private boolean isHeld(CardStoreResp shop) {
		return StringUtils.isNotEmpty(shop.getCardnum()) && !"0".equals(shop.getCardnum());
	}

	/**
	 * 持有的卡打开卡详情 (网页卡打开网页), 未持有的打开领卡页
	 */
	private void openCard(CardStoreResp shop) {
		if (isHeld(shop)) {
			// Cardtype "1" opens a web page whose address is built by replaceParams from the
			// shop's extra text, communityid and the shop bid; any other cardtype opens the card
			// detail screen by cardid.
			if ("1".equals(shop.getCardtype())) {
				Intent intent = new Intent(getActivity(), SettingPolicyActivity.class);
				intent.putExtra("addr", StringUtils.replaceParams(getActivity(), shop.getExtra(), communityid, shop.getBid()));
				intent.putExtra("title", shop.getBizcard().getCardname());
				intent.putExtra("isloading", 0);
				intent.putExtra("cardid", shop.getBizcard().getCardid());
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), CardNewDetailsActivity.class);
				intent.putExtra("cardid", shop.getBizcard().getCardid());
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(getActivity(), NotCardDetailsActivity.class);
			intent.putExtra("CardStoreResp", shop);
			intent.putExtra("CardType", "CardStore");
			// Started for a result so that a successful claim returns to onActivityResult.
			startActivityForResult(intent, INTENT_NOT_CARD);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 领卡成功: 该商户的卡已持有
		if (requestCode == INTENT_NOT_CARD && resultCode == Activity.RESULT_OK && popupShop != null) {
			// Setting cardnum to "1" makes isHeld true for this shop, so the list and the next
			// popup show it as held without reloading.
			popupShop.setCardnum("1");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the popup backgrounds closes the popups.
		case R.id.rl_shop_popup:
		case R.id.rl_community_popup:
			hidePopupView();
			break;
		case R.id.tv_surrounding_community:
			showCommunityPopup();
			break;
		case R.id.btn_shop_card:
			// The popup is hidden first; popupShop stays set so onActivityResult can update it
			// after the claim screen returns.
			hidePopupView();
			openCard(popupShop);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Releases any pending location request before the fragment goes away.
		stopLocation();
		super.onDestroy();
	}
}
