/*
 * Fetches one appointment by message center id and hands the listener the parsed booking and the
 * merchant phone.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.BookListResp;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;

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

		post("https://203.0.113.10/api/v1/messagecenter/getappointmentinfo", false, params, new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				BookListResp book = null;
				// A missing or null book reaches the listener as null rather than failing.
				if (!respJson.isNull("book")) {
					JSONObject bookJson = respJson.getJSONObject("book");
					// status defaults to "" so callers can compare it without a null check.
					putDefault(bookJson, "status", "");
					book = gson.fromJson(bookJson.toString(), BookListResp.class);
				}
				// Unlike valueHandler, an absent tel arrives as null, not "".
				String tel = respJson.isNull("tel") ? null : respJson.get("tel").toString();
				if (listener != null) {
					listener.onFinish(book, tel);
				}
			}
		});
	}
}
