/*
 * Message-center calls: the unread count, a paged message list, and marking one message read. Each
 * method posts its form fields and picks one shared handler. countUnRead gives valueHandler the
 * field name count, getList gives listHandler a TypeToken type, and setRead uses reasonHandler.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.constant.Constant;

import java.util.List;

/**
 * 
 * @ClassName: MessageCenterService
 * @Description: 消息中心
 * 
 */
public class MessageCenterService extends BaseService {

	public MessageCenterService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: countUnRead
	 * @Description: 未读消息数, onFinish(count), 没有未读时为 "0"
	 */
	public void countUnRead(final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();

		post("https://203.0.113.10/api/v1/messagecenter/countunread", false, params, valueHandler("count", listener));
	}

	/**
	 * 
	 * @Title: getList
	 * @Description: 消息中心列表, 新的在前, 从第 skip 条起最多 limit 条, onFinish(list)
	 */
	public void getList(int skip, int limit, final GetOneRecordListener<List<MessageCenterResp>> listener) {
		RequestParams params = new RequestParams();
		// skip and limit are ints sent as decimal text. For example, skip 20 with limit 10 asks
		// for items 21 to 30, the third page of ten. No range check is made, so a negative value
		// is sent as it is.
		params.put("skip", skip + "");
		params.put("limit", limit + "");

		post(Constant.MESSAGE_CENTER_URL, false, params, listHandler(new TypeToken<List<MessageCenterResp>>() {
		}.getType(), listener));
	}

	/**
	 * 
	 * @Title: setRead
	 * @Description: 把消息中心的一条消息 (tid) 标为已读, onFinish(reason)
	 */
	public void setRead(String tid, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("tid", tid);

		post(Constant.MESSAGE_CENTER_SETREADLIST, false, params, reasonHandler(listener));
	}
}
