/*
 * Draws one outlined dot per adapter page of an attached ViewPager, centred horizontally, plus one
 * filled dot for the current page. setViewPager registers this view as the pager's page listener.
 * In snap mode onPageSelected moves the fill; otherwise onPageScrolled moves it fractionally
 * between dots. destroy detaches the listener, and onDraw draws nothing while no pager or adapter
 * is set.
 */
package com.midenix.theme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot per pager page, the current one filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	private ViewPager mViewPager;
	private boolean mSnap;
	private int mCurrentPage;
	private float mPageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 4dp radius; the stroke width, dot spacing and centring all derive from it.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(mRadius / 3);
		mPaintStroke.setColor(0xFF33B5E5);
		mPaintFill.setColor(0xFF33B5E5);
	}

	/**
	 * With snap set the filled dot jumps on page selection, else it follows the scroll.
	 */
	public void setViewPager(ViewPager viewPager, boolean snap) {
		mViewPager = viewPager;
		mSnap = snap;
		mCurrentPage = viewPager.getCurrentItem();
		// Replaces any page listener already set on the pager, so other code that set one loses
		// its callbacks.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	public void destroy() {
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
			mViewPager = null;
		}
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		float step = mRadius * 3;
		// Centres the row of dot centres: for width 300, density 1 and 6 pages, step is 12, and
		// the first centre sits at (300 - 60) / 2 = 120 and the last at 180.
		float left = (getWidth() - step * (count - 1)) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, mPaintStroke);
		}
		// In follow mode the fill sits between dots: page 2 scrolled 0.5 puts it at left + 2.5
		// steps.
		float filled = mSnap ? mCurrentPage : mCurrentPage + mPageOffset;
		canvas.drawCircle(left + filled * step, cy, mRadius, mPaintFill);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!mSnap) {
			mCurrentPage = position;
			mPageOffset = positionOffset;
			invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mSnap) {
			mCurrentPage = position;
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
