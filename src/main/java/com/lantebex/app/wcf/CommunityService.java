/*
 * Fetches two community lists for the member: communities the member may open doors in, and shops
 * near a coordinate. Each method builds form parameters, posts them, and passes listHandler a Gson
 * TypeToken type for the list, with the listener to receive it. No reply parsing is done in this
 * class.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.constant.Constant;

import java.util.List;

/**
 * 
 * @ClassName: CommunityService
 * @Description: 社区: 会员的社区列表, 周边商户
 * 
 */
public class CommunityService extends BaseService {

	public CommunityService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: getAuthorizationCommunityList
	 * @Description: 会员有权限的社区 (开门列表), onFinish(list)
	 */
	public void getAuthorizationCommunityList(final GetOneRecordListener<List<CommunityAllResp>> listener) {
		RequestParams params = new RequestParams();

		// No fields are sent. The anonymous TypeToken subclass keeps the element type of
		// List<CommunityAllResp> available at runtime, which a plain List.class could not carry.
		post(Constant.GET_Authorization_COMMINITY, false, params, listHandler(new TypeToken<List<CommunityAllResp>>() {
		}.getType(), listener));
	}

	/**
	 * 
	 * @Title: searchSurroundingShop
	 * @Description: 位置周边的商户, 近的在前; communityid 不为空时只列该社区的商户, onFinish(list)
	 */
	public void searchSurroundingShop(double longitude, double latitude, String communityid, String limit,
			final GetOneRecordListener<List<CardStoreResp>> listener) {
		RequestParams params = new RequestParams();
		// Coordinates go out as Java's decimal text for a double, e.g. 116.4 becomes "116.4".
		// communityid and limit are passed through as given.
		params.put("longitude", longitude + "");
		params.put("latitude", latitude + "");
		params.put("communityid", communityid);
		params.put("limit", limit);

		post(Constant.SEARCH_SURROUNDING_SHOP, true, params, listHandler(new TypeToken<List<CardStoreResp>>() {
		}.getType(), listener));
	}
}
