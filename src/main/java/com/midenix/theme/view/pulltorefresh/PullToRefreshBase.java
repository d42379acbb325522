/*
 * Builds a vertical layout with the subclass's scrolling view filling the height above a hidden
 * progress footer. onInterceptTouchEvent takes over a move once the finger has gone up past the
 * touch slop while canPull holds. onTouchEvent then shifts the layout up by half the pull and, on
 * release, scrolls back and may start a refresh. mRefreshing stays set until onRefreshComplete,
 * and with no mode set nothing is ever pulled.
 */
package com.midenix.theme.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A layout around a scrolling view. With the content scrolled to its end, dragging further up past
 * a threshold and letting go shows a loading footer and calls the refresh listener once; the next
 * pull is taken after onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	private final View mFooter;
	private final int mTouchSlop;
	private final int mThreshold;

	private Mode mMode;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Release distance needed for a refresh, 60dp; at density 2 that is 120 pixels.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 gives the content all the space the footer does not use.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mFooter = new ProgressBar(context);
		mFooter.setVisibility(View.GONE);
		LayoutParams footerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		footerParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(mFooter, footerParams);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the content is scrolled to its end. */
	protected abstract boolean isReadyForPullEnd();

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mFooter.setVisibility(View.GONE);
	}

	private boolean canPull() {
		return mMode == Mode.PULL_FROM_END && !mRefreshing && isReadyForPullEnd();
	}

	/** A drag, once begun, lasts; it begins when a pull past the touch slop can be taken. */
	private boolean isDragging(float pulled) {
		return mBeingDragged || (pulled > mTouchSlop && canPull());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The pulled distance is start minus current y, so it grows as the finger moves up.
			mBeingDragged = isDragging(mInitialY - event.getY());
			break;
		default:
			// Up, cancel and any other action end a drag.
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Measured from mInitialY, which the down event set in either method.
		float pulled = mInitialY - event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only where the content took no touch, as below a short grid.
			mInitialY = event.getY();
			return canPull();
		case MotionEvent.ACTION_MOVE:
			mBeingDragged = isDragging(pulled);
			if (mBeingDragged) {
				// Half the pull and never below zero: a 100-pixel pull scrolls 50, and a downward
				// move scrolls 0.
				scrollTo(0, (int) Math.max(0, pulled / 2));
			}
			return mBeingDragged;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mBeingDragged) {
				return false;
			}
			mBeingDragged = false;
			scrollTo(0, 0);
			// Only a real release past the threshold refreshes; a cancel or a short pull just
			// snaps back.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled > mThreshold) {
				// Blocks further pulls through canPull until onRefreshComplete.
				mRefreshing = true;
				mFooter.setVisibility(View.VISIBLE);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
			}
			return true;
		}
		return false;
	}
}
