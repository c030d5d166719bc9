/*
 * Door access by QR code: one request turns a code into a door's details, the other asks for that
 * door to open. openDoor overrides isDone on ResultHandler so that result codes "0" and "2306"
 * count as done. Its onResult then passes the reason, the raw result code and the community id to
 * a multi-value listener.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.DoorInfoResp;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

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
				// A missing or JSON-null door gives onFinish(null) rather than a failure.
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

		post("https://203.0.113.10/api/v1/door/open", false, params, new ResultHandler(listener) {
			@Override
			protected boolean isDone(String result, JSONObject respJson) throws Exception {
				// Only these two codes return true. For example, "2305" or an empty string returns
				// false.
				return result.equalsIgnoreCase("0") || result.equalsIgnoreCase("2306");
			}

			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				// result is read again so the listener can tell "0" from "2306". get throws if
				// result is absent. A missing or null communityid becomes "" rather than null.
				String result = respJson.get("result").toString();
				String communityid = respJson.isNull("communityid") ? "" : respJson.get("communityid").toString();
				if (listener != null) {
					listener.onFinish(reason, result, communityid);
				}
			}
		});
	}
}
