/*
 * Files a property repair request. On create it starts three independent loads: the member's
 * authorised communities, the repair subtypes and the member's repair history. Each answer refills
 * a list that feeds an adapter. A community and a subtype are chosen by tapping a row, or by
 * default once their list arrives. Submit checks both choices and a description, posts them, then
 * clears the field and reloads the history.
 */
package com.telvador.umi;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.adapter.RepairCommunityAdapter;
import com.lantebex.app.adapter.RepairHistoryAdapter;
import com.lantebex.app.adapter.RepairTypeAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.RepairHistoryResp;
import com.lantebex.app.entity.RepairSubtypeResp;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CommunityService;
import com.lantebex.app.wcf.RepairService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 物业报修: 选社区、选维修类型、填描述后提交; 下面是会员的报修记录
 */
public class RepairActivity extends BaseActivity implements View.OnClickListener {

	private Button btnBack;
	private TextView txt_title;
	private TextView tv_community;
	private TextView tv_type;
	private EditText et_content;
	private Button btn_submit;

	/**
	 * Callbacks refill these lists in place rather than replacing them, then notify the adapter
	 * that was built from them.
	 */
	private List<CommunityAllResp> communities = new ArrayList<CommunityAllResp>();
	private List<RepairSubtypeResp> subtypes = new ArrayList<RepairSubtypeResp>();
	private List<RepairHistoryResp> histories = new ArrayList<RepairHistoryResp>();
	private RepairCommunityAdapter communityAdapter;
	private RepairTypeAdapter typeAdapter;
	private RepairHistoryAdapter historyAdapter;

	// 选中的社区和类型
	private CommunityAllResp community;
	/**
	 * Both choices stay null until a tap or a finished load sets them, and submit refuses to send
	 * while either is null.
	 */
	private RepairSubtypeResp subtype;

	private CommunityService communityService;
	private RepairService repairService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_activity);
		communityService = new CommunityService(getApplicationContext());
		repairService = new RepairService(getApplicationContext());
		// The views and adapters must exist before the loads start, because every load callback
		// writes to them.
		prepareView();
		getCommunityList();
		getSubtypes();
		getHistory();
	}

	private void prepareView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("物业报修");
		tv_community = (TextView) findViewById(R.id.tv_community);
		tv_type = (TextView) findViewById(R.id.tv_type);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		ListView lv_community = (ListView) findViewById(R.id.lv_community);
		communityAdapter = new RepairCommunityAdapter(this, communities);
		lv_community.setAdapter(communityAdapter);
		lv_community.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes communities directly, since no header rows are added
				// to this list.
				selectCommunity(communities.get(position));
			}
		});

		ListView lv_type = (ListView) findViewById(R.id.lv_type);
		typeAdapter = new RepairTypeAdapter(this, subtypes);
		lv_type.setAdapter(typeAdapter);
		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectSubtype(subtypes.get(position));
			}
		});

		ListView lv_history = (ListView) findViewById(R.id.lv_history);
		historyAdapter = new RepairHistoryAdapter(this, histories);
		lv_history.setAdapter(historyAdapter);
	}

	private void selectCommunity(CommunityAllResp resp) {
		community = resp;
		tv_community.setText("报修社区：" + resp.getName());
	}

	private void selectSubtype(RepairSubtypeResp resp) {
		subtype = resp;
		tv_type.setText("维修类型：" + resp.getName());
	}

	// 会员的社区, 先选中首页的当前社区, 没有时选第一个
	private void getCommunityList() {
		communityService.getAuthorizationCommunityList(new GetOneRecordListener<List<CommunityAllResp>>() {
			@Override
			public void onFinish(List<CommunityAllResp> data) {
				// An empty answer selects nothing, so the previous choice stays, which is null on
				// the first load.
				communities.clear();
				communities.addAll(data);
				communityAdapter.notifyDataSetChanged();
				if (communities.isEmpty()) {
					return;
				}
				CommunityAllResp current = null;
				Account account = SharePreferenceHelper.GetAccount(getApplicationContext());
				if (account != null) {
					current = SharePreferenceHelper.getCurrentCommunityResp(getApplicationContext(), account.getCid());
				}
				// The default is the first community, and a row whose bid equals the saved current
				// community's bid overrides it. For example, with rows of bid 1 and 2 and a saved
				// bid of 2, the second row is chosen; with no account or nothing saved, the first
				// row is.
				CommunityAllResp chosen = communities.get(0);
				for (CommunityAllResp c : communities) {
					if (current != null && c.getBid().equals(current.getBid())) {
						chosen = c;
					}
				}
				selectCommunity(chosen);
			}

			@Override
			public void onFailed(String message) {
				ToastHelper.showMsg(RepairActivity.this, message, false);
			}
		});
	}

	private void getSubtypes() {
		repairService.getSubtypes(new GetOneRecordListener<List<RepairSubtypeResp>>() {
			@Override
			public void onFinish(List<RepairSubtypeResp> data) {
				subtypes.clear();
				subtypes.addAll(data);
				typeAdapter.notifyDataSetChanged();
				// The first subtype is preselected so that a member can submit without tapping a
				// type.
				if (!subtypes.isEmpty()) {
					selectSubtype(subtypes.get(0));
				}
			}

			@Override
			public void onFailed(String message) {
				ToastHelper.showMsg(RepairActivity.this, message, false);
			}
		});
	}

	private void getHistory() {
		repairService.getHistory(new GetOneRecordListener<List<RepairHistoryResp>>() {
			@Override
			public void onFinish(List<RepairHistoryResp> data) {
				histories.clear();
				histories.addAll(data);
				// History rows are display only: this list gets no click listener.
				historyAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(String message) {
				ToastHelper.showMsg(RepairActivity.this, message, false);
			}
		});
	}

	private void submit() {
		// The text is trimmed, so a description of only spaces counts as empty.
		String content = et_content.getText().toString().trim();
		// Checks run in order (community, then subtype, then description), and only the first
		// missing item is reported.
		if (community == null) {
			ToastHelper.showMsg(this, "请选择报修社区", false);
			return;
		}
		if (subtype == null) {
			ToastHelper.showMsg(this, "请选择维修类型", false);
			return;
		}
		if (StringUtils.isEmpty(content)) {
			ToastHelper.showMsg(this, "请填写报修描述", false);
			return;
		}
		// Both callbacks hide this indicator, so it closes on success and on failure alike.
		showLoading("正在提交...");
		// The request sends the community's bid and the subtype's id, not their display names.
		repairService.apply(community.getBid(), subtype.getId(), content, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				hideLoading();
				ToastHelper.showMsg(RepairActivity.this, succString, false);
				// After success, the selections are kept, and only the description is cleared
				// before the history reloads to show the new request.
				et_content.setText("");
				getHistory();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				ToastHelper.showMsg(RepairActivity.this, failString, false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// Leaving is allowed only while no loading indicator shows; otherwise the press just hides
		// the indicator.
		if (!isShowingLoading()) {
			isBackAllowed = true;
		} else {
			hideLoading();
		}
	}
}
