/*
 * Polls the server for per-card message counters and turns them into badge state, and reports
 * counters back to the server as read. checkMsg posts to the check endpoint. A successful reply
 * carrying a non-trivial "msgs" object is handed to afterCheckMsg, which replaces every badge held
 * by the shared BadgeHelper before the listener is told. markRead reads one card's current badge
 * and sends a single counter through checkMsgUpdate. Only after the server accepts it does
 * markRead zero that counter locally and then update or clear the card's badge.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.TokenHelper;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.telvador.umi.R;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckMsgService extends BaseService {
	public static boolean isNotMainActivityDownload = false;
	
	public CheckMsgService(Context context) {
		super(context);
	}

	public void checkMsg(final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();

		// If fetching the token throws, this empty default stays and the request goes to the bare
		// base URL.
		String token = "";
		try {
			token = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}

		String baseUrl = "https://api.cardservice.example/v1/bizmessage/checkmsg";
		String url = baseUrl + token;

		// the token part of the url is kept out of the log
		Log.i("wcf_log", baseUrl);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject respJson) {
				super.onSuccess(statusCode, headers, respJson);

				try {
					Log.i("wcf_log", respJson.toString());

					// get throws when "result" or "reason" is absent, which ends in the catch
					// below. toString lets a numeric 0 and a string "0" both match.
					String result = respJson.get("result").toString();
					String reason = respJson.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						if (!respJson.isNull("msgs")) {
							String jsonStr = respJson.get("msgs").toString();
							// The text form of "msgs" must exceed five characters, so an empty
							// object "{}" (2 characters) is sent to onFailed with the server
							// reason. getJSONObject throws if "msgs" is not an object.
							if (jsonStr.length() > 5) {
								JSONObject msgsJson = respJson.getJSONObject("msgs");
								// Badges are rebuilt before onFinish, so the listener already sees
								// the new counts.
								afterCheckMsg(msgsJson);
								if (listener != null) {
									listener.onFinish(reason);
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

			// This overload runs when the failure body parsed as JSON; the next one runs when it
			// came back as plain text.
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

	// Rebuilds the badges from the per-card message counters c1..c16
	private void afterCheckMsg(JSONObject respJObject) {
		Iterator<?> priKeys = respJObject.keys();
		BadgeHelper badgeHelper = BadgeHelper.getBadgeHelper();
		// All badges are cleared first, so a card missing from this reply loses its badge instead
		// of keeping a stale one.
		badgeHelper.clearBadge();
		while (priKeys.hasNext()) {
			String cardid = (String) priKeys.next();
			CheckMsgResp checkResp = new CheckMsgResp();
			checkResp.setCardid(cardid);
			try {
				// getString returns a nested object as its JSON text, which is parsed again here.
				JSONObject value = new JSONObject(respJObject.getString(cardid));
				checkResp.setC1(value.getInt("c1"));
				checkResp.setC2(value.getInt("c2"));
				checkResp.setC3(value.getInt("c3"));
				checkResp.setC4(value.getInt("c4"));
				checkResp.setC5(value.getInt("c5"));
				checkResp.setC6(value.getInt("c6"));
				checkResp.setC7(value.getInt("c7"));
				checkResp.setC8(value.getInt("c8"));
				checkResp.setC9(value.getInt("c9"));
				checkResp.setC10(value.getInt("c10"));
				checkResp.setC11(value.getInt("c11"));
				checkResp.setC12(value.getInt("c12"));
				checkResp.setC13(value.getInt("c13"));
				checkResp.setC14(value.getInt("c14"));
				checkResp.setC15(value.getInt("c15"));
				checkResp.setC16(value.getInt("c16"));
			} catch (JSONException e) {
				// A missing or non-integer counter stops the reads at that key. For example, with
				// c5 absent, c1..c4 are set and c5..c16 keep the defaults of CheckMsgResp. The
				// partly filled badge is still stored below.
				Log.e("CheckMsgService", "JSONException:" + e.toString());
			}

			badgeHelper.updateBadge(cardid, checkResp);
		}
	}

	/**
	 * 看过一张卡的商户资讯 (c3) 或优惠券 (coupons: c13): 把这项计数报为已读, 成功后从卡的角标中去掉.
	 */
	public void markRead(final String cardid, final boolean coupons) {
		final BadgeHelper badgeHelper = BadgeHelper.getBadgeHelper();
		// An empty card id or a card with no stored badge gives a count of 0, so no request is
		// sent.
		final CheckMsgResp badge = StringUtils.isEmpty(cardid) ? null : badgeHelper.getBadge(cardid);
		int count = badge == null ? 0 : coupons ? badge.getC13() : badge.getC3();
		if (count <= 0) {
			return;
		}
		// A fresh object carries only the card id and the one counter, so the other counters are
		// not reported.
		CheckMsgResp msgResp = new CheckMsgResp();
		msgResp.setCardid(cardid);
		if (coupons) {
			msgResp.setC13(count);
		} else {
			msgResp.setC3(count);
		}
		// The request body is msgResp's toString output wrapped in braces.
		checkMsgUpdate("{" + msgResp.toString() + "}", new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				// This is the badge captured before the request. If the request fails, nothing
				// changes, and a later call sends the same count again.
				if (coupons) {
					badge.setC13(0);
				} else {
					badge.setC3(0);
				}
				// The badge stays when other counters are still positive; otherwise it is removed
				// for this card.
				if (badge.getTotal() > 0) {
					badgeHelper.updateBadge(cardid, badge);
				} else {
					badgeHelper.clearBadge(cardid);
				}
			}

			@Override
			public void onFailed(String failString) {
			}
		});
	}

	public void checkMsgUpdate(final String msgs, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();

		params.put("msgs", msgs);

		Log.i("msgs", msgs);
		String token = "";
		try {
			token = TokenHelper.FetchKaKaToolToken(context);
		} catch (Exception e) {
		}

		String baseUrl = "https://api.cardservice.example/v1/bizmessage/checkmsgupdate";
		String url = baseUrl + token;

		// the token part of the url is kept out of the log
		Log.i("CHECK_MSG_UPDATE_URL", baseUrl);
		AsyncHttpServiceHelper.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject respJson) {
				super.onSuccess(statusCode, headers, respJson);

				try {
					Log.i("wcf_log", respJson.toString());

					String result = respJson.get("result").toString();
					String reason = respJson.get("reason").toString();

					// The server reason is passed through on both outcomes; any missing field or
					// non-JSON body goes to the catch.
					if (result.equalsIgnoreCase("0")) {
						if (listener != null) {
							listener.onFinish(reason);
						}
					} else {
						if (listener != null) {
							listener.onFailed(reason);
						}
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onFailed("JSON 解析错误");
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
}
