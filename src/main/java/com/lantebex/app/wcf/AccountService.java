/*
 * Wraps the account endpoints, each building form parameters and posting through BaseService.post,
 * which appends the stored token. Replies go to one of four handlers: loginHandler saves the
 * returned user and token before onFinish, reasonHandler passes the reason text, listHandler
 * converts the list array, and accountHandler converts the user object. Failures reach onFailed
 * with the server reason, a JSON parse message or a network message.
 */
package com.lantebex.app.wcf;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.SchoolResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.telvador.umi.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * @ClassName: AccountService
 * @Description: 账号: 登录、注册、短信验证码、学校列表、密码与资料
 * 
 */
public class AccountService extends BaseService {

	public AccountService(Context context) {
		super(context);
	}

	/**
	 * 
	 * @Title: Login
	 * @Description: 手机号密码登录, 成功后保存账号与token
	 */
	public void Login(String mobile, String pwd, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("passwd", pwd);

		// Login, registration, invite-code and third-party login share loginHandler, so each
		// leaves the app logged in on success.
		post("https://203.0.113.10/api/v1/user/loginbykkt", false, params, loginHandler(listener));
	}

	/**
	 * 
	 * @Title: Reg
	 * @Description: 注册, 成功后即为登录状态
	 */
	public void Reg(String psw, String mobile, String realname, String gender, String birthday, String bid,
			final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("passwd", psw);
		params.put("realname", realname);
		params.put("gender", gender);
		params.put("birthday", birthday);
		params.put("bid", bid);

		// Registration replies in the login shape, so the new user is logged in at once.
		post("https://203.0.113.10/api/v1/user/register", false, params, loginHandler(listener));
	}

	/**
	 * 
	 * @Title: invitationCodeLogin
	 * @Description: 邀请码登录
	 */
	public void invitationCodeLogin(String code, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("invitecode", code);

		post("https://203.0.113.10/api/v1/user/login4invitecode", false, params, loginHandler(listener));
	}

	/**
	 * 
	 * @Title: colorLogin
	 * @Description: 第三方账号密码登录
	 */
	public void colorLogin(String name, String pwd, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("loginname", name);
		params.put("passwd", pwd);

		post("https://203.0.113.10/api/v1/user/login4color", false, params, loginHandler(listener));
	}

	/**
	 * 
	 * @Title: getSMSCode
	 * @Description: 发送注册短信验证码
	 */
	public void getSMSCode(String mobile, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);

		post("https://203.0.113.10/api/v1/user/getsmscheckcode", false, params, reasonHandler(listener));
	}

	/**
	 * 
	 * @Title: getSMSVerfyCode
	 * @Description: 另一种方式获取验证码
	 */
	public void getSMSVerfyCode(String mobile, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);

		// Same reply handling as getSMSCode; only the endpoint differs.
		post("https://203.0.113.10/api/v1/user/getsmsverifycode", false, params, reasonHandler(listener));
	}

	/**
	 * 
	 * @Title: getCheckSMSCheckCode
	 * @Description: 校验短信验证码
	 */
	public void getCheckSMSCheckCode(String mobile, String code, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		// Success here reports only the server's reason text; no state is stored.
		params.put("code", code);

		post("https://203.0.113.10/api/v1/user/checksmscheckcode", false, params, reasonHandler(listener));
	}

	/**
	 * 
	 * @Title: getSchoolList
	 * @Description: 学校列表
	 */
	public void getSchoolList(final GetOneRecordListener<ArrayList<SchoolResp>> listener) {
		RequestParams params = new RequestParams();

		// listHandler reads the reply's list array, so a reply without it ends in
		// json_analysis_wrong.
		post("https://203.0.113.10/api/umi/school/getlist", false, params, listHandler(new TypeToken<ArrayList<SchoolResp>>() {
		}.getType(), listener));
	}

	/**
	 * 
	 * @Title: changePassword
	 * @Description: 修改密码
	 */
	public void changePassword(String oldpsw, String newpsw, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("oldpasswd", oldpsw);
		params.put("newpasswd", newpsw);

		// No user id is sent; the server can only tell the user from the token that post appends.
		post("https://203.0.113.10/api/v1/user/changepasswd", false, params, reasonHandler(listener));
	}

	/**
	 * 
	 * @Title: getForgetPswCode
	 * @Description: 找回密码: 发送短信验证码
	 */
	public void getForgetPswCode(String mobile, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);

		post("https://203.0.113.10/api/v1/user/getcode4findpassword", false, params, reasonHandler(listener));
	}

	/**
	 * 
	 * @Title: resetPassword
	 * @Description: 找回密码: 凭验证码设新密码
	 */
	public void resetPassword(String mobile, String code, String psw, final PostRecordResponseListener listener) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("passwd", psw);

		// The code from getForgetPswCode is sent with the new password; success only passes on the
		// reason.
		post("https://203.0.113.10/api/v1/user/resetpassword", false, params, reasonHandler(listener));
	}

	/**
	 * 
	 * @Title: updateUserInfo
	 * @Description: 更新用户资料, 回更新后的账号
	 */
	public void updateUserInfo(String realname, String gender, String birthday, final GetOneRecordListener<Account> listener) {
		RequestParams params = new RequestParams();
		params.put("realname", realname);
		params.put("gender", gender);
		params.put("birthday", birthday);

		post("https://203.0.113.10/api/v1/user/update", false, params, accountHandler(listener));
	}

	/**
	 * 
	 * @Title: updateAvatar
	 * @Description: 上传头像, 回更新后的账号
	 */
	public void updateAvatar(File avatar, final GetOneRecordListener<Account> listener) {
		RequestParams params = new RequestParams();
		try {
			// put throws FileNotFoundException when the file is missing; the listener then gets
			// the exception message and no request is sent.
			params.put("avatar", avatar);
		} catch (FileNotFoundException e) {
			if (listener != null) {
				listener.onFailed(e.getMessage());
			}
			return;
		}

		// kakaTool true takes the FetchKaKaToolToken path, which yields the same stored token as
		// FetchToken.
		post("https://api.cardservice.example/v1/user/updateavatar", true, params, accountHandler(listener));
	}

	// 资料类请求: result 为 0 时 onFinish(user 账号), 否则 onFailed(reason)
	private JsonHttpResponseHandler accountHandler(final GetOneRecordListener<Account> listener) {
		// Unlike loginHandler, this builds on ResultHandler, so non-zero results and network
		// errors follow the shared BaseService handling.
		return new ResultHandler(listener) {
			@Override
			protected void onResult(JSONObject respJson, String reason) throws Exception {
				// A missing or null user object throws here and becomes json_analysis_wrong; the
				// returned account is passed on but not saved locally.
				Account account = gson.fromJson(respJson.getJSONObject("user").toString(), Account.class);
				if (listener != null) {
					listener.onFinish(account);
				}
			}
		};
	}

	// 登录类请求: 成功时保存账号(user)与token, 之后才 onFinish
	private JsonHttpResponseHandler loginHandler(final PostRecordResponseListener listener) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject respJson) {
				super.onSuccess(statusCode, headers, respJson);

				try {
					// the token in the answer is kept out of the log
					Log.i("wcf_log", respJson.optString("result") + " " + respJson.optString("reason"));

					// get throws when result or reason is missing, which lands in the catch below.
					String result = respJson.get("result").toString();
					String reason = respJson.get("reason").toString();

					if (result.equalsIgnoreCase("0")) {
						// Token and user are both parsed before anything is saved, so a reply
						// lacking either stores nothing and reports json_analysis_wrong.
						String token = respJson.getString("token");
						Account account = gson.fromJson(respJson.getJSONObject("user").toString(), Account.class);
						// The account is saved before the token; IsLogin needs both, and callers
						// read the account through GetAccount since onFinish only gets the reason.
						SharePreferenceHelper.saveAccount(context, account);
						SharePreferenceHelper.updateToken(token, context);
						if (listener != null) {
							listener.onFinish(reason);
						}
					} else {
						if (listener != null) {
							listener.onFailed(reason);
						}
					}
				} catch (Exception e) {
					// Exceptions thrown by the listener's own onFinish are caught here as well, so
					// that listener can then also get onFailed.
					if (listener != null) {
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					}
				}
			}

			// Both failure overloads drop the status code and throwable; they differ only in which
			// message string the listener gets.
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
		};
	}
}
