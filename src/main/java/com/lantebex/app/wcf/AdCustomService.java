/*
 * Fetches notices for one owner a page at a time, converting the reply's list array into notice
 * objects.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.wcf.listener.GetOneRecordListener;

import java.util.List;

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
		// Paging values are sent as strings: skip "10" with limit "10" asks for the second page of
		// ten.
		params.put("skip", skip);
		params.put("limit", limit);

		// A non-zero result goes to onFailed with the server's reason.
		post("https://203.0.113.10/api/v1/notice/getnotice", false, params, listHandler(new TypeToken<List<AllNewBulletin>>() {
		}.getType(), listener));
	}
}
