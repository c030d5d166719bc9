/*
 * Manages the push-token record for the logged-in member: it registers the token, removes it at
 * logout, and checks whether it is already registered. Each method first reads login state, the
 * account's cid and the stored "mDeviceID" value from shared preferences. If a prerequisite is
 * missing, it returns without ever calling the listener. Otherwise it posts form parameters and
 * maps the reply's "result" and "reason" onto the listener. Register and check use
 * FetchKaKaToolToken against one host, while unregister uses FetchToken(context, true) against
 * another. All three bail out when IsLogin is false, so unregistering has to happen before the
 * login state is cleared.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.Account;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.telvador.umi.R;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * @ClassName: DeviceService
 * @Description: 设备推送管理
 * 
 */
public class DeviceService extends BaseService {

	public DeviceService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: registerDeviceToken
	 * @Description: 注册设备TOKEN 需在app登录后调用
	 */
	public void registerDeviceToken(final PostRecordResponseListener listener) {
		// Every early return in this method leaves the listener uncalled, so callers cannot tell a
		// skip from a pending request.
		if (!SharePreferenceHelper.IsLogin(context)) {
			return;
		}
		Log.i("device", "registerDeviceToken");
		Account account = SharePreferenceHelper.GetAccount(context);
		if (account == null) {
			return;
		}

		String cid = account.getCid();
		String deviceToken = SharePreferenceHelper.getStringValue(context, "mDeviceID");
		Log.i("device", "cid:" + cid + ",IMEI:" + deviceToken);

		if (cid == null || deviceToken == null) {
			return;
		}

		// Beyond the null check, empty strings are rejected here as well. unregisterDeviceToken
		// and checkDevice test only for null, so an empty value still reaches the server there.
		if (StringUtils.isEmpty(cid) || StringUtils.isEmpty(deviceToken)) {
			return;
		}

		RequestParams params = new RequestParams();
		params.put("MemberIDType", "cid");
		params.put("objid", cid);
		params.put("pushtoken", deviceToken);
		// This uses the same MemberIDType/objid/pushtoken/type set as checkDevice, so both
		// endpoints identify the device the same way.
		params.put("type", "5");

		String token = "";
		try {
			// A failure to fetch the token is swallowed, and the URL is then the base URL alone.
			token = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}
		String baseUrl = "https://api.cardservice.example/v1/pushtoken/regtoken";
		String url = baseUrl + token;
		// the token part of the url is kept out of the log
		Log.i("device", baseUrl);

		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject respJson) {
				super.onSuccess(statusCode, headers, respJson);

				try {

					Log.i("wcf_log", respJson.toString());

					String result = respJson.get("result").toString();
					String reason = respJson.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						if (listener != null) {
							// onFinish receives fixed text instead of the server reason.
							listener.onFinish("注册设备成功");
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

	/**
	 * 
	 * @Title: unregisterDeviceToken
	 * @Description: 登出的时候，销毁设备TOKEN
	 */
	public void unregisterDeviceToken(final PostRecordResponseListener listener) {
		// Because this returns when the user is not logged in, it must be called while the login
		// state is still present.
		if (!SharePreferenceHelper.IsLogin(context)) {
			return;
		}

		Account account = SharePreferenceHelper.GetAccount(context);
		if (account == null) {
			return;
		}

		String cid = account.getCid();
		String deviceToken = SharePreferenceHelper.getStringValue(context, "mDeviceID");
		Log.i("device", cid + "IMEI:" + deviceToken);

		if (cid == null || deviceToken == null) {
			return;
		}

		// Only the member id is posted here, although the device id must still be non-null to get
		// this far.
		RequestParams params = new RequestParams();
		params.put("MemberIDType", "cid");
		params.put("objid", cid);

		String token = "";
		try {
			// This uses a different token source from the register and check calls, matching the
			// different host below.
			token = TokenHelper.FetchToken(context, true);
		} catch (Exception e) {

		}
		String baseUrl = "https://203.0.113.10/api/v1/user/logout";
		String url = baseUrl + token;
		// the token part of the url is kept out of the log
		Log.i("wcf_log", baseUrl);

		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject respJson) {
				super.onSuccess(statusCode, headers, respJson);

				try {
					Log.i("wcf_log", respJson.toString());

					String result = respJson.get("result").toString();
					String reason = respJson.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						if (listener != null) {
							listener.onFinish("撤销设备成功");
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

	/**
	 * 
	 * @Title: checkDevice
	 * @Description: 判断设备是否已经登录
	 */
	public void checkDevice(final PostRecordResponseListener listener) {
		if (!SharePreferenceHelper.IsLogin(context)) {
			return;
		}
		Account account = SharePreferenceHelper.GetAccount(context);
		if (account == null) {
			return;
		}

		String cid = account.getCid();
		String deviceToken = SharePreferenceHelper.getStringValue(context, "mDeviceID");
		// The same null-only guard as unregisterDeviceToken follows.
		Log.i("device", cid + " IMEI:" + deviceToken);

		if (cid == null || deviceToken == null) {
			return;
		}

		RequestParams params = new RequestParams();

		params.put("MemberIDType", "cid");
		params.put("objid", cid);
		params.put("pushtoken", deviceToken);
		params.put("type", "5");

		String token = "";
		try {
			token = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {

		}

		String baseUrl = "https://api.cardservice.example/v1/pushtoken/checktoken";
		String url = baseUrl + token;
		// the token part of the url is kept out of the log
		Log.i("wcf_log", baseUrl);

		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject respJson) {
				super.onSuccess(statusCode, headers, respJson);
				Log.i("wcf_log", respJson.toString());

				try {
					String result = respJson.get("result").toString();
					String reason = respJson.get("reason").toString();

					// A result of "0" only means the query succeeded; the "r" field decides the
					// outcome. Only "r" equal to "1" (case-insensitive) reaches onFinish. Any
					// other value, such as "0", goes to onFailed with the server reason. A missing
					// "r" throws and ends in the catch.
					if (result.equalsIgnoreCase("0")) {
						String hasRegister = respJson.getString("r");
						if (hasRegister != null) {
							if (hasRegister.equalsIgnoreCase("1")) {
								if (listener != null) {
									listener.onFinish("设备重复登陆");
								}
							} else {
								if (listener != null) {
									listener.onFailed(reason);
								}
							}
						} else {
							if (listener != null) {
								listener.onFailed(reason);
							}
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

			// A failure body that parses as JSON is reported as a timeout, whatever the status
			// code.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (listener != null) {
					listener.onFailed(context.getResources().getString(R.string.network_connections_timeout));
				}
			}

			// A plain-text failure body is reported with the general connection-error text.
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
