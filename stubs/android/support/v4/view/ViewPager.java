package android.support.v4.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Stand-in for the Android support library's ViewPager, under the shrunk names that the app's code
 * uses: a small working pager written from its callers for this project. Pages lie side by side,
 * each the size of the pager; a horizontal drag moves them and the release settles on the page that
 * covers most of the pager.
 */
public class ViewPager extends ViewGroup {

	/** Listens to the pager. */
	public interface e {
		/** The page at the left edge, how far it is scrolled off to the left, in [0, 1), and in px. */
		void a(int position, float positionOffset, int positionOffsetPixels);

		/** A page became current. */
		void a(int position);
	}

	private static final int SETTLE_DURATION = 300;

	private android.support.v4.view.e adapter;
	private Object[] keys = new Object[0];
	private e listener;
	private int current;
	private final Scroller scroller;
	private final int touchSlop;
	private float downX;
	private float lastX;
	private boolean dragging;

	private final Runnable settleRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	public ViewPager(Context context) {
		super(context);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(android.support.v4.view.e adapter) {
		this.adapter = adapter;
		keys = new Object[adapter.a()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = adapter.a(this, i);
		}
		requestLayout();
	}

	public void setOnPageChangeListener(e listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int item) {
		settle(item);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = positionOf(child);
			child.layout(position * width, 0, (position + 1) * width, b - t);
		}
		if (changed) {
			scroller.abortAnimation();
			scrollTo(current * width, 0);
		}
	}

	private int positionOf(View child) {
		for (int i = 0; i < keys.length; i++) {
			if (adapter.a(child, keys[i])) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = !scroller.isFinished();
			scroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			scroller.abortAnimation();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int max = (keys.length - 1) * getWidth();
				scrollTo((int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX())), 0);
			}
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			settle(getWidth() > 0 ? Math.round(getScrollX() / (float) getWidth()) : current);
			return true;
		}
		return false;
	}

	/** Makes item the current page, scrolls to it, then reports it if it changed. */
	private void settle(int item) {
		boolean changed = item != current;
		current = item;
		removeCallbacks(settleRunnable);
		scroller.startScroll(getScrollX(), 0, item * getWidth() - getScrollX(), 0, SETTLE_DURATION);
		post(settleRunnable);
		if (changed && listener != null) {
			listener.a(item);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int width = getWidth();
		if (listener != null && width > 0) {
			int position = l / width;
			int pixels = l - position * width;
			listener.a(position, pixels / (float) width, pixels);
		}
	}
}
