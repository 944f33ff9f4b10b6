package com.app.free.studio.customer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * A pager whose paging can be turned off in the middle of a drag: it then stops following the
 * finger and settles back on its current page when the finger lifts. The next touch turns paging
 * on again.
 */
public class LockViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public LockViewPager(Context context) {
		super(context);
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			pagingEnabled = true;
		}
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			pagingEnabled = true;
		}
		if (pagingEnabled) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A cancelled drag settles back on the current page.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			return super.onTouchEvent(ev);
		}
		return true;
	}
}
