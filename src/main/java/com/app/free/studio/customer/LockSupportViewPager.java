package com.app.free.studio.customer;

import android.content.Context;

/**
 * The pager of pager modes 2 and 3, filled through the support library's adapter.
 */
public class LockSupportViewPager extends LockViewPager {

	public LockSupportViewPager(Context context) {
		super(context);
	}
}
