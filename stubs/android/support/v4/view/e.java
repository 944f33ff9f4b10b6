package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the Android support library's pager adapter, under the shrunk name that the app's
 * code uses. Written from its callers for this project.
 */
public abstract class e {

	/** Adds the page at position to the container and returns its key. */
	public abstract Object a(View container, int position);

	/** Removes the page at position from the container. */
	public abstract void b(View container, int position);

	/** The number of pages. */
	public abstract int a();

	/** Whether view is the page that the key stands for. */
	public abstract boolean a(View view, Object object);
}
