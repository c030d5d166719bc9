/*
 * Fetches two lists over the network: delivery notices paged by a "lasttime" cursor, and nearby
 * delivery points paged by location, radius, skip and limit. Both post form parameters with the
 * FetchToken(context, true) token appended to the URL. Both read the reply's "list" array, convert
 * it with the inherited gson into typed objects, and pass them to GetListListener.onFinish. Only
 * the notice list passes a cursor as onFinish's second argument; the nearby list passes an empty
 * string there. A non-zero result or an absent list goes to onFailed with the server reason.
 * Missing fields or parse errors give the json_analysis_wrong text instead.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.DeliveryResp;
import com.lantebex.app.entity.NearbyExpressDeliveryResp;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.GetListListener;
import com.telvador.umi.R;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ExpressDeliveryService
 * @Description: 快递
 * 
 */
public class ExpressDeliveryService extends BaseService {

	public ExpressDeliveryService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: getDeliveryList
	 * @Description: 获取delivery列表
	 */
	public void getDeliveryList(String lasttime, String limit, final GetListListener<DeliveryResp> listener) {
		RequestParams params = new RequestParams();
		params.put("lasttime", lasttime);
		params.put("limit", limit);

		String token = "";
		try {
			// If fetching the token throws, the request is sent to the base URL without it.
			token = TokenHelper.FetchToken(context, true);
		} catch (Exception e) {
		}

		String baseUrl = "https://203.0.113.10/api/umi/delivery/noticelist";
		String url = baseUrl + token;
		// the token part of the url is kept out of the log
		Log.i("DELIVERY_LIST_URL", baseUrl);
		
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject respJson) {
				super.onSuccess(statusCode, headers, respJson);

				try {
					Log.i("DELIVERY_LIST_URL", respJson.toString());
					final String result = respJson.get("result").toString();
					final String reason = respJson.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// isNull is true both for an absent key and for an explicit JSON null.
						if (!respJson.isNull("list")) {
							JSONArray jsonArray = respJson.getJSONArray("list");
							// "lasttime" is read with get, so a reply that has a list but no
							// "lasttime" throws and ends in the catch. The value goes to onFinish
							// as its second argument.
							String last_datetime = respJson.get("lasttime").toString();
							// The anonymous TypeToken subclass keeps the List<DeliveryResp>
							// element type at runtime, which gson needs to build typed elements.
							Type listType = new TypeToken<List<DeliveryResp>>() {
							}.getType();
							List<DeliveryResp> list = gson.fromJson(jsonArray.toString(), listType);

							// An empty "list" array parses to an empty list and still reaches
							// onFinish.
							if (list != null) {
								if (listener != null) {
									listener.onFinish(list, last_datetime, "");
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
	 * @Title: getNearbyDeliveryList
	 * @Description: 获取附近快递点列表
	 */
	public void getNearbyDeliveryList(double longitude, double latitude, String radius, int skip, String limit, final GetListListener<NearbyExpressDeliveryResp> listener) {
		RequestParams params = new RequestParams();
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("radius", radius);
		// skip is the paging offset, so no cursor comes back and onFinish receives empty strings
		// below.
		params.put("skip", skip);
		params.put("limit", limit);

		String token = "";
		try {
			token = TokenHelper.FetchToken(context, true);
		} catch (Exception e) {
		}

		String baseUrl = "https://203.0.113.10/api/umi/delivery/aroundshoplist";
		String url = baseUrl + token;
		// the token part of the url is kept out of the log
		Log.i("DELIVERY_NEARBY_LIST_URL", baseUrl);

		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject respJson) {
				super.onSuccess(statusCode, headers, respJson);

				try {
					Log.i("DELIVERY_NEARBY_LIST_URL", respJson.toString());
					final String result = respJson.get("result").toString();
					final String reason = respJson.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						if (!respJson.isNull("list")) {
							JSONArray jsonArray = respJson.getJSONArray("list");
							Type listType = new TypeToken<List<NearbyExpressDeliveryResp>>() {
							}.getType();
							List<NearbyExpressDeliveryResp> list = gson.fromJson(jsonArray.toString(), listType);

							if (list != null) {
								if (listener != null) {
									// The empty second argument marks that this list pages by
									// skip, not by a returned lasttime.
									listener.onFinish(list, "", "");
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

			// A failure body parsed as JSON is reported as a timeout; a plain-text one gets the
			// connection-error text.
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
