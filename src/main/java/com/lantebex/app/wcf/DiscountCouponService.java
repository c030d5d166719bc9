/*
 * Coupon requests: a coupon with its SNs, a shop's member card, the member's coupon list, gifting
 * SNs and using one as a ticket. Read calls subclass ResultHandler and override onResult. Each
 * read pulls a JSON object or array out of the reply, runs putDefault on fields the entity reads,
 * then converts it with Gson. Write calls only pass reasonHandler. The single-coupon path and the
 * list path both use putCouponDefaults, so both give coupons the same defaults.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.DiscountCouponNewListResp;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DiscountCouponService
 * @Description: 优惠券
 * 
 */
public class DiscountCouponService extends BaseService {

	public DiscountCouponService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: getSNNewInfo
	 * @Description: 按消息 id 取优惠券及其 SN 列表
	 */
	public void getSNNewInfo(String tid, final GetOneRecordListener<DiscountCouponNewListResp> listener) {
		RequestParams params = new RequestParams();
		params.put("tid", tid);

		post("https://api.cardservice.example/v1/coupon/getcouponlistbysnid4open", true, params, new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				// Stays null when the reply has no coupon or it is JSON null. In that case the
				// listener receives onFinish(null), not a failure.
				DiscountCouponNewListResp coupon = null;
				if (!respJson.isNull("coupon")) {
					JSONObject couponJson = respJson.getJSONObject("coupon");
					// Defaults are written into the JSON tree before Gson runs. The entity then
					// sees them as if the reply had carried them.
					putCouponDefaults(couponJson);
					coupon = gson.fromJson(couponJson.toString(), DiscountCouponNewListResp.class);
				}
				if (listener != null) {
					listener.onFinish(coupon);
				}
			}
		});
	}

	/**
	 * 
	 * @Title: getOfflineCardInfo
	 * @Description: 商户的会员卡信息 (用户尚未持有)
	 */
	public void getOfflineCardInfo(String bid, final GetOneRecordListener<CardStoreResp> listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);

		post("https://203.0.113.10/api/v1/membercard/get", false, params, new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				CardStoreResp card = null;
				// A missing or null card gives onFinish(null). Otherwise putDefault is applied
				// with cardnum "0" and bid "" before conversion.
				if (!respJson.isNull("card")) {
					JSONObject cardJson = respJson.getJSONObject("card");
					putDefault(cardJson, "cardnum", "0");
					putDefault(cardJson, "bid", "");
					card = gson.fromJson(cardJson.toString(), CardStoreResp.class);
				}
				if (listener != null) {
					listener.onFinish(card);
				}
			}
		});
	}

	/**
	 * 
	 * @Title: getMyList
	 * @Description: 我的优惠券 (bid 不为空时只取该商户的)
	 */
	public void getMyList(String bid, String cardid, final GetOneRecordListener<ArrayList<DiscountCouponNewListResp>> listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("cardid", cardid);

		post("https://203.0.113.10/api/v1/coupon/getmylist", false, params, new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				// Unlike the single-coupon call, list is read with getJSONArray. A reply without
				// it throws JSONException out of onResult instead of giving an empty list.
				JSONArray list = respJson.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					putCouponDefaults(list.getJSONObject(i));
				}
				// The array, with its defaults already filled, is turned back into a string and
				// parsed. The TypeToken keeps ArrayList<DiscountCouponNewListResp> as the target
				// type.
				Type listType = new TypeToken<ArrayList<DiscountCouponNewListResp>>() {
				}.getType();
				ArrayList<DiscountCouponNewListResp> coupons = gson.fromJson(list.toString(), listType);
				if (listener != null) {
					listener.onFinish(coupons);
				}
			}
		});
	}

	/**
	 * 
	 * @Title: giveToFriends
	 * @Description: 把几个 SN 转赠给好友 (sns 以逗号分隔)
	 */
	public void giveToFriends(String sns, String mobile, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		// sns is sent as one string and is not split here, e.g. "A1,A2" goes out unchanged.
		params.put("sns", sns);
		params.put("mobile", mobile);

		post("https://api.cardservice.example/v1/coupon/givenmultitofriends", true, params, reasonHandler(listener));
	}

	/**
	 * 
	 * @Title: useAsticket
	 * @Description: 使用乘车券
	 */
	public void useAsticket(String sn, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("sn", sn);

		post("https://203.0.113.10/api/v1/coupon/useasticket", false, params, reasonHandler(listener));
	}

	// 优惠券与其每个 SN 缺少的字段补上默认值
	private static void putCouponDefaults(JSONObject couponJson) throws JSONException {
		putDefault(couponJson, "cardnum", "0");
		JSONArray sns = couponJson.optJSONArray("sns");
		for (int i = 0; sns != null && i < sns.length(); i++) {
			putDefault(sns.getJSONObject(i), "start_date", "");
		}
	}
}
