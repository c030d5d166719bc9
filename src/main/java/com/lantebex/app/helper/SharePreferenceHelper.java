/*
 * Persists the signed-in account, the login token, remembered login details, a current community
 * per account and plain values in one private preferences file. Objects are turned into JSON
 * strings by one shared Gson instance and pass through putJson and getJson down to setStringValue
 * and getStringValue, so saving null removes a key and an absent key reads back as null. Logged-in
 * state is derived from the stored account and token together, and TokenHelper reads the token to
 * sign requests.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.RememberEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储: 账号, 登录token, 记住的登录信息, 各账号当前社区及普通键值.
 * 实体以Gson JSON保存. 字符串列表与当前社区的键带前缀, 不与同名(cid)的int键冲突.
 */
public class SharePreferenceHelper {

	private static final String PREFS_NAME = "umi_prefs";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_REMEMBER = "remember";
	private static final String PREFIX_COMMUNITY = "current_community_";
	private static final String PREFIX_LIST = "string_list_";

	private static final Gson gson = new Gson();

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** value为null时清除 */
	private static void putJson(Context context, String key, Object value) {
		setStringValue(context, key, value == null ? null : gson.toJson(value));
	}

	/** 没有保存过时为null (Gson对null返回null) */
	private static <T> T getJson(Context context, String key, Type type) {
		// A stored string that is not valid JSON for the type makes Gson throw, and nothing here
		// catches it.
		return gson.fromJson(getStringValue(context, key), type);
	}

	/** 已保存账号且有token即为登录状态 */
	public static boolean IsLogin(Context context) {
		// For example, after saveAccount with an account but updateToken(null), this is false.
		return GetAccount(context) != null && !StringUtils.isEmpty(getToken(context));
	}

	public static Account GetAccount(Context context) {
		return getJson(context, KEY_ACCOUNT, Account.class);
	}

	/** account为null时清除 */
	public static void saveAccount(Context context, Account account) {
		putJson(context, KEY_ACCOUNT, account);
	}

	/** token为null时清除 */
	public static void updateToken(String token, Context context) {
		setStringValue(context, KEY_TOKEN, token);
	}

	/**
	 * Package-private so that TokenHelper in this package can append the token to request URLs.
	 */
	static String getToken(Context context) {
		return getStringValue(context, KEY_TOKEN);
	}

	public static RememberEntity GetRememberEntity(Context context) {
		return getJson(context, KEY_REMEMBER, RememberEntity.class);
	}

	public static void saveRememberEntiy(Context context, RememberEntity entity) {
		putJson(context, KEY_REMEMBER, entity);
	}

	/** 账号(cid)的当前社区, 没有时为null */
	public static CommunityAllResp getCurrentCommunityResp(Context context, String cid) {
		// The key carries the account id, so cid "12" reads "current_community_12" and each
		// account keeps its own community.
		return getJson(context, PREFIX_COMMUNITY + cid, CommunityAllResp.class);
	}

	public static void saveCurrentCommunityResp(Context context, String cid, CommunityAllResp resp) {
		putJson(context, PREFIX_COMMUNITY + cid, resp);
	}

	public static String getStringValue(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	/** value为null时清除(SharedPreferences的putString(key, null)即remove) */
	public static void setStringValue(Context context, String key, String value) {
		// commit() writes synchronously on the calling thread.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static int getIntValue(Context context, String key) {
		// Returns 0 both when the key is absent and when 0 was stored.
		return getPrefs(context).getInt(key, 0);
	}

	public static void setIntValue(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static long getLongValue(Context context, String key) {
		return getPrefs(context).getLong(key, 0);
	}

	public static void setLongValue(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}

	/** 可修改的列表, 没有保存过时为null */
	public static List<String> getStringList(Context context, String key) {
		// The ArrayList type token makes Gson build an ArrayList, which callers can add to.
		return getJson(context, PREFIX_LIST + key, new TypeToken<ArrayList<String>>() {
		}.getType());
	}

	public static void saveStringList(Context context, List<String> list, String key) {
		putJson(context, PREFIX_LIST + key, list);
	}
}
