/*
 * Message center tab: a pull-to-refresh list paged 20 at a time by offset. A pull down or a host
 * call reloads from offset 0, and a pull up appends from the current size. Tapping a message opens
 * a detail screen chosen by its type. When that screen returns a read result, the message is
 * recorded as read locally and on the server, then the row and the host's unread count are
 * refreshed.
 */
package com.lantebex.weitown.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.MessageCenteradapter;
import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.helper.MessageCenterReadHelper;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.MessageCenterService;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.telvador.umi.BookingDetailsActivity;
import com.telvador.umi.DiscountCouponNewDetailActivity;
import com.telvador.umi.EventActivity;
import com.telvador.umi.FeedBackDetailsActivity;
import com.telvador.umi.MainActivity;
import com.telvador.umi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心: 下拉刷新, 上拉加载下一页; 点击一条按类型打开详情, 详情返回已读后标为已读
 */
public class HomeMsgFragment extends BaseFragment {

	/**
	 * Page size sent with every request. The next page's skip is the count already loaded; for
	 * example, 40 loaded asks for skip 40 and 20 more.
	 */
	private static final int PAGE_SIZE = 20;
	// 预约 (结果 6), 反馈 (结果 7), 活动 (结果 9) 的详情
	private static final int INTENT_MSG_DETAIL = 1;
	// 优惠券详情不回已读结果, 返回即已读
	private static final int INTENT_COUPON = 2;

	private PullToRefreshListView lv_msg;
	private List<MessageCenterResp> msgList = new ArrayList<MessageCenterResp>();
	private MessageCenteradapter adapter;
	private MessageCenterService service;
	// 打开的优惠券消息
	private String couponTid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.home_msg_fragment, container, false);
		service = new MessageCenterService(getActivity());

		lv_msg = (PullToRefreshListView) contentView.findViewById(R.id.lv_msg);
		ListView listView = lv_msg.getRefreshableView();
		adapter = new MessageCenteradapter(getActivity(), msgList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 位置含下拉头, 由列表的 adapter 取消息
				openMessage((MessageCenterResp) parent.getAdapter().getItem(position));
			}
		});
		TextView emptyView = new TextView(getActivity());
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(R.string.home_msg_no_data);
		// Shown by the pull-to-refresh view when the list has no messages.
		lv_msg.setEmptyView(emptyView);
		lv_msg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				againMessageList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull up requests the next page directly, without the login check or the loading
				// dialog.
				loadList(msgList.size(), false);
			}
		});
		return contentView;
	}

	/**
	 * 打开消息中心或首次加载: 带加载框从第一页重新取
	 */
	public void MessageList(boolean netFlag) {
		// The loading dialog is shown only when a request will follow, so nothing stays up while
		// offline or logged out.
		if (netFlag && SharePreferenceHelper.IsLogin(getActivity())) {
			showLoading(getString(R.string.loading_data));
			loadList(0, true);
		}
	}

	/**
	 * 再次加载 (回到前台, 下拉, 新消息): 不带加载框从第一页重新取
	 */
	public void againMessageList(boolean netFlag) {
		if (netFlag && SharePreferenceHelper.IsLogin(getActivity())) {
			loadList(0, false);
		} else {
			// Ends the pull animation when no request is made; otherwise a pull while offline
			// would keep spinning.
			lv_msg.onRefreshComplete();
		}
	}

	/**
	 * 推送来了新消息: 重新取列表, 新消息显示为未读
	 */
	public void unreadNewMsgNotice() {
		againMessageList(true);
	}

	private void openMessage(MessageCenterResp msg) {
		// Types 6, 7 and 10 open detail screens with the shared detail request code, and 5 opens a
		// coupon. Any other type does nothing.
		String type = msg.getType();
		if ("6".equals(type)) {
			openDetail(BookingDetailsActivity.class, msg.getTid());
		} else if ("7".equals(type)) {
			openDetail(FeedBackDetailsActivity.class, msg.getTid());
		} else if ("10".equals(type)) {
			openDetail(EventActivity.class, msg.getTid());
		} else if ("5".equals(type)) {
			// Kept for onActivityResult, which gets no tid back from the coupon screen.
			couponTid = msg.getTid();
			Intent intent = new Intent(getActivity(), DiscountCouponNewDetailActivity.class);
			intent.putExtra("tid", msg.getTid());
			startActivityForResult(intent, INTENT_COUPON);
		}
	}

	private void openDetail(Class<?> screen, String tid) {
		Intent intent = new Intent(getActivity(), screen);
		intent.putExtra("tid", tid);
		startActivityForResult(intent, INTENT_MSG_DETAIL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTENT_MSG_DETAIL) {
			// 详情加载成功才回 6/7/9 与 tid, isread
			if ((resultCode == 6 || resultCode == 7 || resultCode == 9) && data.getBooleanExtra("isread", false)) {
				setRead(data.getStringExtra("tid"));
			}
		} else if (requestCode == INTENT_COUPON && couponTid != null) {
			// Any return from the coupon screen marks it read, whatever the result code. Clearing
			// couponTid stops a later result from marking it again.
			setRead(couponTid);
			couponTid = null;
		}
	}

	/**
	 * 本地记下已读并告诉后台; 后台确认后行上的未读点与底栏的未读点随之变化
	 */
	private void setRead(String tid) {
		final MessageCenterResp msg = findMessage(tid);
		// Only a message still in the loaded list and marked "0" is sent. Messages already read
		// and unknown tids are ignored.
		if (msg == null || !"0".equals(msg.getIsread()))
			return;
		// Recorded locally before the request, so the local mark stays even if the server call
		// fails.
		MessageCenterReadHelper.setisRead(getActivity(), tid, msg.getType());
		service.setRead(tid, new PostRecordResponseListener() {
			@Override
			public void onFinish(String succString) {
				if (getActivity() == null)
					return;
				// The row flag flips only after the server confirms. The host, which must be a
				// MainActivity, then recounts unread messages.
				msg.setIsread("1");
				adapter.notifyDataSetChanged();
				((MainActivity) getActivity()).countUnRead();
			}

			@Override
			public void onFailed(String failString) {
				if (getActivity() != null)
					ToastHelper.showMsg(getActivity(), failString, false);
			}
		});
	}

	private MessageCenterResp findMessage(String tid) {
		for (MessageCenterResp msg : msgList) {
			if (msg.getTid().equals(tid)) {
				return msg;
			}
		}
		return null;
	}

	private void loadList(final int skip, final boolean withLoading) {
		service.getList(skip, PAGE_SIZE, new GetOneRecordListener<List<MessageCenterResp>>() {
			@Override
			public void onFinish(List<MessageCenterResp> data) {
				// The dialog closes before the attachment check, so a late answer still dismisses
				// it.
				if (withLoading)
					hideLoading();
				if (getActivity() == null)
					return;
				lv_msg.onRefreshComplete();
				// Offset 0 replaces the list and later offsets append. An empty later page only
				// shows a toast that there is no more.
				if (skip == 0) {
					msgList.clear();
				} else if (data.isEmpty()) {
					ToastHelper.showMsg(getActivity(), getString(R.string.home_msg_no_more), false);
				}
				msgList.addAll(data);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(String message) {
				if (withLoading)
					hideLoading();
				if (getActivity() == null)
					return;
				// A failure ends the pull animation and keeps the current list.
				lv_msg.onRefreshComplete();
				ToastHelper.showMsg(getActivity(), message, false);
			}
		});
	}
}
