package com.app.free.studio.customer;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * The pager adapter of LockViewPager: a page is removed by its position alone.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	public abstract void destroyItem(View container, int position);

	@Override
	public final void destroyItem(View container, int position, Object object) {
		destroyItem(container, position);
	}
}
