package com.app.free.studio.customer;

import android.support.v4.view.e;
import android.view.View;

/**
 * The pager adapter under readable names, joined to the support library's shrunk ones.
 */
public abstract class BasePagerAdapter extends e {

	public abstract Object instantiateItem(View container, int position);

	public abstract void destroyItem(View container, int position);

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	@Override
	public final Object a(View container, int position) {
		return instantiateItem(container, position);
	}

	@Override
	public final void b(View container, int position) {
		destroyItem(container, position);
	}

	@Override
	public final int a() {
		return getCount();
	}

	@Override
	public final boolean a(View view, Object object) {
		return isViewFromObject(view, object);
	}
}
