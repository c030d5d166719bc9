/*
 * Checks the display rules of four list adapters. Each test builds an adapter from Gson-parsed
 * JSON, asks it for a row view and reads the row's texts and visibilities by view id. The helpers
 * share one pattern: list turns a JSON array into a list, row gets a fresh row for one position,
 * and text and visibility read one child of that row. Time fields are given as Unix seconds, so
 * seconds converts a Calendar the same way the JSON expects.
 */
package com.lantebex.app.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.FeedbackResp;
import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.entity.OrderListResp;
import com.telvador.umi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The display rules that the adapters hold, through the adapters themselves. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Gson reads the single-quoted JSON the tests use; the ArrayList copy gives the adapter a
	 * resizable list rather than the fixed-size view that Arrays.asList returns.
	 */
	private <T> List<T> list(String json, Class<T[]> type) {
		return new ArrayList<T>(Arrays.asList(new Gson().fromJson(json, type)));
	}

	/**
	 * Passing null as convertView makes the adapter build the row from scratch for that position,
	 * so no state from an earlier row can carry over into an assertion.
	 */
	private View row(BaseAdapter adapter, int position) {
		return adapter.getView(position, null, new FrameLayout(context));
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int visibility(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	/**
	 * Integer division drops the milliseconds, e.g. 1700000000123 ms gives "1700000000".
	 */
	private static String seconds(Calendar cal) {
		return String.valueOf(cal.getTimeInMillis() / 1000);
	}

	/**
	 * Discounts arrive as percent strings and show on a ten scale: 85 gives 8.5, and 80 gives 8
	 * with no trailing .0; isfav 1 shows the favourite tag and isfav 0 hides it.
	 */
	@Test
	public void homeCardDiscountShowsOnATenScale() {
		HomeCardListAdapter adapter = new HomeCardListAdapter(context, list("["
				+ "{'discounts':'85','isfav':'1','amounts':'12','bizcard':{'cardname':'A'}},"
				+ "{'discounts':'80','isfav':'0','bizcard':{'cardname':'B'}},"
				+ "{'discounts':'100','bizcard':{'cardname':'C'}},"
				+ "{'discounts':'','bizcard':{'cardname':'D'}}]", CardStoreResp[].class));
		assertEquals("8.5", text(row(adapter, 0), R.id.tv_discount));
		assertEquals("12", text(row(adapter, 0), R.id.tv_amount));
		assertEquals(View.VISIBLE, visibility(row(adapter, 0), R.id.img_fav_tag));
		assertEquals("8", text(row(adapter, 1), R.id.tv_discount));
		assertEquals(View.GONE, visibility(row(adapter, 1), R.id.img_fav_tag));
		// A discount of 100 and an empty discount are both expected to show 0.
		assertEquals("0", text(row(adapter, 2), R.id.tv_discount));
		assertEquals("0", text(row(adapter, 3), R.id.tv_discount));
	}

	@Test
	public void homeCardNullCardModeShowsTheIntroInPlaceOfTheAmount() {
		HomeCardListAdapter adapter = new HomeCardListAdapter(context, list(
				"[{'discounts':'85','amounts':'12','intro':'新店开张','bizcard':{'cardname':'A'}}]", CardStoreResp[].class));
		// Null-card mode puts the intro text where the amount would be and hides the discount
		// block and the currency tag, while the title still comes from bizcard.cardname.
		adapter.setIsnullCard(true);
		View row = row(adapter, 0);
		assertEquals("新店开张", text(row, R.id.tv_amount));
		assertEquals(View.GONE, visibility(row, R.id.rl_discount));
		assertEquals(View.GONE, visibility(row, R.id.tv_rmb_tag));
		assertEquals("A", text(row, R.id.tv_title));
	}

	@Test
	public void messageDateShowsYearTimeOrDay() {
		Calendar now = Calendar.getInstance();
		Calendar lastYear = (Calendar) now.clone();
		lastYear.add(Calendar.YEAR, -1);
		Calendar otherDay = (Calendar) now.clone();
		// Day 1 of this year, or day 2 when today is day 1, so this message is always in the
		// current year but never today.
		otherDay.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1);
		String json = "[{'creationtime':'" + seconds(lastYear) + "','isread':'0'},"
				+ "{'creationtime':'" + seconds(now) + "','isread':'1'},"
				+ "{'creationtime':'" + seconds(otherDay) + "'}]";
		MessageCenteradapter adapter = new MessageCenteradapter(context, list(json, MessageCenterResp[].class));
		// Expected formats: another year shows the year alone, today shows HH:mm, and another day
		// this year shows MM-dd, with the month taken from Calendar's zero-based MONTH plus one.
		assertEquals(String.valueOf(lastYear.get(Calendar.YEAR)), text(row(adapter, 0), R.id.txt_date));
		assertEquals(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
				text(row(adapter, 1), R.id.txt_date));
		assertEquals(String.format("%02d-%02d", otherDay.get(Calendar.MONTH) + 1, otherDay.get(Calendar.DATE)),
				text(row(adapter, 2), R.id.txt_date));
		// isread 0 expects the unread dot visible; isread 1 expects INVISIBLE, which keeps the
		// dot's space, rather than GONE.
		assertEquals(View.VISIBLE, visibility(row(adapter, 0), R.id.img_unread));
		assertEquals(View.INVISIBLE, visibility(row(adapter, 1), R.id.img_unread));
	}

	@Test
	public void feedbackShowsAMonthHeaderAndSeparatorsWithinAMonth() {
		Calendar march = Calendar.getInstance();
		// Fixed dates: 20 and 5 March fall in the same month and February comes after them, so the
		// list runs in descending date order.
		march.set(2025, Calendar.MARCH, 20, 10, 0);
		Calendar march2 = (Calendar) march.clone();
		march2.set(Calendar.DATE, 5);
		Calendar feb = (Calendar) march.clone();
		feb.set(Calendar.MONTH, Calendar.FEBRUARY);
		FeedbackAdapter adapter = new FeedbackAdapter(context, list("["
				+ "{'content':'a','replycontent':'ok','creationtime':'" + seconds(march) + "'},"
				+ "{'content':'b','creationtime':'" + seconds(march2) + "'},"
				+ "{'content':'c','replycontent':'','creationtime':'" + seconds(feb) + "'}]", FeedbackResp[].class));
		View first = row(adapter, 0), second = row(adapter, 1), third = row(adapter, 2);
		// The first row of a month shows the month header and the separator, a later row in the
		// same month shows neither, and the first row of a new month shows the header but no
		// separator.
		assertEquals(View.VISIBLE, visibility(first, R.id.feedtime));
		assertEquals(View.VISIBLE, visibility(first, R.id.tv_separaor));
		assertEquals(View.GONE, visibility(second, R.id.feedtime));
		assertEquals(View.GONE, visibility(second, R.id.tv_separaor));
		assertEquals(View.VISIBLE, visibility(third, R.id.feedtime));
		assertEquals(View.GONE, visibility(third, R.id.tv_separaor));
		// The second row's header is hidden but still holds the same month text as the first
		// row's.
		assertEquals(text(first, R.id.feedtime), text(second, R.id.feedtime));
		// A non-empty replycontent expects the replied label; an empty one, as in the third row,
		// expects the literal pending label.
		assertEquals(context.getString(R.string.feedback_activity_already_reply), text(first, R.id.lbl_status));
		assertEquals("待回复", text(third, R.id.lbl_status));
	}

	@Test
	public void orderStatusCodesNameTheirStatus() {
		OrderListAdapter adapter = new OrderListAdapter(context, list("["
				+ "{'orderno':'7','creationtime':'1700000000','status':-3},{'creationtime':'1700000000','status':0},"
				+ "{'creationtime':'1700000000','status':2},{'creationtime':'1700000000','status':5}]", OrderListResp[].class));
		// The order number is shown with a NO. prefix, and status codes -3, 0 and 2 map to the
		// out-of-date, unprocessed and complete strings.
		assertEquals("NO.7", text(row(adapter, 0), R.id.tv_orderno));
		assertEquals(context.getString(R.string.order_detail_status_out_date_status), text(row(adapter, 0), R.id.tv_status));
		assertEquals(context.getString(R.string.order_detail_status_unprocessed_status), text(row(adapter, 1), R.id.tv_status));
		assertEquals(context.getString(R.string.order_detail_status_complete_status), text(row(adapter, 2), R.id.tv_status));
		// A status code with no mapping, such as 5, expects an empty status text.
		assertEquals("", text(row(adapter, 3), R.id.tv_status));
	}
}
