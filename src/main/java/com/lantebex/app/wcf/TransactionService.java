/*
 * Handles scan-driven member-card work: joining a shop's card, turning a temporary card into a
 * full one, and looking up and then confirming a transaction. Lookups override onResult to read
 * several named JSON objects from one reply and hand them together to a two- or three-value
 * listener. The isTransaction flag chooses between the regular and points endpoints for both
 * lookup and confirm. A caller should pass the same flag to getTransactionInfo and
 * confrimTransaction for one tnum. getTransactionInfo and getQRCodeModeInfo share
 * transactionInfoHandler, so both deliver the same biz, card and transaction triple.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.TransactionBizCardResp;
import com.lantebex.app.entity.TransactionBizInfoResp;
import com.lantebex.app.entity.TransactionCardInfoResp;
import com.lantebex.app.entity.TransactionDataResp;
import com.lantebex.app.entity.TransactionTempResp;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import org.json.JSONObject;

/**
 * 
 * @ClassName: TransactionService
 * @Description: 扫码: 加会员卡、临时卡转正、交易确认
 * 
 */
public class TransactionService extends BaseService {

	public TransactionService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: addCard
	 * @Description: 加入会员卡, 没有推荐人时 cid 为 "-1"
	 */
	public void addCard(String cardid, String bid, String cid, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("cardid", cardid);
		params.put("bid", bid);
		// cid is sent as given. The "-1" meaning no referrer must be supplied by the caller.
		params.put("cid", cid);

		post("https://api.cardservice.example/v1/membercard/addonlinecard", true, params, reasonHandler(listener));
	}

	/**
	 * 
	 * @Title: getShopInfo
	 * @Description: 扫码入会: 商户信息与其会员卡, onFinish(商户, 会员卡)
	 */
	public void getShopInfo(String bid, final GetTwoRecordListener<TransactionBizInfoResp, TransactionBizCardResp> listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);

		post("https://api.cardservice.example/v1/membercard/getshopinfov3", true, params, new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				// biz and bizcard are required here. getJSONObject throws if either is missing or
				// JSON null, so both objects exist when onFinish runs.
				TransactionBizInfoResp biz = gson.fromJson(respJson.getJSONObject("biz").toString(), TransactionBizInfoResp.class);
				TransactionBizCardResp bizCard = gson.fromJson(respJson.getJSONObject("bizcard").toString(), TransactionBizCardResp.class);
				if (listener != null) {
					listener.onFinish(biz, bizCard);
				}
			}
		});
	}

	/**
	 * 
	 * @Title: getTempMemberInfo
	 * @Description: 临时卡信息: onFinish(临时卡, 临时会员, 自己的卡或 null)
	 */
	public void getTempMemberInfo(String bid, String tcid, final GetMultilParamsListener listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("tcid", tcid);

		post("https://api.cardservice.example/v1/membercard/gettempcardinfo", true, params, new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				// Each of the three objects is optional and stays null when missing or JSON null.
				// Only tempcard gets a cardname default ("") before conversion. tempcard and card
				// both map to TransactionCardInfoResp.
				TransactionCardInfoResp tempCard = null;
				if (!respJson.isNull("tempcard")) {
					JSONObject tempCardJson = respJson.getJSONObject("tempcard");
					putDefault(tempCardJson, "cardname", "");
					tempCard = gson.fromJson(tempCardJson.toString(), TransactionCardInfoResp.class);
				}
				TransactionTempResp tempMember = null;
				if (!respJson.isNull("tempmember")) {
					tempMember = gson.fromJson(respJson.getJSONObject("tempmember").toString(), TransactionTempResp.class);
				}
				TransactionCardInfoResp card = null;
				if (!respJson.isNull("card")) {
					card = gson.fromJson(respJson.getJSONObject("card").toString(), TransactionCardInfoResp.class);
				}
				if (listener != null) {
					// Arguments arrive by position: temporary card, temporary member, then the
					// member's own card. The listener must unpack them in that same order.
					listener.onFinish(tempCard, tempMember, card);
				}
			}
		});
	}

	/**
	 * 
	 * @Title: transferCard
	 * @Description: 临时卡转为会员卡
	 */
	public void transferCard(String bid, String tcid, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("tcid", tcid);

		post("https://api.cardservice.example/v1/membercard/transfercard", true, params, reasonHandler(listener));
	}

	/**
	 * 
	 * @Title: getTransactionInfo
	 * @Description: 按交易号取交易 (isTransaction 为 false 时是积分交易): onFinish(商户, 会员卡或 null, 交易)
	 */
	public void getTransactionInfo(String tnum, boolean isTransaction, final GetMultilParamsListener listener) {
		RequestParams params = new RequestParams();
		params.put("tnum", tnum);

		// true selects the transaction endpoint and false the points-transaction endpoint.
		// confrimTransaction makes the same choice for the confirm step.
		String baseUrl = isTransaction ? "https://api.cardservice.example/v1/transaction/trsinfobytnum"
				: "https://api.cardservice.example/v1/pointstransaction/trsinfobytnum";
		post(baseUrl, true, params, transactionInfoHandler(listener));
	}

	/**
	 * 
	 * @Title: getQRCodeModeInfo
	 * @Description: 按二维码内容取交易: onFinish(商户, 会员卡或 null, 交易)
	 */
	public void getQRCodeModeInfo(String code, final GetMultilParamsListener listener) {
		RequestParams params = new RequestParams();
		params.put("code", code);

		post("https://api.cardservice.example/v1/transaction/qrtrsrequest", true, params, transactionInfoHandler(listener));
	}

	/**
	 * 
	 * @Title: confrimTransaction
	 * @Description: 确认交易 (isTransaction 为 false 时是积分交易)
	 */
	public void confrimTransaction(String tnum, boolean isTransaction, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("tnum", tnum);

		String baseUrl = isTransaction ? "https://api.cardservice.example/v1/transaction/confirmtrsrequest"
				: "https://api.cardservice.example/v1/pointstransaction/confirmtrsrequest";
		post(baseUrl, true, params, reasonHandler(listener));
	}

	// 交易信息: biz, card (未加入该商户时为 null), transaction
	private JsonHttpResponseHandler transactionInfoHandler(final GetMultilParamsListener listener) {
		return new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				TransactionBizInfoResp biz = gson.fromJson(respJson.getJSONObject("biz").toString(), TransactionBizInfoResp.class);
				TransactionCardInfoResp card = null;
				if (!respJson.isNull("card")) {
					JSONObject cardJson = respJson.getJSONObject("card");
					putDefault(cardJson, "cardname", "");
					card = gson.fromJson(cardJson.toString(), TransactionCardInfoResp.class);
				}
				JSONObject transactionJson = respJson.getJSONObject("transaction");
				putDefault(transactionJson, "subtype", "");
				TransactionDataResp transaction = gson.fromJson(transactionJson.toString(), TransactionDataResp.class);
				if (listener != null) {
					// The order is always biz, card, transaction. For example, a reply without
					// card gives onFinish(biz, null, transaction).
					listener.onFinish(biz, card, transaction);
				}
			}
		};
	}
}
