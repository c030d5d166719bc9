/*
 * Stand-in for the sticky list headers library's StickyListHeadersListView: a ListView that shows the
 * adapter's header view above the first item of each run with the same header id, and keeps the
 * current run's header pinned at the top while scrolling. Each row is one item (its header folded in
 * above it), so click and selection positions are data positions.
 */
package com.ender.android.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {
	private StickyListHeadersAdapter mAdapter;
	private View mSticky;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		mAdapter = adapter;
		super.setAdapter(new HeaderWrapper(adapter));
	}

	private boolean startsRun(int position) {
		return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition();
		if (mAdapter == null || getChildCount() == 0 || first >= mAdapter.getCount()) {
			return;
		}
		// 顶部固定显示当前这一组的 header; 下一组到来时把它顶上去
		mSticky = mAdapter.getHeaderView(first, mSticky, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mSticky.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int h = mSticky.getMeasuredHeight();
		mSticky.layout(0, 0, width, h);
		int top = getPaddingTop();
		if (getChildCount() > 1 && first + 1 < mAdapter.getCount() && startsRun(first + 1)) {
			top = Math.min(top, getChildAt(1).getTop() - h);
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mSticky.draw(canvas);
		canvas.restore();
	}

	/** 一行 = (组首时的 header) + item */
	private class HeaderWrapper extends BaseAdapter {
		private final StickyListHeadersAdapter inner;

		HeaderWrapper(StickyListHeadersAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView == null ? new Row(parent.getContext()) : (Row) convertView;
			if (startsRun(position)) {
				row.setHeader(inner.getHeaderView(position, row.header, parent));
			} else if (row.header != null) {
				row.header.setVisibility(View.GONE);
			}
			row.setItem(inner.getView(position, row.item, parent));
			return row;
		}
	}

	private static class Row extends LinearLayout {
		View header;
		View item;

		Row(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void setHeader(View v) {
			if (v != header) {
				if (header != null) {
					removeView(header);
				}
				header = v;
				addView(v, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			v.setVisibility(View.VISIBLE);
		}

		void setItem(View v) {
			if (v != item) {
				if (item != null) {
					removeView(item);
				}
				item = v;
				addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}
}
