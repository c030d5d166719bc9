/*
 * Robolectric tests for RepairActivity against TestBackend. setUp starts the server, logs in,
 * opens the screen and waits until its lists hold 1 community, 3 repair types and 1 history entry,
 * so each test starts from that seeded state. One test submits a request and checks that it heads
 * the history with status "0". The other submits a blank description and then asks the backend
 * directly, through RepairService, how many requests it holds.
 */
package com.telvador.umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.entity.RepairHistoryResp;
import com.lantebex.app.wcf.RepairService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.server.BackendServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The repair screen: a request joins the member's history as untreated; one without a description posts nothing. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {

	private BackendServer server;
	/**
	 * Screen built in setUp and shared by the helpers and both tests.
	 */
	private RepairActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		TestBackend.login(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(RepairActivity.class).setup().get();
		// the member's community, the seeded types and the member's one open request
		TestBackend.await(() -> list(R.id.lv_community).getCount() == 1 && list(R.id.lv_type).getCount() == 3
				&& list(R.id.lv_history).getCount() == 1);
	}

	@After
	public void tearDown() {
		TestBackend.stop(server);
	}

	private ListView list(int id) {
		// The cast requires that the id names a ListView in the screen's layout.
		return (ListView) activity.findViewById(id);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void requestAppearsInHistoryAsUntreated() {
		assertEquals("报修社区：东湖大学本部", ((TextView) activity.findViewById(R.id.tv_community)).getText().toString());
		ListView types = list(R.id.lv_type);
		// Clicking position 1 with id 1 picks the second seeded type, which the label below must
		// then show.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		assertEquals("维修类型：门窗维修", ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());

		((EditText) activity.findViewById(R.id.et_content)).setText("宿舍窗户关不上");
		activity.findViewById(R.id.btn_submit).performClick();
		ListView history = list(R.id.lv_history);
		// Waits until history grows from the one seeded request to two.
		TestBackend.await(() -> history.getCount() == 2);

		assertEquals("报修已提交", ShadowToast.getTextOfLatestToast());
		// A successful submit empties the description field.
		assertEquals("", ((EditText) activity.findViewById(R.id.et_content)).getText().toString());
		// newest first: the new request, then the seeded one
		View row = history.getAdapter().getView(0, null, history);
		assertEquals("宿舍窗户关不上", text(row, R.id.tv_content));
		// Status "0" is the value this test treats as untreated.
		assertEquals("0", ((RepairHistoryResp) history.getItemAtPosition(0)).getStatus());
		// The id label must not render a missing id.
		assertFalse(text(row, R.id.tv_id).equals("维修单号：null"));
		assertEquals("宿舍卫生间水龙头漏水", text(history.getAdapter().getView(1, null, history), R.id.tv_content));
	}

	@Test
	public void requestWithoutDescriptionPostsNothing() {
		((EditText) activity.findViewById(R.id.et_content)).setText("   ");
		activity.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写报修描述", ShadowToast.getTextOfLatestToast());
		// No loading shown means no request was sent.
		assertFalse(activity.isShowingLoading());

		// the backend still holds only the seeded request
		final int[] count = { -1 };
		new RepairService(activity).getHistory(new GetOneRecordListener<List<RepairHistoryResp>>() {
			@Override
			public void onFinish(List<RepairHistoryResp> data) {
				count[0] = data.size();
			}

			@Override
			public void onFailed(String message) {
				count[0] = -2;
			}
		});
		// Waits for either callback; 1 means only the seeded request exists, while a failure
		// leaves -2 and fails the assertion.
		TestBackend.await(() -> count[0] != -1);
		assertEquals(1, count[0]);
	}
}
