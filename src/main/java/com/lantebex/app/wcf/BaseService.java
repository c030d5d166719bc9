package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.FailedListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.telvador.umi.R;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: BaseService
 * @Description: 服务基类, 持有 context 与 gson
 * 
 */
public class BaseService {
	protected Context context;
	protected Gson gson;

	public BaseService(Context context) {
		this.context = context;
		this.gson = new Gson();
	}

	/**
	 * 地址后加 token 发出 POST. kakaTool 为 true 时用卡券平台的 token (FetchKaKaToolToken), 否则用 FetchToken
	 */
	protected void post(String baseUrl, boolean kakaTool, RequestParams params, JsonHttpResponseHandler handler) {
		String token = "";
		try {
			token = kakaTool ? TokenHelper.FetchKaKaToolToken(context) : TokenHelper.FetchToken(context, true);
		} catch (Exception e) {
		}
		String url = baseUrl + token;
		// the token part of the url is kept out of the log
		Log.i("wcf_log", baseUrl);

		AsyncHttpServiceHelper.post(url, params, handler);
	}

	/**
	 * 只回结果文字的请求: result 为 0 时 onFinish(reason), 否则 onFailed(reason)
	 */
	protected JsonHttpResponseHandler reasonHandler(final PostRecordResponseListener listener) {
		return valueHandler("reason", listener);
	}

	/**
	 * 回一个值的请求: result 为 0 时 onFinish(key 的值, 没有时为 ""), 否则 onFailed(reason)
	 */
	protected JsonHttpResponseHandler valueHandler(final String key, final PostRecordResponseListener listener) {
		return new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				String value = respJson.isNull(key) ? "" : respJson.get(key).toString();
				if (listener != null) {
					listener.onFinish(value);
				}
			}
		};
	}

	/**
	 * list 为实体数组的回答: result 为 0 时 onFinish(list 按 listType 转成的列表), 否则 onFailed(reason)
	 */
	protected <T> JsonHttpResponseHandler listHandler(final Type listType, final GetOneRecordListener<T> listener) {
		return new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				T list = gson.fromJson(respJson.getJSONArray("list").toString(), listType);
				if (listener != null) {
					listener.onFinish(list);
				}
			}
		};
	}

	/**
	 * 回答的共同处理: result 为 0 (isDone) 时交给 onResult, 否则 onFailed(reason); onResult 抛出的异常与解析错误回
	 * json_analysis_wrong, 超时回 network_connections_timeout, 其他网络错误回 network_connections_wrong
	 */
	protected abstract class ResultHandler extends JsonHttpResponseHandler {
		private final FailedListener listener;

		protected ResultHandler(FailedListener listener) {
			this.listener = listener;
		}

		/** result 为 0 (或 isDone 认可的回答) 时的处理 */
		protected abstract void onResult(JSONObject respJson, String reason) throws Exception;

		/** 哪些回答算成功, 默认只有 result 为 0 */
		protected boolean isDone(String result, JSONObject respJson) throws Exception {
			return result.equalsIgnoreCase("0");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject respJson) {
			super.onSuccess(statusCode, headers, respJson);

			try {
				Log.i("wcf_log", respJson.toString());

				String result = respJson.get("result").toString();
				String reason = respJson.get("reason").toString();

				if (isDone(result, respJson)) {
					onResult(respJson, reason);
				} else {
					failed(reason);
				}
			} catch (Exception e) {
				failed(context.getResources().getString(R.string.json_analysis_wrong));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			failed(context.getResources().getString(R.string.network_connections_timeout));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			failed(context.getResources().getString(R.string.network_connections_wrong));
		}

		private void failed(String message) {
			if (listener != null) {
				listener.onFailed(message);
			}
		}
	}

	/**
	 * 缺少或为 null 的字段补上默认值 (界面会对这些字段 equals、打日志或转数字)
	 */
	protected static void putDefault(JSONObject json, String key, String value) throws JSONException {
		if (json != null && json.isNull(key)) {
			json.put(key, value);
		}
	}
}
