/*
 * Wraps a three-column GridView for pull-from-end refresh and forwards the adapter and the click
 * listener to it. isReadyForPullEnd is true when there is nothing to show, or when the last item's
 * cell is on screen with its bottom inside the grid's bottom padding.
 */
package com.midenix.theme.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context);
		gridView.setNumColumns(3);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		// No adapter or no items counts as being at the end, so a pull is accepted over an empty
		// grid.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = adapter.getCount() - 1;
		if (mRefreshableView.getLastVisiblePosition() < last) {
			return false;
		}
		// The child index is position minus the first visible position; for example, last 26 with
		// first visible 18 is child 8.
		View lastChild = mRefreshableView.getChildAt(last - mRefreshableView.getFirstVisiblePosition());
		return lastChild != null
				&& lastChild.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}
}
