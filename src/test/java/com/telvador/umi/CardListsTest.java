/*
 * Opens CardNewDetailsActivity for held card 90002 against a local backend and checks the four
 * lists on its details page: shop messages, points, orders and feedback. setUp waits until the
 * messages list has rows, and tab clicks a tab button and waits until the list's adapter is of the
 * expected class. The ListView carries header views, so rows are read from the adapter wrapped
 * inside HeaderViewListAdapter, and clicks add the header count to the row index.
 */
package com.telvador.umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.FeedbackAdapter;
import com.lantebex.app.adapter.OrderListAdapter;
import com.lantebex.app.adapter.PointConsumeRecordAdapter;
import com.lantebex.app.entity.FeedbackResp;
import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A held card's lists (second page of CardNewDetailsActivity): shop messages, points, orders, feedback. */
@RunWith(RobolectricTestRunner.class)
public class CardListsTest {

	private BackendServer server;
	private CardNewDetailsActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		TestBackend.login(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardNewDetailsActivity.class).putExtra("cardid", "90002");
		activity = Robolectric.buildActivity(CardNewDetailsActivity.class, intent).setup().get();
		// the messages tab is the first one shown
		TestBackend.await(() -> activity.findViewById(R.id.lv_details) != null && rows() > 0);
	}

	@After
	public void tearDown() {
		TestBackend.stop(server);
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.lv_details);
	}

	/**
	 * ListView wraps its adapter in HeaderViewListAdapter once header or footer views are added,
	 * so this cast depends on the details list having them.
	 */
	private ListAdapter wrapped() {
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	private int rows() {
		return wrapped().getCount();
	}

	private View row(int i) {
		return wrapped().getView(i, null, list());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void click(int i) {
		// Item clicks use the list position, which counts headers, while row takes the index
		// within the wrapped adapter; with one header, row 0 is position 1.
		int position = list().getHeaderViewsCount() + i;
		list().performItemClick(row(i), position, position);
	}

	private void tab(int id, Class<?> adapter) {
		activity.findViewById(id).performClick();
		// Waiting on the adapter class rather than on the row count tells the new tab's list apart
		// from the one the previous tab left.
		TestBackend.await(() -> adapter.isInstance(wrapped()));
	}

	@Test
	public void shopMessagesShowAndAnEventOpensEventActivity() {
		assertEquals(2, rows());
		assertEquals("活动", text(row(0), R.id.tv_title));
		assertEquals("周日中午第一饭堂美食节，会员免费试吃。", text(row(0), R.id.tv_content));
		assertEquals("第二饭堂本周推出川味套餐", text(row(1), R.id.tv_content));

		click(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), started.getComponent().getClassName());
		// The event's details travel as a Serializable extra named resp; the test expects info id
		// 60002 and is_join 3.
		SalesPromotionListResp resp = (SalesPromotionListResp) started.getSerializableExtra("resp");
		assertEquals("60002", resp.getMsg_extinfo().getInfo().getId());
		assertEquals("3", resp.getMsg_extinfo().getIs_join());

		// a plain message row has no screen to open
		click(1);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pointsTabShowsTheCardsRecord() {
		tab(R.id.rb_tab_points, PointConsumeRecordAdapter.class);
		assertEquals(2, rows());
		assertEquals("积分兑换饮料 -100", text(row(0), R.id.tv_content));
		assertEquals("消费获得积分 +400", text(row(1), R.id.tv_content));
	}

	@Test
	public void ordersTabShowsTheMembersOrdersAndAnOrderItsLines() {
		tab(R.id.rb_tab_orders, OrderListAdapter.class);
		assertEquals(2, rows());
		assertEquals("NO.D2406120002", text(row(0), R.id.tv_orderno));
		assertEquals("未处理", text(row(0), R.id.tv_status));
		assertEquals("￥20.00", text(row(1), R.id.tv_totalprice));
		assertEquals("已完成", text(row(1), R.id.tv_status));

		click(1);
		TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView lines = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(2, lines.getAdapter().getCount());
		View line = lines.getAdapter().getView(1, null, lines);
		assertEquals("豆浆", text(line, R.id.tv_title));
		assertEquals("2.50*2", text(line, R.id.tv_price));
	}

	@Test
	public void feedbackTabShowsRepliesAndARowOpensItsDetails() {
		tab(R.id.rb_tab_feedback, FeedbackAdapter.class);
		assertEquals(2, rows());
		assertEquals("待回复", text(row(0), R.id.lbl_status));
		assertEquals("希望增加素食窗口", text(row(1), R.id.content));
		assertEquals("已回复", text(row(1), R.id.lbl_status));

		click(1);
		// The details screen receives the feedback item and the shop's phone number as extras.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedBackDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("80001", ((FeedbackResp) started.getSerializableExtra("feedback")).getId());
		assertEquals("020-80000002", started.getStringExtra("tel"));
	}
}
