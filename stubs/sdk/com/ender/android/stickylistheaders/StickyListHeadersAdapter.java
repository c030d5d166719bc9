/*
 * Stand-in for the sticky list headers library's StickyListHeadersAdapter: a list adapter that also
 * names each item's header (items in a run with the same header id share one header).
 */
package com.ender.android.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
