/*
 * Stand-in for the pull-to-refresh library's PullToRefreshListView: a ListView whose one header row
 * shows the pull state (so list positions are data positions + 1). Pull down at the top refreshes;
 * pull up at the end, or scrolling to the last row, loads more. setEmptyView places the given view
 * in this frame and shows it while the adapter is empty.
 */
package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private TextView mHeader;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private boolean mAtEnd;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		mHeader.setPadding(0, pad, 0, pad);
		mHeader.setText("下拉刷新");
		mRefreshableView.addHeaderView(mHeader, null, false);
		mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 用户滚动到最后一行时 (刚到达的那一刻) 加载更多
				boolean atEnd = totalItemCount > mRefreshableView.getHeaderViewsCount()
						&& firstVisibleItem + visibleItemCount >= totalItemCount;
				if (atEnd && !mAtEnd && mScrollState != SCROLL_STATE_IDLE) {
					startRefresh(false);
				}
				mAtEnd = atEnd;
			}
		});
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	public void setEmptyView(View emptyView) {
		if (emptyView.getParent() == null) {
			addView(emptyView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mRefreshableView.setEmptyView(emptyView);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = mRefreshableView;
		if (lv.getVisibility() != View.VISIBLE || lv.getChildCount() == 0) {
			return true;
		}
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = mRefreshableView;
		if (lv.getVisibility() != View.VISIBLE || lv.getCount() <= lv.getHeaderViewsCount()) {
			return false;
		}
		int last = lv.getChildCount() - 1;
		return last >= 0 && lv.getLastVisiblePosition() == lv.getCount() - 1
				&& lv.getChildAt(last).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	@Override
	protected void onRefreshingChanged(boolean refreshing, boolean pullingDown) {
		mHeader.setText(refreshing && pullingDown ? "正在刷新..." : "下拉刷新");
	}
}
