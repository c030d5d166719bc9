package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.DoorInfoResp;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.telvador.umi.R;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DoorControlService
 * @Description: 门禁
 * 
 */
public class DoorControlService extends BaseService {

	public DoorControlService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: getDoorInfo
	 * @Description: 二维码对应的门禁名称与地址
	 */
	public void getDoorInfo(String qrcode, final GetOneRecordListener<DoorInfoResp> listener) {
		RequestParams params = new RequestParams();
		params.put("qrcode", qrcode);

		post("https://203.0.113.10/api/v1/door/get", false, params, new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				DoorInfoResp door = null;
				if (!respJson.isNull("door")) {
					door = gson.fromJson(respJson.getJSONObject("door").toString(), DoorInfoResp.class);
				}
				if (listener != null) {
					listener.onFinish(door);
				}
			}
		});
	}

	/**
	 * 
	 * @Title: openDoor
	 * @Description: 开门. result 为 "0" (已开门) 或 "2306" 时 onFinish(reason, result, communityid), 其他 onFailed(reason)
	 */
	public void openDoor(String qrcode, final GetMultilParamsListener listener) {
		RequestParams params = new RequestParams();
		params.put("qrcode", qrcode);

		post("https://203.0.113.10/api/v1/door/open", false, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject respJson) {
				super.onSuccess(statusCode, headers, respJson);

				try {
					Log.i("wcf_log", respJson.toString());

					String result = respJson.get("result").toString();
					String reason = respJson.get("reason").toString();

					if (result.equalsIgnoreCase("0") || result.equalsIgnoreCase("2306")) {
						String communityid = respJson.isNull("communityid") ? "" : respJson.get("communityid").toString();
						if (listener != null) {
							listener.onFinish(reason, result, communityid);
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
