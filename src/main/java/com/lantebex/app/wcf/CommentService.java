/*
 * Posts a member's feedback text as the single content field. The outcome goes to the listener
 * through reasonHandler, the same path the other write-only calls in these services use.
 */
package com.lantebex.app.wcf;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

/**
 * 
 * @ClassName: CommentService
 * @Description: 意见反馈 (联系我们)
 * 
 */
public class CommentService extends BaseService {

	public CommentService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: addComment
	 * @Description: 提交登录用户的意见反馈
	 */
	public void addComment(String content, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("content", content);

		post("https://203.0.113.10/api/v1/comment/add", false, params, reasonHandler(listener));
	}
}
