/*
 * Rotates pages around their vertical axis during a swipe when the Tablet effect is set. The
 * adapter must call setObjectForPosition for each page it creates. onPageScrolled looks up the
 * objects for the two visible positions, finds their child views through the adapter's
 * isViewFromObject, and sets each view's rotation.
 */
package com.midenix.theme.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * A ViewPager that turns its pages while they scroll. The adapter records each page's object by
 * position, and the pages' views are found through those objects.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Tablet
	}

	private static final float TABLET_MAX_ROTATION = 30.0f;

	private TransitionEffect mEffect;
	/**
	 * Position-to-object map; entries are replaced but never removed here, so a stale object
	 * simply matches no child.
	 */
	private SparseArray<Object> mObjs = new SparseArray<Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	private View findViewFromObject(int position) {
		Object obj = mObjs.get(position);
		PagerAdapter adapter = getAdapter();
		if (obj == null || adapter == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.Tablet) {
			// The leaving page turns away to the left while the coming page turns in from the right.
			animateTablet(findViewFromObject(position), TABLET_MAX_ROTATION * offset);
			// At offset 0 the leaving page is flat and the coming page is at -30 degrees; at
			// offset 0.25 they are at 7.5 and -22.5.
			animateTablet(findViewFromObject(position + 1), TABLET_MAX_ROTATION * (offset - 1));
		}
		// Called after the rotations so the base pager's own scrolling and listener dispatch still
		// happen.
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void animateTablet(View view, float rotation) {
		if (view != null) {
			view.setPivotX(view.getMeasuredWidth() * 0.5f);
			view.setPivotY(view.getMeasuredHeight() * 0.5f);
			view.setRotationY(rotation);
		}
	}
}
