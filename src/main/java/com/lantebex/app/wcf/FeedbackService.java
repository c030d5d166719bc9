/*
 * Reads member feedback. One call returns a single feedback record plus a phone number for a
 * message-center id. The other returns the member's feedback list for a shop. The single-record
 * call parses the reply in its own onResult and calls a two-value listener. The list call hands
 * listHandler a TypeToken type.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.FeedbackResp;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.lantebex.constant.Constant;

import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @ClassName: FeedbackService
 * @Description: 反馈
 * 
 */
public class FeedbackService extends BaseService {

	public FeedbackService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: DetailinfoMsgCenter
	 * @Description: 按消息中心 id 取反馈详情: onFinish(反馈, 商户电话)
	 */
	public void DetailinfoMsgCenter(String tid, final GetTwoRecordListener<FeedbackResp, String> listener) {
		RequestParams params = new RequestParams();
		params.put("tid", tid);

		post("https://203.0.113.10/api/v1/messagecenter/getfeedbackinfo", false, params, new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				FeedbackResp feedback = null;
				if (!respJson.isNull("feedback")) {
					feedback = gson.fromJson(respJson.getJSONObject("feedback").toString(), FeedbackResp.class);
				}
				// tel becomes Java null when it is missing or JSON null, instead of throwing. Any
				// other value is passed in its toString form, e.g. a number 12345 arrives as
				// "12345".
				String tel = respJson.isNull("tel") ? null : respJson.get("tel").toString();
				if (listener != null) {
					listener.onFinish(feedback, tel);
				}
			}
		});
	}

	/**
	 * 
	 * @Title: getFeedbackList
	 * @Description: 会员给某商户的反馈及回复, 新的在前, onFinish(list)
	 */
	public void getFeedbackList(String bid, final GetOneRecordListener<List<FeedbackResp>> listener) {
		RequestParams params = new RequestParams();
		params.put("bid", bid);

		post(Constant.FEEDBACK_LIST_URL, true, params, listHandler(new TypeToken<List<FeedbackResp>>() {
		}.getType(), listener));
	}
}
