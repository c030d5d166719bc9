/*
 * Wi-Fi portal lookups: the shop behind the current Wi-Fi, membership at that shop, and this
 * device's MAC. The bid and mac lookups give valueHandler the name of the field to read.
 * checkIfMember parses its reply itself and hands the listener the isnew flag and the shop's card.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import org.json.JSONObject;

/**
 * 
 * @ClassName: WifiDogService
 * @Description: wifi 推广: 当前 wifi 所属商户、是否为该商户会员
 * 
 */
public class WifiDogService extends BaseService {

	public WifiDogService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: getWifiDogBid
	 * @Description: 当前所连 wifi 所属商户的 bid, onFinish(bid), 不是商户 wifi 时为 ""
	 */
	public void getWifiDogBid(String cid, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("cid", cid);

		post("http://access.wifi-portal.example/wifidog/getbid", false, params, valueHandler("bid", listener));
	}

	/**
	 * 
	 * @Title: checkIfMember
	 * @Description: 是否为商户 bid 的会员 (不是则加入): onFinish(isnew "1" 为新加入, 该商户的会员卡)
	 */
	public void checkIfMember(String bid, final GetTwoRecordListener<String, CardStoreResp> listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);

		post("https://api.cardservice.example/v1/bizstore/checkIfMember", true, params, new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				// isnew and card are both required: get and getJSONObject throw when either is
				// absent. isnew is passed in its string form, so a numeric 1 arrives as "1".
				String isnew = respJson.get("isnew").toString();
				JSONObject cardJson = respJson.getJSONObject("card");
				// Same defaults as the member-card lookup: cardnum "0" and bid "", written before
				// Gson conversion.
				putDefault(cardJson, "cardnum", "0");
				putDefault(cardJson, "bid", "");
				CardStoreResp card = gson.fromJson(cardJson.toString(), CardStoreResp.class);
				if (listener != null) {
					listener.onFinish(isnew, card);
				}
			}
		});
	}

	/**
	 * 
	 * @Title: getWifiMac
	 * @Description: 本机在当前 wifi 上的 mac, onFinish(mac)
	 */
	public void getWifiMac(final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();

		post("http://access.wifi-portal.example/wifidog/getmac", false, params, valueHandler("mac", listener));
	}
}
