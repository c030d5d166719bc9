/*
 * Second page of the card details screen: a ListView whose non-selectable header shows the host
 * CardNewDetailsActivity's card (points, balance, discount, shop, branches and a share button),
 * with rows from one of four tabs. Each tab change or resume fetches the checked tab's list from
 * the card, order or feedback service. A TabListener bound to the requested tab swaps in a
 * matching adapter only if that tab is still checked, and row clicks dispatch by the item's type.
 * The host reads and clears the share flag and calls resetData and scrollToTop.
 */
package com.lantebex.weitown.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.lantebex.app.adapter.FeedbackAdapter;
import com.lantebex.app.adapter.HomeCardListAdapter;
import com.lantebex.app.adapter.OrderDetailListAdapter;
import com.lantebex.app.adapter.OrderListAdapter;
import com.lantebex.app.adapter.PointConsumeRecordAdapter;
import com.lantebex.app.adapter.SalesPromotionAdapter;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.FeedbackResp;
import com.lantebex.app.entity.OrderDetailListResp;
import com.lantebex.app.entity.OrderListResp;
import com.lantebex.app.entity.PointConsumeListResp;
import com.lantebex.app.entity.SalesPromotionListResp;
import com.lantebex.app.entity.SubBranchListResp;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.CheckMsgService;
import com.lantebex.app.wcf.FeedbackService;
import com.lantebex.app.wcf.OrderService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.telvador.umi.CardNewDetailsActivity;
import com.telvador.umi.EventActivity;
import com.telvador.umi.FeedBackDetailsActivity;
import com.telvador.umi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡详情第二页: 积分、余额、折扣、商户与分店, 可分享此卡; 下面一个列表, 按页签显示
 * 商户资讯、积分记录、订单、反馈
 */
public class CardNewDetailsFragment extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private ListView lv_details;
	private RadioGroup rg_tabs;
	private CardService cardService;
	private OrderService orderService;
	private FeedbackService feedbackService;
	private TextView tv_points;
	private TextView tv_amounts;
	private TextView tv_discounts;
	// for onekeyshare
	private boolean isJumpOutOfAppSharing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cardService = new CardService(getActivity().getApplicationContext());
		orderService = new OrderService(getActivity().getApplicationContext());
		feedbackService = new FeedbackService(getActivity().getApplicationContext());
		// The layout's root is the ListView itself, which is returned as this fragment's view.
		lv_details = (ListView) inflater.inflate(R.layout.card_new_details_fragment, container, false);
		// 卡的信息作为列表的表头, 和列表一起滚动
		View contentView = inflater.inflate(R.layout.card_new_details_header, lv_details, false);
		// The header has null data and is not selectable, so a click on it yields no item and
		// falls through onItemClick. It is added before setAdapter, which older ListViews require.
		lv_details.addHeaderView(contentView, null, false);
		// An empty promotion adapter keeps the header visible until the first tab answer replaces
		// it.
		lv_details.setAdapter(new SalesPromotionAdapter(getActivity(), new ArrayList<SalesPromotionListResp>()));
		lv_details.setOnItemClickListener(this);
		rg_tabs = (RadioGroup) contentView.findViewById(R.id.rg_tabs);
		rg_tabs.setOnCheckedChangeListener(this);
		// The host must be a CardNewDetailsActivity whose card is already set, since every field
		// below reads from it.
		CardNewDetailsActivity activity = (CardNewDetailsActivity) getActivity();
		CardResp cardResp = activity.getCardResp();
		tv_points = (TextView) contentView.findViewById(R.id.tv_points);
		tv_amounts = (TextView) contentView.findViewById(R.id.tv_amounts);
		tv_discounts = (TextView) contentView.findViewById(R.id.tv_discounts);
		((TextView) contentView.findViewById(R.id.tv_shop_name)).setText(cardResp.getName());
		((TextView) contentView.findViewById(R.id.tv_shop_tel)).setText(getString(R.string.card_details_shop_tel) + cardResp.getTel());
		((TextView) contentView.findViewById(R.id.tv_shop_address)).setText(getString(R.string.card_details_shop_address) + cardResp.getAddress());

		// 分店, 每家一行
		LinearLayout ll_branches = (LinearLayout) contentView.findViewById(R.id.ll_branches);
		List<SubBranchListResp> branches = activity.getSubbranchDatas();
		// A null or empty branch list shows the no-branch text instead of rows.
		if (branches == null || branches.isEmpty()) {
			contentView.findViewById(R.id.tv_no_branch).setVisibility(View.VISIBLE);
		} else {
			for (SubBranchListResp branch : branches) {
				// Inflating with the parent but without attaching gives each row the container's
				// layout params; addView then attaches it.
				View item = inflater.inflate(R.layout.card_branch_item, ll_branches, false);
				((TextView) item.findViewById(R.id.tv_branch_name)).setText(branch.getName());
				((TextView) item.findViewById(R.id.tv_branch_address)).setText(branch.getAddress());
				((TextView) item.findViewById(R.id.tv_branch_tel)).setText(branch.getTel());
				ll_branches.addView(item);
			}
		}
		Button btn_share = (Button) contentView.findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		// Fills the three figures now that the TextViews are bound. Earlier calls from the host
		// return at the null check.
		resetData();
		return lv_details;
	}

	/** 每次回到此页 (也从活动、反馈详情回来) 都重新取当前页签的列表 */
	@Override
	public void onResume() {
		super.onResume();
		loadList();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab switch starts a new request. Answers for the previous tab that are still in
		// flight are dropped by TabListener.
		loadList();
	}

	/** 取选中页签的列表, 回答到时仍是这个页签才换上它的 adapter */
	private void loadList() {
		CardResp cardResp = ((CardNewDetailsActivity) getActivity()).getCardResp();
		// With no button checked the id is -1, and the default branch fetches nothing.
		int tab = rg_tabs.getCheckedRadioButtonId();
		switch (tab) {
		case R.id.rb_tab_msg:
			// Promotions and point records are keyed by the card id; orders and feedback below are
			// keyed by the card's bid.
			cardService.getSalesPromotionList(cardResp.getCardid(), new TabListener<SalesPromotionListResp>(tab) {
				@Override
				BaseAdapter adapter(List<SalesPromotionListResp> data) {
					// 看过了商户资讯: 卡的消息计数 (c3) 报为已读, 首页的角标随之消失
					new CheckMsgService(getActivity().getApplicationContext()).markRead(cardResp.getCardid(), false);
					return new SalesPromotionAdapter(getActivity(), data);
				}
			});
			break;
		case R.id.rb_tab_points:
			cardService.getPointRecordList(cardResp.getCardid(), new TabListener<PointConsumeListResp>(tab) {
				@Override
				BaseAdapter adapter(List<PointConsumeListResp> data) {
					return new PointConsumeRecordAdapter(getActivity(), data);
				}
			});
			break;
		case R.id.rb_tab_orders:
			orderService.getOrderList(cardResp.getBid(), new TabListener<OrderListResp>(tab) {
				@Override
				BaseAdapter adapter(List<OrderListResp> data) {
					return new OrderListAdapter(getActivity(), data);
				}
			});
			break;
		case R.id.rb_tab_feedback:
			feedbackService.getFeedbackList(cardResp.getBid(), new TabListener<FeedbackResp>(tab) {
				@Override
				BaseAdapter adapter(List<FeedbackResp> data) {
					return new FeedbackAdapter(getActivity(), data);
				}
			});
			break;
		default:
			break;
		}
	}

	/** 一个页签的列表回答 */
	private abstract class TabListener<T> implements GetOneRecordListener<List<T>> {
		/**
		 * Checked radio id at request time, compared again when the answer arrives.
		 */
		private final int tab;

		TabListener(int tab) {
			this.tab = tab;
		}

		abstract BaseAdapter adapter(List<T> data);

		@Override
		public void onFinish(List<T> data) {
			// 已离开此页, 或已换了页签: 这份回答作废
			if (isAdded() && rg_tabs.getCheckedRadioButtonId() == tab) {
				lv_details.setAdapter(adapter(data));
			}
		}

		@Override
		public void onFailed(String message) {
			// Failures show a toast whichever tab is now checked.
			if (isAdded()) {
				ToastHelper.showMsg(getActivity(), message, false);
			}
		}
	}

	/** 活动资讯打开活动页, 订单弹出明细, 反馈打开反馈详情 (带商户电话) */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition goes through the header wrapper, so position counts the header and the
		// returned object matches the row. The object's type chooses the branch.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof SalesPromotionListResp) {
			SalesPromotionListResp resp = (SalesPromotionListResp) item;
			// Promotions with any other msg_type do nothing on click.
			if ("events".equals(resp.getMsg_type())) {
				startActivity(new Intent(getActivity(), EventActivity.class).putExtra("resp", resp));
			}
		} else if (item instanceof OrderListResp) {
			// Point records match none of these branches, so tapping them does nothing.
			showOrderDetail(((OrderListResp) item).getOrderno());
		} else if (item instanceof FeedbackResp) {
			Intent intent = new Intent(getActivity(), FeedBackDetailsActivity.class);
			intent.putExtra("feedback", (FeedbackResp) item);
			intent.putExtra("tel", ((CardNewDetailsActivity) getActivity()).getCardResp().getTel());
			startActivity(intent);
		}
	}

	/** 订单明细放在对话框的列表里 */
	private void showOrderDetail(final String orderno) {
		// The order number is captured for the dialog title; for example, order 123 gives the
		// title NO.123.
		orderService.getOrderDetail(orderno, new GetOneRecordListener<List<OrderDetailListResp>>() {
			@Override
			public void onFinish(List<OrderDetailListResp> data) {
				if (isAdded()) {
					// Rows use OrderDetailListAdapter with no click listener. The only button is
					// the confirm button, which just closes the dialog.
					new AlertDialog.Builder(getActivity()).setTitle("NO." + orderno)
							.setAdapter(new OrderDetailListAdapter(getActivity(), data), null)
							.setPositiveButton(R.string.btn_Ensure, null).show();
				}
			}

			@Override
			public void onFailed(String message) {
				if (isAdded()) {
					ToastHelper.showMsg(getActivity(), message, false);
				}
			}
		});
	}

	/** 积分、余额、折扣从 activity 的卡重画 (消息通知刷新后也调用) */
	public void resetData() {
		// Returns early before onCreateView has bound the views, so the host may call this at any
		// time.
		if (tv_points == null) {
			return;
		}
		CardResp cardResp = ((CardNewDetailsActivity) getActivity()).getCardResp();
		// Each figure is its label, a line break, then the value, so label and number sit on two
		// lines.
		tv_points.setText(getString(R.string.card_details_point) + "\n" + cardResp.getPoints());
		tv_amounts.setText(getString(R.string.card_details_balance) + "\n" + cardResp.getAmounts());
		// formatDiscount produces the shown number before the unit is appended.
		tv_discounts.setText(getString(R.string.card_details_discount) + "\n" + HomeCardListAdapter.formatDiscount(cardResp.getDiscounts()) + " 折");
	}

	/** 翻到另一页时回到顶部 */
	public void scrollToTop() {
		if (lv_details != null) {
			// Position 0 is the header, so the card summary is shown from its top.
			lv_details.setSelection(0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_share) {
			showShare();
		}
	}

	private void showShare() {
		CardResp cardResp = ((CardNewDetailsActivity) getActivity()).getCardResp();
		// The SDK is initialised on each share, before the panel is built.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
			@Override
			public void onClick(View v, List<Object> checkedPlatforms) {
				// 离开应用去分享, 回来时 activity 据此复位
				isJumpOutOfAppSharing = true;
			}
		});
		oks.disableSSOWhenAuthorize();
		// Title and text put the card and shop names into string resources; every link is the same
		// share_url.
		oks.setTitle(getString(R.string.card_details_share_title, cardResp.getCardname()));
		oks.setTitleUrl(getString(R.string.share_url));
		oks.setText(getString(R.string.card_details_share_text, cardResp.getName(), cardResp.getCardname()));
		oks.setUrl(getString(R.string.share_url));
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(getString(R.string.share_url));
		oks.show(getActivity());
	}

	public boolean isJumpOutOfAppSharing() {
		return isJumpOutOfAppSharing;
	}

	public void setJumpOutOfAppSharing(boolean isJumpOutOfAppSharing) {
		this.isJumpOutOfAppSharing = isJumpOutOfAppSharing;
	}
}
