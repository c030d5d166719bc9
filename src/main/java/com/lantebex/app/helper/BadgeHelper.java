/*
 * Process-wide singleton mapping card ids to their unread counters, created lazily on the first
 * getBadgeHelper call.
 */
package com.lantebex.app.helper;

import com.lantebex.app.entity.CheckMsgResp;

import java.util.HashMap;
import java.util.Map;

/**
 * 各会员卡(cardid)的未读消息计数, 由CheckMsgService填充.
 */
public class BadgeHelper {

	private static BadgeHelper instance;
	private final Map<String, CheckMsgResp> badgeMap = new HashMap<String, CheckMsgResp>();

	private BadgeHelper() {
	}

	public static synchronized BadgeHelper getBadgeHelper() {
		if (instance == null) {
			instance = new BadgeHelper();
		}
		return instance;
	}

	public CheckMsgResp getBadge(String cardid) {
		return badgeMap.get(cardid);
	}

	public void updateBadge(String cardid, CheckMsgResp resp) {
		// Replaces any earlier entry for the same card id.
		badgeMap.put(cardid, resp);
	}

	public void clearBadge(String cardid) {
		badgeMap.remove(cardid);
	}

	public void clearBadge() {
		badgeMap.clear();
	}

	public Map<String, CheckMsgResp> getBadgeMap() {
		// Returns the live map, not a copy; changes made through it affect every caller.
		return badgeMap;
	}
}
