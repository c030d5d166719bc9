package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.telvador.umi.R;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * @ClassName: MessagePopularizeService
 * @Description: 资讯/活动消息
 * 
 */
public class MessagePopularizeService extends BaseService {

	public MessagePopularizeService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: getMsgInfo
	 * @Description: 按消息中心 id 取一条资讯/活动消息
	 */
	public void getMsgInfo(String tid, final GetOneRecordListener<SalesPromotionListResp> listener) {
		RequestParams params = new RequestParams();
		params.put("tid", tid);

		post("https://203.0.113.10/api/v1/messagecenter/getmsginfo", false, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject respJson) {
				super.onSuccess(statusCode, headers, respJson);

				try {
					Log.i("wcf_log", respJson.toString());

					String result = respJson.get("result").toString();
					String reason = respJson.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						SalesPromotionListResp msg = null;
						if (!respJson.isNull("msg")) {
							JSONObject msgJson = respJson.getJSONObject("msg");
							putDefault(msgJson, "msg_type", "");
							JSONObject extJson = msgJson.optJSONObject("msg_extinfo");
							if (extJson != null) {
								putDefault(extJson, "is_join", "");
								putDefault(extJson.optJSONObject("info"), "joinmembers", "0");
							}
							msg = gson.fromJson(msgJson.toString(), SalesPromotionListResp.class);
						}
						if (listener != null) {
							listener.onFinish(msg);
						}
					} else {
						if (listener != null) {
							listener.onFailed(reason);
						}
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				}
			}
		});
	}
}
