/*
 * Fetches one news or event message from the message center by id. Before converting it to
 * SalesPromotionListResp, it runs putDefault on the message and on its nested extinfo and info
 * objects.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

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

		post("https://203.0.113.10/api/v1/messagecenter/getmsginfo", false, params, new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				SalesPromotionListResp msg = null;
				if (!respJson.isNull("msg")) {
					JSONObject msgJson = respJson.getJSONObject("msg");
					putDefault(msgJson, "msg_type", "");
					// optJSONObject returns null when msg_extinfo is missing or not an object, and
					// then the nested defaults are skipped. Otherwise is_join is defaulted to ""
					// and joinmembers to "0" inside its info object.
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
			}
		});
	}
}
