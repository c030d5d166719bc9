/*
 * Reads and adds likes for a coming-soon feature type, passing the server's count back as a
 * string.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

/**
 * 
 * @ClassName: AssignmentRewardService
 * @Description: 即将上线的功能点赞 (p2p, restaurant, car)
 * 
 */
public class AssignmentRewardService extends BaseService {

	public AssignmentRewardService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: getLikeCount
	 * @Description: 点赞数, onFinish(count)
	 */
	public void getLikeCount(String type, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("type", type);

		// valueHandler hands over count as text, or "" when the reply has no count or it is null.
		post("https://203.0.113.10/api/umi/comingsoon/getLikeCount", false, params, valueHandler("count", listener));
	}

	/**
	 * 
	 * @Title: getLike
	 * @Description: 点赞一次, onFinish(点赞后的总数)
	 */
	public void getLike(String type, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("type", type);

		// Same reply as getLikeCount, so the caller receives the total after its like.
		post("https://203.0.113.10/api/umi/comingsoon/like", false, params, valueHandler("count", listener));
	}
}
