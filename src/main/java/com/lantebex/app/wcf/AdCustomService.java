package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.telvador.umi.R;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * @ClassName: AdCustomService
 * @Description: 公告
 * 
 */
public class AdCustomService extends BaseService {

	public AdCustomService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: getNoticeList
	 * @Description: 社区/商户 ownerid 的公告, 从第 skip 条起最多 limit 条
	 */
	public void getNoticeList(String ownerid, String skip, String limit, final GetOneRecordListener<List<AllNewBulletin>> listener) {
		RequestParams params = new RequestParams();
		params.put("ownerid", ownerid);
		params.put("skip", skip);
		params.put("limit", limit);

		post("http://203.0.113.10/api/v1/notice/getnotice", false, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject respJson) {
				super.onSuccess(statusCode, headers, respJson);

				try {
					Log.i("wcf_log", respJson.toString());

					String result = respJson.get("result").toString();
					String reason = respJson.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						Type listType = new TypeToken<List<AllNewBulletin>>() {
						}.getType();
						List<AllNewBulletin> list = gson.fromJson(respJson.getJSONArray("list").toString(), listType);
						if (listener != null) {
							listener.onFinish(list);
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
