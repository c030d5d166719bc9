/*
 * Records whether the member joins an event. It posts the event id with is_join and reports the
 * outcome through reasonHandler.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

/**
 * 
 * @ClassName: EventService
 * @Description: 活动
 * 
 */
public class EventService extends BaseService {

	public EventService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: sendEvent
	 * @Description: 参加 (is_join "1") 或不参加 ("0") 活动 id
	 */
	public void sendEvent(String id, String is_join, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		// is_join is sent exactly as given. Callers must pass "1" or "0" themselves, because no
		// value is checked here.
		params.put("is_join", is_join);

		post("https://api.cardservice.example/v1/events/selected", true, params, reasonHandler(listener));
	}
}
