package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.BookListResp;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;
import com.telvador.umi.R;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * @ClassName: BookService
 * @Description: 预约
 * 
 */
public class BookService extends BaseService {

	public BookService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: DetailinfoMsgCenter
	 * @Description: 按消息中心 id 取预约详情: onFinish(预约, 商户电话)
	 */
	public void DetailinfoMsgCenter(String tid, final GetTwoRecordListener<BookListResp, String> listener) {
		RequestParams params = new RequestParams();
		params.put("tid", tid);

		post("https://203.0.113.10/api/v1/messagecenter/getappointmentinfo", false, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject respJson) {
				super.onSuccess(statusCode, headers, respJson);

				try {
					Log.i("wcf_log", respJson.toString());

					String result = respJson.get("result").toString();
					String reason = respJson.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						BookListResp book = null;
						if (!respJson.isNull("book")) {
							JSONObject bookJson = respJson.getJSONObject("book");
							putDefault(bookJson, "status", "");
							book = gson.fromJson(bookJson.toString(), BookListResp.class);
						}
						String tel = respJson.isNull("tel") ? null : respJson.get("tel").toString();
						if (listener != null) {
							listener.onFinish(book, tel);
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
