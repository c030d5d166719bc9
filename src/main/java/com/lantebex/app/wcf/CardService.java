/*
 * Covers member card calls: hot search terms, store search with cursor paging, details of a held
 * card, held and recommended lists, favourites, removal, and per-card news and point history. Each
 * builds form parameters and posts through BaseService.post, and kakaTool true on the held-card
 * calls selects the card platform token path. Replies go through ResultHandler, so a non-zero
 * result, a parse error or a network error reaches onFailed.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.BizSwitchResp;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.PointConsumeListResp;
import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.entity.SubBranchListResp;
import com.lantebex.app.entity.TopSearchResp;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.constant.Constant;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: CardService
 * @Description: 会员卡: 热搜、卡库搜索、卡详情、持卡列表与收藏、资讯与积分记录
 * 
 */
public class CardService extends BaseService {

	public CardService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: topSearch
	 * @Description: 热门搜索关键字
	 */
	public void topSearch(String count, final GetOneRecordListener<List<TopSearchResp>> listener) {
		RequestParams params = new RequestParams();
		// The count argument is sent as the limit parameter.
		params.put("limit", count);

		post("https://203.0.113.10/api/v1/membercard/topsearch", false, params, listHandler(new TypeToken<List<TopSearchResp>>() {
		}.getType(), listener));
	}

	/**
	 * 
	 * @Title: searchStore
	 * @Description: 按关键字搜索卡库, lastId 为 "0" 时从头开始, 下一页游标由 onFinish 的 lastID 带回
	 */
	public void searchStore(String lastId, String pagesize, String keys, final GetListListener<CardStoreResp> listener) {
		RequestParams params = new RequestParams();
		// Cursor paging: the first call passes "0", and each later call passes the lastID from the
		// previous onFinish, not a page number.
		params.put("lastid", lastId);
		params.put("limit", pagesize);
		params.put("keys", keys);

		post("https://203.0.113.10/api/v1/membercard/search", false, params, new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				// A missing list throws and ends in json_analysis_wrong; an empty array gives an
				// empty list.
				JSONArray jsonArray = respJson.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					// cardnum defaults to "0" so it can be turned into a number, and bid defaults
					// to "".
					putDefault(jsonArray.getJSONObject(i), "cardnum", "0");
					putDefault(jsonArray.getJSONObject(i), "bid", "");
				}
				// lastid is required; without it the whole page fails as a parse error.
				String lastID = respJson.get("lastid").toString();
				Type listType = new TypeToken<List<CardStoreResp>>() {
				}.getType();
				List<CardStoreResp> list = gson.fromJson(jsonArray.toString(), listType);
				if (listener != null) {
					// The middle argument is always an empty string.
					listener.onFinish(list, "", lastID);
				}
			}
		});
	}

	/**
	 * 
	 * @Title: getCardInfo
	 * @Description: 持有的会员卡详情: onFinish(CardResp, BizSwitchResp, List<SubBranchListResp>)
	 */
	public void getCardInfo(String cardid, String type, final GetMultilParamsListener listener) {
		RequestParams params = new RequestParams();
		params.put("cardid", cardid);
		params.put("type", type);

		// Uses the card platform host and token path, unlike searchStore.
		post("https://api.cardservice.example/v1/membercard/getcardinfo", true, params, new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				// Each of card, bizswitch and subbranchs is parsed only when present and non-null,
				// and otherwise reaches the listener as null.
				CardResp card = null;
				if (!respJson.isNull("card")) {
					JSONObject cardJson = respJson.getJSONObject("card");
					// backimageurl and bid default to "" so callers can compare them without null
					// checks.
					putDefault(cardJson, "backimageurl", "");
					putDefault(cardJson, "bid", "");
					card = gson.fromJson(cardJson.toString(), CardResp.class);
				}
				BizSwitchResp bizSwitch = null;
				if (!respJson.isNull("bizswitch")) {
					bizSwitch = gson.fromJson(respJson.getJSONObject("bizswitch").toString(), BizSwitchResp.class);
				}
				List<SubBranchListResp> subbranchs = null;
				if (!respJson.isNull("subbranchs")) {
					Type listType = new TypeToken<List<SubBranchListResp>>() {
					}.getType();
					subbranchs = gson.fromJson(respJson.getJSONArray("subbranchs").toString(), listType);
				}
				if (listener != null) {
					// Listener arguments keep this order: card, business switches, branch list.
					listener.onFinish(card, bizSwitch, subbranchs);
				}
			}
		});
	}

	/**
	 * 
	 * @Title: getCardList
	 * @Description: 会员持有的会员卡 (首页列表), onFinish(list), 没有卡时为空列表
	 */
	public void getCardList(final GetOneRecordListener<List<CardStoreResp>> listener) {
		RequestParams params = new RequestParams();

		// The held card list sends no parameters; the user is known only from the appended token.
		post(Constant.CARD_LIST_URL, false, params, listHandler(new TypeToken<List<CardStoreResp>>() {
		}.getType(), listener));
	}

	/**
	 * 
	 * @Title: getRecommendCard
	 * @Description: 推荐的会员卡 (会员尚未持有), onFinish(list)
	 */
	public void getRecommendCard(final GetOneRecordListener<List<CardStoreResp>> listener) {
		RequestParams params = new RequestParams();

		// Same list handling as getCardList, on the recommendation URL.
		post(Constant.CARD_RECOMMEND_URL, false, params, listHandler(new TypeToken<List<CardStoreResp>>() {
		}.getType(), listener));
	}

	/**
	 * 
	 * @Title: favCard
	 * @Description: 收藏 (isFav 为 true) 或取消收藏一张持有的会员卡, onFinish(reason)
	 */
	public void favCard(String cardid, boolean isFav, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("cardid", cardid);

		// isFav only chooses the add or remove URL; the parameters are the same.
		post(isFav ? Constant.FAV_CARD_ADD_URL : Constant.FAV_CARD_REMOVE_URL, true, params, reasonHandler(listener));
	}

	/**
	 * 
	 * @Title: removeOnlineCard
	 * @Description: 删除一张持有的会员卡, onFinish(reason)
	 */
	public void removeOnlineCard(String cardid, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("cardid", cardid);

		// Success reports only the server's reason; nothing is removed from local storage here.
		post(Constant.CARD_REMOVE_ONLINE_URL, true, params, reasonHandler(listener));
	}

	/**
	 * 
	 * @Title: getSalesPromotionList
	 * @Description: 持卡商户的资讯 (msg / vote / events), 新的在前, onFinish(list)
	 */
	public void getSalesPromotionList(String cardid, final GetOneRecordListener<List<SalesPromotionListResp>> listener) {
		RequestParams params = new RequestParams();
		params.put("cardid", cardid);

		// Held-card calls pass kakaTool true, like the favourite and removal calls.
		post(Constant.CARD_SALSE_PROMOTION_URL2, true, params, listHandler(new TypeToken<List<SalesPromotionListResp>>() {
		}.getType(), listener));
	}

	/**
	 * 
	 * @Title: getPointRecordList
	 * @Description: 持有的会员卡的积分记录, 新的在前, onFinish(list)
	 */
	public void getPointRecordList(String cardid, final GetOneRecordListener<List<PointConsumeListResp>> listener) {
		RequestParams params = new RequestParams();
		params.put("cardid", cardid);

		// A reply without a list array fails as json_analysis_wrong rather than giving an empty
		// list.
		post(Constant.CARD_INTEGRAL_URL, true, params, listHandler(new TypeToken<List<PointConsumeListResp>>() {
		}.getType(), listener));
	}
}
