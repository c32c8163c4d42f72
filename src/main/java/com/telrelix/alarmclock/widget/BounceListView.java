/*
 * A ListView whose vertical overscroll limit is fixed at 50dp, converted to pixels once at
 * construction and used in place of the limit the framework passes in.
 */
package com.telrelix.alarmclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that can be pulled up to 50dp past its ends; AbsListView springs it back on release.
 */
public class BounceListView extends ListView {

	private static final int MAX_OVERSCROLL_DP = 50;

	private int maxOverScrollY;

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Example: at density 2.0 this is 50 * 2.0 = 100 px; the cast drops any fraction.
		maxOverScrollY = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only the vertical limit is swapped; horizontal overscroll keeps the caller's
		// maxOverScrollX.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				this.maxOverScrollY, isTouchEvent);
	}
}
