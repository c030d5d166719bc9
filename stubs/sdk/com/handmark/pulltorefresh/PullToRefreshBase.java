/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase: a frame around a scrollable view.
 * Dragging down while the view is at its top calls onPullDownToRefresh; dragging up while it is at
 * its end calls onPullUpToRefresh (both directions are always on). onRefreshComplete ends a refresh.
 */
package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private final float mPullDistance;
	private float mDownY;
	private boolean mReadyDown;
	private boolean mReadyUp;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 拉动超过 60dp 才算
		mPullDistance = 60 * context.getResources().getDisplayMetrics().density;
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** 是否已在顶部, 可下拉刷新 */
	protected abstract boolean isReadyForPullDown();

	/** 是否已到底部, 可上拉加载 */
	protected abstract boolean isReadyForPullUp();

	/** 刷新开始/结束时更新提示 */
	protected abstract void onRefreshingChanged(boolean refreshing, boolean pullingDown);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		onRefreshingChanged(false, false);
	}

	protected void startRefresh(boolean pullingDown) {
		if (mRefreshing || mListener == null) {
			return;
		}
		mRefreshing = true;
		onRefreshingChanged(true, pullingDown);
		if (pullingDown) {
			mListener.onPullDownToRefresh(this);
		} else {
			mListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mReadyDown = isReadyForPullDown();
			mReadyUp = isReadyForPullUp();
			// 子 View 不接手时也要收到后续事件
			return handled || mReadyDown || mReadyUp;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			if (mReadyDown && dy > mPullDistance) {
				startRefresh(true);
			} else if (mReadyUp && -dy > mPullDistance) {
				startRefresh(false);
			}
			mReadyDown = false;
			mReadyUp = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mReadyDown = false;
			mReadyUp = false;
			break;
		}
		return handled;
	}
}
