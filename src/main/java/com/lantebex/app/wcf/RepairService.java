/*
 * Property repair calls: the list of repair subtypes, submitting a repair for a community, and the
 * member's past repairs. The two reads send no fields and go through listHandler with a TypeToken
 * type. apply posts three fields and reports through reasonHandler. The subtype passed to apply is
 * never checked here against the getSubtypes list.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.RepairHistoryResp;
import com.lantebex.app.entity.RepairSubtypeResp;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.constant.Constant;

import java.util.List;

/**
 * 
 * @ClassName: RepairService
 * @Description: 物业报修: 维修类型, 提交报修, 报修历史
 * 
 */
public class RepairService extends BaseService {

	public RepairService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: getSubtypes
	 * @Description: 维修类型, onFinish(list)
	 */
	public void getSubtypes(final GetOneRecordListener<List<RepairSubtypeResp>> listener) {
		RequestParams params = new RequestParams();

		post(Constant.REPAIR_SUBTYPE, false, params, listHandler(new TypeToken<List<RepairSubtypeResp>>() {
		}.getType(), listener));
	}

	/**
	 * 
	 * @Title: apply
	 * @Description: 提交报修: 社区 communityid, 类型 subtype, 描述 content; onFinish(reason)
	 */
	public void apply(String communityid, String subtype, String content, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		// All three fields go out as given. A null or empty community id, subtype or content is
		// not rejected before posting.
		params.put("communityid", communityid);
		params.put("subtype", subtype);
		params.put("content", content);

		post(Constant.REPAIR_APPLY, false, params, reasonHandler(listener));
	}

	/**
	 * 
	 * @Title: getHistory
	 * @Description: 会员的报修记录 (未评价的), 新的在前, onFinish(list)
	 */
	public void getHistory(final GetOneRecordListener<List<RepairHistoryResp>> listener) {
		RequestParams params = new RequestParams();

		post(Constant.REPAIR_HISTORY, false, params, listHandler(new TypeToken<List<RepairHistoryResp>>() {
		}.getType(), listener));
	}
}
