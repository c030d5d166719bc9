/*
 * Home tab of the main screen. prepareData, called by the host with whether the network is
 * available, redraws the current community and fetches the member's cards and authorized
 * communities. An empty card answer switches the list to recommended cards, and the adapter's
 * isnullCard flag then changes what row clicks, the favourite and delete icons and badges do. A
 * community chosen from the popup, set through refreshCurrentCommuity or dropped after losing
 * access is saved per account in shared preferences. Each such change raises a static flag on
 * MainActivity so the other tab reloads. cardList and communityList are shared with their adapters
 * and are only changed in place.
 */
package com.lantebex.weitown.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantebex.app.adapter.HomeCardListAdapter;
import com.lantebex.app.adapter.HomePageAdapter;
import com.lantebex.app.adapter.PopCommunityAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.CommunityService;
import com.lantebex.app.wcf.listener.FavOrDelBtnOnClickListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.ui.CustomDialog;
import com.telvador.umi.AssignmentRewardActivity;
import com.telvador.umi.CanteenActivity;
import com.telvador.umi.CarActivity;
import com.telvador.umi.CardNewDetailsActivity;
import com.telvador.umi.ExpressDeliveryActivity;
import com.telvador.umi.MainActivity;
import com.telvador.umi.NotCardDetailsActivity;
import com.telvador.umi.NoticeListActivity;
import com.telvador.umi.R;
import com.telvador.umi.RepairActivity;
import com.telvador.umi.SearchCardActivity;
import com.telvador.umi.SettingPolicyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: 当前社区, 首页入口翻页, 会员的会员卡 (没有卡时为推荐卡)
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, FavOrDelBtnOnClickListener {

	/**
	 * Request codes for the two card screens. Any return from either refreshes badges, whatever
	 * the result code.
	 */
	private static final int INTENT_CARD_DETAIL = 1;
	private static final int INTENT_WEB_CARD = 2;

	private TextView tv_community;
	private TextView tv_card_list_title;
	private ListView lv_card;
	private TextView tv_no_card;
	private ViewPager home_viewpager;

	// 首页入口的页面: 一页, 一行入口按钮
	private List<View> pageList = new ArrayList<View>();
	private HomePageAdapter pageAdapter;

	/**
	 * The same list object the card adapter holds, so it is cleared and refilled rather than
	 * replaced.
	 */
	private List<CardStoreResp> cardList = new ArrayList<CardStoreResp>();
	private HomeCardListAdapter adapter;

	/**
	 * Shared the same way with the popup's adapter.
	 */
	private List<CommunityAllResp> communityList = new ArrayList<CommunityAllResp>();
	private PopCommunityAdapter communityAdapter;
	/**
	 * Focusable popup of authorized communities, dropped down under the community label.
	 */
	private PopupWindow communityPopup;
	// refreshCurrentCommuity 要切换的社区还不在列表中时, 列表取回后再切换
	private String pendingCommunityId;

	private CardService cardService;
	private CommunityService communityService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.home_fragment, container, false);
		cardService = new CardService(getActivity());
		communityService = new CommunityService(getActivity());
		prepareView(contentView);
		return contentView;
	}

	private void prepareView(View contentView) {
		tv_community = (TextView) contentView.findViewById(R.id.tv_community);
		tv_community.setOnClickListener(this);
		tv_card_list_title = (TextView) contentView.findViewById(R.id.tv_card_list_title);
		tv_no_card = (TextView) contentView.findViewById(R.id.tv_no_card);

		home_viewpager = (ViewPager) contentView.findViewById(R.id.home_viewpager);
		// Only one entry page exists. Every id listed below must exist in home_entry_page, or the
		// lookup returns null.
		View entryPage = LayoutInflater.from(getActivity()).inflate(R.layout.home_entry_page, null);
		int[] entries = { R.id.btn_home_search, R.id.btn_home_notice, R.id.btn_home_express, R.id.btn_home_canteen,
				R.id.btn_home_car, R.id.btn_home_reward, R.id.btn_home_repair };
		for (int id : entries) {
			entryPage.findViewById(id).setOnClickListener(this);
		}
		pageList.add(entryPage);
		pageAdapter = new HomePageAdapter(pageList);
		home_viewpager.setAdapter(pageAdapter);

		lv_card = (ListView) contentView.findViewById(R.id.lv_card);
		adapter = new HomeCardListAdapter(getActivity(), cardList);
		adapter.setFavOrDelOnClick(this);
		lv_card.setAdapter(adapter);
		lv_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index cardList directly, which works because lv_card has no header
				// views.
				openCard(cardList.get(position));
			}
		});

		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.home_pop_community, null);
		ListView lv_community = (ListView) popView.findViewById(R.id.lv_community);
		communityAdapter = new PopCommunityAdapter(getActivity(), communityList);
		lv_community.setAdapter(communityAdapter);
		lv_community.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				communityPopup.dismiss();
				setCurrentCommunity(communityList.get(position));
			}
		});
		communityPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		communityPopup.setOutsideTouchable(true);
	}

	/**
	 * netFlag 为 false (没有网络) 时不发请求, 只按已有数据重画
	 */
	public void prepareData(boolean netFlag) {
		// Guards calls from the host made before this fragment is attached or after it detaches.
		if (getActivity() == null)
			return;
		showCurrentCommunity(tv_community);
		if (netFlag) {
			getWebCardList();
			getAuthorizationCommunityList();
		} else {
			// Offline, only badges are recomputed from BadgeHelper's counts for the cards already
			// listed.
			adapterNotifyDataSetChanged();
		}
	}

	/**
	 * 从后台取会员的会员卡; 没有卡时改为显示推荐卡
	 */
	public void getWebCardList() {
		// When not logged in, nothing is requested and the list keeps its contents.
		if (getActivity() == null || !SharePreferenceHelper.IsLogin(getActivity()))
			return;
		cardService.getCardList(new GetOneRecordListener<List<CardStoreResp>>() {
			@Override
			public void onFinish(List<CardStoreResp> data) {
				if (getActivity() == null)
					return;
				// An empty answer falls back to recommended cards, so showCards with false is only
				// reached with at least one card.
				if (data.isEmpty()) {
					getRecommendCard();
				} else {
					showCards(data, false);
				}
			}

			@Override
			public void onFailed(String message) {
				if (getActivity() != null)
					ToastHelper.showMsg(getActivity(), message, false);
			}
		});
	}

	private void getRecommendCard() {
		cardService.getRecommendCard(new GetOneRecordListener<List<CardStoreResp>>() {
			@Override
			public void onFinish(List<CardStoreResp> data) {
				if (getActivity() != null)
					showCards(data, true);
			}

			@Override
			public void onFailed(String message) {
				if (getActivity() != null)
					ToastHelper.showMsg(getActivity(), message, false);
			}
		});
	}

	private void showCards(List<CardStoreResp> data, boolean isnullCard) {
		// Clear then addAll keeps the adapter's list reference.
		cardList.clear();
		cardList.addAll(data);
		// The flag is set before the repaint so rows draw in the right mode.
		adapter.setIsnullCard(isnullCard);
		tv_card_list_title.setText(isnullCard ? R.string.home_recommend_cards : R.string.home_my_cards);
		// Because empty member answers never reach here with false, the no-card text shows only
		// when the recommended list is empty too.
		tv_no_card.setVisibility(cardList.isEmpty() ? View.VISIBLE : View.GONE);
		adapterNotifyDataSetChanged();
	}

	/**
	 * 按 BadgeHelper 的未读计数重画卡片角标
	 */
	public void adapterNotifyDataSetChanged() {
		// Recommended cards keep the pushcount they came with. Member cards take the total from
		// BadgeHelper, or 0 when no badge is recorded; for example, a card with no CheckMsgResp
		// shows no badge.
		if (!adapter.isIsnullCard()) {
			BadgeHelper badgeHelper = BadgeHelper.getBadgeHelper();
			for (CardStoreResp card : cardList) {
				CheckMsgResp badge = badgeHelper.getBadge(card.getBizcard().getCardid());
				card.setPushcount(badge == null ? 0 : badge.getTotal());
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void openCard(CardStoreResp card) {
		// Three cases: a recommended card opens the get-card screen, a member card of type "1"
		// opens a web page, and any other card opens the native details.
		if (adapter.isIsnullCard()) {
			// 推荐卡: 领卡页, 领卡成功后 MainActivity 收到 ACTION_ADD_CARD 刷新列表
			Intent intent = new Intent(getActivity(), NotCardDetailsActivity.class);
			intent.putExtra("CardStoreResp", card);
			intent.putExtra("CardType", "RecommendCard");
			startActivity(intent);
		} else if ("1".equals(card.getCardtype())) {
			// 网页会员卡
			CommunityAllResp community = getCurrentCommunity();
			Intent intent = new Intent(getActivity(), SettingPolicyActivity.class);
			// The card's extra goes through StringUtils.replaceParams with the current community's
			// bid (empty when there is none) and the card's bid.
			intent.putExtra("addr", StringUtils.replaceParams(getActivity(), card.getExtra(), community == null ? "" : community.getBid(), card.getBid()));
			intent.putExtra("title", card.getBizcard().getCardname());
			intent.putExtra("isloading", 0);
			intent.putExtra("cardid", card.getBizcard().getCardid());
			startActivityForResult(intent, INTENT_WEB_CARD);
		} else {
			Intent intent = new Intent(getActivity(), CardNewDetailsActivity.class);
			intent.putExtra("cardid", card.getBizcard().getCardid());
			startActivityForResult(intent, INTENT_CARD_DETAIL);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 卡的消息在详情页已读, 角标随之变化
		if (requestCode == INTENT_CARD_DETAIL || requestCode == INTENT_WEB_CARD) {
			adapterNotifyDataSetChanged();
		}
	}

	@Override
	public void favIconOnClick(int position) {
		// 推荐卡还不是会员的卡, 不能收藏
		if (adapter.isIsnullCard())
			return;
		// The favourite state toggles: isfav "1" sends false to unfavourite, and anything else
		// sends true.
		CardStoreResp card = cardList.get(position);
		showLoading(getString(R.string.txt_being_processed));
		cardService.favCard(card.getBizcard().getCardid(), !"1".equals(card.getIsfav()), new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				// The loading dialog is dismissed before the attachment check, so a late answer
				// still closes it.
				hideLoading();
				if (getActivity() == null)
					return;
				ToastHelper.showMsg(getActivity(), succString, false);
				// 收藏的卡排在前面, 重新取列表
				getWebCardList();
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				if (getActivity() != null)
					ToastHelper.showMsg(getActivity(), failString, false);
			}
		});
	}

	@Override
	public void delIconOnClick(int position) {
		// 推荐卡还不是会员的卡, 不能删除
		if (adapter.isIsnullCard())
			return;
		// The card object is captured, not its position, so removal targets the same card even if
		// the list is refreshed while the dialog is open.
		final CardStoreResp card = cardList.get(position);
		final CustomDialog dialog = new CustomDialog(getActivity(), R.style.qr_dialog);
		dialog.show();
		TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
		tv_title.setText(getString(R.string.home_del_card_title, card.getBizcard().getCardname()));
		TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
		// INVISIBLE hides the body text but keeps its space in the dialog layout.
		tv_content.setVisibility(View.INVISIBLE);
		ImageView imag_cancel = (ImageView) dialog.findViewById(R.id.dialog_img_cancel);
		imag_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog closes before the request; removeCard then shows its own loading
				// dialog.
				dialog.cancel();
				removeCard(card);
			}
		});
	}

	private void removeCard(final CardStoreResp card) {
		showLoading(getString(R.string.txt_being_processed));
		cardService.removeOnlineCard(card.getBizcard().getCardid(), new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				hideLoading();
				if (getActivity() == null)
					return;
				ToastHelper.showMsg(getActivity(), succString, false);
				// The removed card's badge entry is cleared in BadgeHelper.
				BadgeHelper.getBadgeHelper().clearBadge(card.getBizcard().getCardid());
				// Removes by object from the shared list; the adapter sees the change on the next
				// notify.
				cardList.remove(card);
				if (cardList.isEmpty()) {
					// 最后一张卡删除后改为推荐卡
					getWebCardList();
				} else {
					adapterNotifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(String failString) {
				hideLoading();
				if (getActivity() != null)
					ToastHelper.showMsg(getActivity(), failString, false);
			}
		});
	}

	/**
	 * 取会员有权限的社区 (开门列表有变化时推送 W91 也会调用)
	 */
	public void getAuthorizationCommunityList() {
		if (getActivity() == null || !SharePreferenceHelper.IsLogin(getActivity()))
			return;
		communityService.getAuthorizationCommunityList(new GetOneRecordListener<List<CommunityAllResp>>() {
			@Override
			public void onFinish(List<CommunityAllResp> data) {
				if (getActivity() == null)
					return;
				// Replaced in place, so the popup adapter keeps the same list.
				communityList.clear();
				communityList.addAll(data);
				communityAdapter.notifyDataSetChanged();
				// A pending switch is resolved first and cleared whether or not its id is now in
				// the list. An id that is still missing is dropped rather than retried.
				if (pendingCommunityId != null) {
					CommunityAllResp pending = findCommunity(pendingCommunityId);
					pendingCommunityId = null;
					if (pending != null) {
						setCurrentCommunity(pending);
					}
				}
				// 已没有权限的当前社区不再是当前社区
				CommunityAllResp current = getCurrentCommunity();
				// This check runs after the pending switch, which just set a community from this
				// list and so passes. If the saved community is missing, null is saved, the label
				// shows the select prompt and the change flag is raised.
				if (current != null && findCommunity(current.getBid()) == null) {
					setCurrentCommunity(null);
				}
			}

			@Override
			public void onFailed(String message) {
				// Clearing lets a later refreshCurrentCommuity queue again.
				pendingCommunityId = null;
			}
		});
	}

	/**
	 * 切换到社区 communityid (例如开门成功后); 列表里还没有时先取列表
	 */
	public void refreshCurrentCommuity(String communityid) {
		CommunityAllResp community = findCommunity(communityid);
		if (community != null) {
			setCurrentCommunity(community);
		} else if (pendingCommunityId == null) {
			// Only one id waits at a time; while one is pending, calls for other missing ids are
			// ignored. For example, ids A then B, both absent before the list returns, leave only
			// A to be tried.
			pendingCommunityId = communityid;
			getAuthorizationCommunityList();
		}
	}

	private CommunityAllResp findCommunity(String bid) {
		for (CommunityAllResp community : communityList) {
			// Linear search by bid that returns null when nothing matches; a null bid matches
			// nothing.
			if (community.getBid().equals(bid)) {
				return community;
			}
		}
		return null;
	}

	/**
	 * 存为当前社区; 换了社区时通知周边重新加载
	 */
	private void setCurrentCommunity(CommunityAllResp community) {
		Account account = SharePreferenceHelper.GetAccount(getActivity());
		// Without an account, nothing is saved or flagged.
		if (account == null)
			return;
		CommunityAllResp current = getCurrentCommunity();
		String oldBid = current == null ? null : current.getBid();
		String newBid = community == null ? null : community.getBid();
		SharePreferenceHelper.saveCurrentCommunityResp(getActivity(), account.getCid(), community);
		// Null-safe comparison of the bids. Null to A, A to B or A to null raises the flag; A to A
		// or null to null leaves it as it is.
		if (oldBid == null ? newBid != null : !oldBid.equals(newBid)) {
			// A static flag on MainActivity that this class only ever sets and never clears.
			MainActivity.isHomeCurrentCommunityChange = true;
		}
		showCurrentCommunity(tv_community);
	}

	/**
	 * 周边标签页也会切换当前社区: 回到首页时重新显示
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Show and hide transactions call this rather than onResume, so the label is refreshed
		// when the tab reappears.
		if (!hidden && getActivity() != null) {
			showCurrentCommunity(tv_community);
		}
	}

	@Override
	public void onClick(View v) {
		CommunityAllResp community;
		switch (v.getId()) {
		case R.id.btn_home_search:
			// 在当前社区中搜索会员卡
			community = getCurrentCommunity();
			Intent search = new Intent(getActivity(), SearchCardActivity.class);
			// With no current community, an empty ownerid is sent.
			search.putExtra("ownerid", community == null ? "" : community.getBid());
			startActivity(search);
			break;
		case R.id.btn_home_notice:
			// 当前社区的公告
			Intent notice = new Intent(getActivity(), NoticeListActivity.class);
			// The extra is null when no community is current.
			notice.putExtra("currentCommunity", getCurrentCommunity());
			startActivity(notice);
			break;
		case R.id.btn_home_express:
			startActivity(new Intent(getActivity(), ExpressDeliveryActivity.class));
			break;
		case R.id.btn_home_canteen:
			startActivity(new Intent(getActivity(), CanteenActivity.class));
			break;
		case R.id.btn_home_car:
			startActivity(new Intent(getActivity(), CarActivity.class));
			break;
		case R.id.btn_home_reward:
			startActivity(new Intent(getActivity(), AssignmentRewardActivity.class));
			break;
		case R.id.btn_home_repair:
			startActivity(new Intent(getActivity(), RepairActivity.class));
			break;
		case R.id.tv_community:
			// With no communities yet, a toast and a new fetch replace an empty popup.
			if (communityList.isEmpty()) {
				ToastHelper.showMsg(getActivity(), getString(R.string.home_no_community), false);
				getAuthorizationCommunityList();
			} else {
				communityPopup.showAsDropDown(tv_community);
			}
			break;
		default:
			break;
		}
	}
}
