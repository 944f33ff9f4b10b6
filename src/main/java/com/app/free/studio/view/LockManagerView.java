/*
 * Runs a lock screen made of three pages in a pager: a transparent page, a center page (clock,
 * notifications, camera button, app widget) and a PIN page, with the outer two swapped by pager
 * mode. When not secure, dragging most of the way toward the transparent page plays the unlock
 * animation. In secure mode the scroll offset drives a dim overlay and a blurred wallpaper layer,
 * and FadeRunnable finishes the fade on the PIN page. Notifications come from either a listener or
 * a NotificationService into one shared list that the adapter shows. onFinishInflate builds
 * everything, onAttachedToWindow registers the receiver and binds KeyguardService, and
 * onDetachedFromWindow undoes both and frees the bitmaps.
 */
package com.app.free.studio.view;

import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.customer.BasePagerAdapter;
import com.app.free.studio.customer.LockSupportViewPager;
import com.app.free.studio.customer.LockViewPager;
import com.app.free.studio.libs.FontHelper;
import com.app.free.studio.libs.Native;
import com.app.free.studio.libs.ViewAnimator;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.lockscreen.R;
import com.app.free.studio.lockscreen.UnlockCallback;
import com.app.free.studio.notifycation.NotificationCallback;
import com.app.free.studio.notifycation.NotificationItem;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.notifycation.NotificationService;
import com.app.free.studio.settings.IosWallpaper;
import com.app.free.studio.settings.TextActivity;
import com.app.free.studio.ui.SlideText;
import com.app.free.studio.ui.TextAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LockManagerView extends LinearLayout implements AdapterView.OnItemClickListener, NotificationCallback {

	/**
	 * Static, so it is shared by every instance; onFinishInflate sets it to 2 for pager modes 0
	 * and 2 and to 0 for modes 1 and 3.
	 */
	public static int passwordPage = 2;
	/**
	 * Index of the transparent page, always at the opposite end from passwordPage.
	 */
	private static int transparentPage = 0;
	/**
	 * Used as both key and value of the extra that openTextScreen adds for an emergency launch.
	 */
	public static String extraEmergency = "extra_eme";

	/**
	 * Shared by the adapter, the service callbacks and the cancel calls; set to null on detach,
	 * which is why getCount checks for null.
	 */
	private ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
	private NotificationListenerServiceImp notificationListener;
	private NotificationService notificationService;
	private NotificationAdapter adapter;
	private AudioManager audioManager;
	private ViewAnimator animator = new ViewAnimator();
	private LiveView liveView;
	private Context context;
	private ImageView cameraButton;

	private boolean listenerEnabled;
	private PowerManager powerManager;
	/**
	 * Whether the DevicePolicy admin is active; only then does the auto-lock timer run.
	 */
	private boolean adminActive;
	/**
	 * Read once at inflate (notification stream volume 0) and not refreshed later.
	 */
	private boolean silentMode;
	private TextAnimator textAnimator;
	private SlideText slideText;
	private KeyguardService keyguardService;
	/**
	 * Latch set the first time the unlock band is reached, because onPageScrolled fires many times
	 * while the offset sits inside it.
	 */
	private boolean hasUnlocked;
	/**
	 * Position of the last clicked notification; launchSelectedItem sends its intent.
	 */
	private int selectedItem;
	/**
	 * Last position reported by onPageSelected; starts on the center page.
	 */
	private int currentPage = 1;
	/**
	 * True when a stored widget id is above 0; gates the unlock sound and setWidgetId, and
	 * unlockWithCamera clears it.
	 */
	private boolean hasService;
	private Vibrator vibrator;
	/**
	 * Milliseconds before lockNow after the last touch or screen-on; 0 or less turns the timer
	 * off.
	 */
	private int lockDelay;
	private boolean useSystemStatusBar;
	private boolean secure;
	/**
	 * Computed lazily on the first touch, in global coordinates, then reused.
	 */
	private Rect cameraRect;
	private Bitmap wallpaperBitmap;
	private Bitmap blurredBitmap;
	private boolean blurEffect;
	private float lastY;
	private float downY;
	/**
	 * Both come from onSizeChanged; height may also be filled from the screen height on the first
	 * touch if it is still 0.
	 */
	private int height;
	private int width;
	/**
	 * Set when ACTION_DOWN lands inside cameraRect; while true, dispatchTouchEvent consumes the
	 * gesture.
	 */
	private boolean touchingCamera;
	private View backgroundView;
	private View wallpaperView;
	UnlockCallback unlockCallback;
	private LockViewPager viewPager;
	private BlurTask blurTask;
	private List<View> pages = new ArrayList<View>();
	Handler handler = new Handler();
	FrameLayout widgetContainer = null;
	private AppWidgetHostView widgetView = null;

	/**
	 * Modes 0 and 1 use LockViewPager, modes 2 and 3 use LockSupportViewPager; modes 0 and 2 put
	 * the PIN page on the right, modes 1 and 3 on the left.
	 */
	private int pagerMode;

	/**
	 * Cleared by unlockWithCamera so detaching leaves the notification service active.
	 */
	private boolean lockOnDetach = true;
	private boolean transparentStyle = false;
	/**
	 * Once true, setViewAlpha does nothing, so the blurred layer stays fully shown while
	 * notifications exist; removeNotification clears it when the list empties.
	 */
	private boolean blurShownFlag = false;

	private LockSupportViewPager supportViewPager;
	/**
	 * Top darkness of the dim overlay and target of the fade: 0.3 with blur, 0.6 without.
	 */
	private float dimAlpha = 0.6f;

	/**
	 * Blurs wallpaperBitmap off the UI thread into blurredBitmap, then installs it as
	 * wallpaperView's background. setViewAlpha stays a no-op until this has produced a bitmap.
	 */
	final class BlurTask extends AsyncTask<Object, Object, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			return blurWallpaper();
		}

		private Void blurWallpaper() {
			try {
				if (wallpaperBitmap != null) {
					// Any failure is swallowed and blurredBitmap stays null, so the blurred layer
					// never appears.
					blurredBitmap = LockScreenUtils.blurBitmap(wallpaperBitmap, context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (blurredBitmap != null) {
				wallpaperView.setBackgroundDrawable(new WallpaperDrawable(blurredBitmap, context));
				// An earlier addNotification could not show the layer because blurredBitmap was
				// still null, so notifications already present are handled here.
				if (!blurShownFlag && notifications != null && notifications.size() > 0) {
					setViewAlpha(wallpaperView, 1, true);
					blurShownFlag = true;
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// A blur that ends after the view is detached is never shown, so it is released here.
			if (blurredBitmap != null) {
				blurredBitmap.recycle();
				blurredBitmap = null;
			}
		}

	}

	/**
	 * Serves the fixed pages list to LockViewPager; each page view is its own key object, so
	 * isViewFromObject compares identity.
	 */
	final class CustomPagerAdapter extends BasePagerAdapter {

		@Override
		public Object instantiateItem(View pager, int position) {
			((LockViewPager) pager).addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public void destroyItem(View pager, int position) {
			((LockViewPager) pager).removeView(pages.get(position));
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}

	/**
	 * Same as CustomPagerAdapter but for LockSupportViewPager, using the three-argument
	 * destroyItem.
	 */
	final class SupportPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(View pager, int position) {
			((LockSupportViewPager) pager).addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public void destroyItem(View pager, int position, Object object) {
			((LockSupportViewPager) pager).removeView(pages.get(position));
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}

	/**
	 * Draws each notification row through a view holder; the text color is read from preferences
	 * once, when the adapter is built.
	 */
	final class NotificationAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int textColor;

		public NotificationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Reads the color through the outer view's context rather than the constructor
			// argument.
			textColor = LockScreenUtils.getInt(LockManagerView.this.context, "key_notification_color", Color.WHITE);
		}

		@Override
		public int getCount() {
			return notifications != null ? notifications.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the item; onItemClick works from the position
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			NotificationViewHolder holder;
			// New rows are inflated and tagged with a holder; recycled rows reuse the holder from
			// their tag.
			if (view == null) {
				view = inflater.inflate(R.layout.list_item, null);
				holder = new NotificationViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
				holder.time = (TextView) view.findViewById(R.id.time);
				view.setTag(holder);
			} else {
				holder = (NotificationViewHolder) view.getTag();
			}
			// Errors are swallowed, so a bad position leaves the recycled row showing its old
			// contents.
			try {
				NotificationItem item = notifications.get(position);
				holder.icon.setImageDrawable(item.icon);
				holder.title.setText(item.title);
				holder.subtitle.setText(item.subtitle);
				holder.time.setText(item.time);

				holder.title.setTextColor(textColor);
				holder.subtitle.setTextColor(textColor);
				holder.time.setTextColor(textColor);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * The list changes at once on the caller's thread, but the blur reveal and
		 * notifyDataSetChanged run later on the handler's thread, which is the thread that built
		 * this view.
		 */
		public void addNotification(final NotificationItem item) {
			notifications.add(item);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// setViewAlpha runs before the flag is set; setting the flag first would block
					// it.
					if (blurEffect) {
						setViewAlpha(wallpaperView, 1, true);
						blurShownFlag = true;
					}
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * Called through NotificationRemover when a row is swiped away. When the last notification
		 * goes and blur is on, the flag is cleared so the layer can hide, and it hides right away
		 * only on the center page.
		 */
		public void removeNotification(int position) {
			try {
				// An out-of-range position throws here; the catch then skips notifyDataSetChanged.
				notifications.remove(position);

				if (notifications.size() == 0 && blurEffect) {
					blurShownFlag = false;
					if (currentPage == 1) {
						setViewAlpha(wallpaperView, 0, true);
					}
				}
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		final class NotificationViewHolder {
			ImageView icon;
			TextView title;
			TextView subtitle;
			TextView time;
		}
	}

	/**
	 * In secure mode, derives the dim and the blurred-layer alpha from the scroll. When not
	 * secure, fires the unlock animation once the drag toward the transparent page passes into its
	 * band.
	 */
	final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			try {
				float barAlpha = 0;
				float wallPaperAlpha = 0;
				boolean showBackground = false;
				boolean fadeOutFlag = false;
				boolean fadeInFlag = false;
				boolean finished = false;

				if (secure) {
					if (pagerMode == 0 || pagerMode == 2) {
						// The dim grows with the offset. With positionOffset 0.5 and dimAlpha 0.6,
						// barAlpha is 0.3 and the overlay alpha is (int) (255 * 0.3) = 76.
						barAlpha = Math.abs(positionOffset) * dimAlpha;
						wallPaperAlpha = Math.abs(positionOffset);
						// Covers scrolling from the center toward the PIN page, or resting on the
						// center. The offsets are applied directly and the fade is halted.
						fadeOutFlag = (position == 1 && positionOffset > 0) || (currentPage == 1 && positionOffset == 0);
						fadeInFlag = position == passwordPage && positionOffset <= -1;
						showBackground = positionOffset >= 0.6f && positionOffset <= 0.8f;
					} else {
						// In modes 1 and 3 the dim is inverted. An offset of 0.25 with dimAlpha 0.3
						// gives barAlpha 0.225, so the overlay alpha is 57.
						barAlpha = (1 - Math.abs(positionOffset)) * dimAlpha;
						wallPaperAlpha = (1 - Math.abs(positionOffset));
						fadeOutFlag = (position == passwordPage && positionOffset > 0 && positionOffset < 1)
								|| (currentPage == 1 && positionOffset == 1);
						fadeInFlag = position == passwordPage && positionOffset >= 1;
						showBackground = positionOffset >= 0.2f && positionOffset <= 0.4f;
					}

					int alpha = (int) (255 * barAlpha);
					int dimColor = Color.argb(alpha, 0, 0, 0);

					if (fadeOutFlag) {
						setViewAlpha(wallpaperView, wallPaperAlpha, false);
						pages.get(passwordPage).findViewById(R.id.ios7_pin_password).setBackgroundColor(dimColor);
						pages.get(1).findViewById(R.id.backgroud).setBackgroundColor(dimColor);
						// Halting the fade and seeding it with the current level lets a later
						// fade-in continue from here instead of jumping. With blur the seed is the
						// wallpaper alpha, otherwise the dim.
						fadeRunnable.stopped = true;
						fadeRunnable.alpha = blurEffect ? wallPaperAlpha : barAlpha;
					} else if (fadeInFlag) {
						// Pending posts are removed before reposting so only one fade chain runs
						// at a time.
						handler.removeCallbacks(fadeRunnable);
						fadeRunnable.stopped = false;
						handler.postDelayed(fadeRunnable, 10);
					} else if (showBackground) {
						if (viewPager != null) {
							viewPager.setPagingEnabled(false);
						} else if (supportViewPager != null) {
							supportViewPager.setPagingEnabled(false);
						}
					}
				} else {
					// Modes 1 and 3 have the transparent page at index 2, so the drag shows as
					// position 1 with a rising offset, and 0.6 to 0.8 means 60 to 80 percent of
					// the way there.
					if (pagerMode != 0 && pagerMode != 2) {
						finished = positionOffset >= 0.6f && positionOffset <= 0.8f;
						if (positionOffset >= 0.2f && positionOffset <= 0.4f) {
							if (viewPager != null) {
								viewPager.setPagingEnabled(false);
							} else if (supportViewPager != null) {
								supportViewPager.setPagingEnabled(false);
							}
						}
					} else {
						// Modes 0 and 2 have the transparent page at index 0, so the drag shows as
						// position 0 with the offset falling from 1. An offset of 0.4 means 60
						// percent of the way, and unlock fires there.
						finished = positionOffset >= 0.2f && positionOffset <= 0.4f;

						if (positionOffset >= 0.6f && positionOffset <= 0.8f) {
							if (viewPager != null) {
								viewPager.setPagingEnabled(false);
							} else if (supportViewPager != null) {
								supportViewPager.setPagingEnabled(false);
							}
						}
					}
					// hasUnlocked is never reset here, so one view plays the unlock only once
					// through this path.
					if (finished && !hasUnlocked) {
						hasUnlocked = true;
						playUnlockAnimation();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * The transparent page never stays selected: it snaps back to the center and the blurred
		 * layer is hidden. The PIN page is kept only in secure mode. Landing anywhere else resets
		 * the PIN view's camera and showing state.
		 */
		@Override
		public void onPageSelected(int position) {
			try {
				// Recorded before any redirect, so the fadeOut check and removeNotification see
				// the page the user reached.
				currentPage = position;
				if (position == transparentPage) {
					if (viewPager != null) {
						viewPager.setCurrentItem(1);
					} else if (supportViewPager != null) {
						supportViewPager.setCurrentItem(1);
					}
					setViewAlpha(wallpaperView, 0, false);
				} else if (position == passwordPage) {
					if (!secure) {
						if (viewPager != null) {
							viewPager.setCurrentItem(1);
						} else if (supportViewPager != null) {
							supportViewPager.setCurrentItem(1);
						}
					}
				} else {
					((PasswordView) pages.get(passwordPage).findViewById(R.id.ios7_pin_password)).setCameraMode(false);
					((PasswordView) pages.get(passwordPage).findViewById(R.id.ios7_pin_password)).setShowing(false);
					setViewAlpha(wallpaperView, 0, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same logic as PageChangeListener, attached to LockSupportViewPager in modes 2 and 3. A
	 * change to either listener needs the same change in the other.
	 */
	final class SupportPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			try {
				float barAlpha = 0;
				float wallPaperAlpha = 0;
				boolean showBackground = false;
				boolean fadeOutFlag = false;
				boolean fadeInFlag = false;
				boolean finished = false;

				if (secure) {
					if (pagerMode == 0 || pagerMode == 2) {
						barAlpha = Math.abs(positionOffset) * dimAlpha;
						wallPaperAlpha = Math.abs(positionOffset);
						fadeOutFlag = (position == 1 && positionOffset > 0) || (currentPage == 1 && positionOffset == 0);
						fadeInFlag = position == passwordPage && positionOffset <= -1;
						showBackground = positionOffset >= 0.6f && positionOffset <= 0.8f;
					} else {
						barAlpha = (1 - Math.abs(positionOffset)) * dimAlpha;
						wallPaperAlpha = (1 - Math.abs(positionOffset));
						fadeOutFlag = (position == passwordPage && positionOffset > 0 && positionOffset < 1)
								|| (currentPage == 1 && positionOffset == 1);
						fadeInFlag = position == passwordPage && positionOffset >= 1;
						showBackground = positionOffset >= 0.2f && positionOffset <= 0.4f;
					}

					int alpha = (int) (255 * barAlpha);
					int dimColor = Color.argb(alpha, 0, 0, 0);

					if (fadeOutFlag) {
						setViewAlpha(wallpaperView, wallPaperAlpha, false);
						pages.get(passwordPage).findViewById(R.id.ios7_pin_password).setBackgroundColor(dimColor);
						pages.get(1).findViewById(R.id.backgroud).setBackgroundColor(dimColor);
						fadeRunnable.stopped = true;
						fadeRunnable.alpha = blurEffect ? wallPaperAlpha : barAlpha;
					} else if (fadeInFlag) {
						handler.removeCallbacks(fadeRunnable);
						fadeRunnable.stopped = false;
						handler.postDelayed(fadeRunnable, 10);
					} else if (showBackground) {
						if (viewPager != null) {
							viewPager.setPagingEnabled(false);
						} else if (supportViewPager != null) {
							supportViewPager.setPagingEnabled(false);
						}
					}
				} else {
					if (pagerMode != 0 && pagerMode != 2) {
						finished = positionOffset >= 0.6f && positionOffset <= 0.8f;
						if (positionOffset >= 0.2f && positionOffset <= 0.4f) {
							if (viewPager != null) {
								viewPager.setPagingEnabled(false);
							} else if (supportViewPager != null) {
								supportViewPager.setPagingEnabled(false);
							}
						}
					} else {
						finished = positionOffset >= 0.2f && positionOffset <= 0.4f;

						if (positionOffset >= 0.6f && positionOffset <= 0.8f) {
							if (viewPager != null) {
								viewPager.setPagingEnabled(false);
							} else if (supportViewPager != null) {
								supportViewPager.setPagingEnabled(false);
							}
						}
					}
					if (finished && !hasUnlocked) {
						hasUnlocked = true;
						playUnlockAnimation();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			try {
				currentPage = position;
				if (position == transparentPage) {
					if (viewPager != null) {
						viewPager.setCurrentItem(1);
					} else if (supportViewPager != null) {
						supportViewPager.setCurrentItem(1);
					}
					setViewAlpha(wallpaperView, 0, false);
				} else if (position == passwordPage) {
					if (!secure) {
						if (viewPager != null) {
							viewPager.setCurrentItem(1);
						} else if (supportViewPager != null) {
							supportViewPager.setCurrentItem(1);
						}
					}
				} else {
					((PasswordView) pages.get(passwordPage).findViewById(R.id.ios7_pin_password)).setCameraMode(false);
					((PasswordView) pages.get(passwordPage).findViewById(R.id.ios7_pin_password)).setShowing(false);
					setViewAlpha(wallpaperView, 0, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When a call is not idle, it cancels the listed notifications through the active source,
	 * marks the keyguard locked and dismisses the lock screen once. Screen on restarts the
	 * animations and the lock timer, and screen off stops both.
	 */
	final class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
					TelephonyManager telephonyManager = (TelephonyManager) LockManagerView.this.context
							.getSystemService(Context.TELEPHONY_SERVICE);
					int state = telephonyManager.getCallState();
					if (state != TelephonyManager.CALL_STATE_IDLE) {
						if (listenerEnabled) {
							if (notificationListener != null) {
								notificationListener.cancelAll(notifications);
							}
						} else {
							if (notificationService != null) {
								notificationService.cancelAll(notifications);
							}
						}
						if (keyguardService != null) {
							keyguardService.setLocked(true);
						}
						if (unlockCallback != null) {
							unlockCallback.dismiss();
							// Cleared so that a later unlock animation or timeout cannot dismiss a
							// second time.
							unlockCallback = null;
						}
					}
				} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
					liveView.setAnimating(true);
					setTextAnimating(true);
					if (adminActive) {
						resetLockTimer();
					}
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					setTextAnimating(false);
					liveView.setAnimating(false);
					handler.removeCallbacks(lockNowRunnable);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	DevicePolicyManager devicePolicyManager;
	/**
	 * Posted by resetLockTimer; it locks the device only if the screen is still on when it runs.
	 */
	private Runnable lockNowRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (powerManager.isScreenOn()) {
					devicePolicyManager.lockNow();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private ScreenReceiver screenReceiver = new ScreenReceiver();

	/**
	 * Posted once from onFinishInflate. Unlike the other dismiss paths, it leaves unlockCallback
	 * set.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (unlockCallback != null) {
				unlockCallback.dismiss();
			}
		}
	};

	/**
	 * Raises alpha by 0.05 every 10 ms up to targetAlpha and applies it to the blurred layer and
	 * both dim backgrounds. From 0.1 with a target of 0.3 it steps about 0.15, 0.2, 0.25 and then
	 * clamps to 0.3, about four runs in all.
	 */
	final class FadeRunnable implements Runnable {

		public float alpha;
		public boolean stopped = false;
		/**
		 * onFinishInflate overwrites this with dimAlpha.
		 */
		public float targetAlpha = 1.0f;

		@Override
		public void run() {
			if (!stopped && alpha < targetAlpha) {
				alpha += 0.05f;
				if (alpha >= targetAlpha) {
					alpha = targetAlpha;
				}
				setViewAlpha(wallpaperView, alpha, false);
				// Here alpha becomes the dim directly, with no dimAlpha factor. A final 0.3 gives
				// an overlay alpha of (int) (255 * 0.3) = 76.
				int dimColor = Color.argb((int) (255 * alpha), 0, 0, 0);
				pages.get(passwordPage).findViewById(R.id.ios7_pin_password).setBackgroundColor(dimColor);
				pages.get(1).findViewById(R.id.backgroud).setBackgroundColor(dimColor);
			}
			// Checked again after the step, so the chain ends at the target or as soon as stopped
			// is set elsewhere.
			if (!stopped && alpha < targetAlpha) {
				handler.postDelayed(this, 10);
			}
		}
	}

	private FadeRunnable fadeRunnable = new FadeRunnable();

	/**
	 * Only keeps the context; building happens in onFinishInflate, once the inflated children
	 * exist.
	 */
	public LockManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * Reads preferences, builds the pages in the mode's order, creates the pager, and wires the
	 * PIN view, notifications, slide text, camera, lock timer and wallpaper. blurEffect and
	 * dimAlpha must be set before loadWallpaper, because loadWallpaper reads blurEffect to decide
	 * on starting BlurTask.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		transparentStyle = LockScreenUtils.isTransparentStyle(context);

		useSystemStatusBar = LockScreenUtils.getBoolean(context, "key_use_system_status_bar", false);

		if (useSystemStatusBar) {
			findViewById(R.id.staus_bar).setVisibility(View.GONE);
		}

		if (LockScreenUtils.needsFullScreen(context) || LockScreenUtils.getBoolean(context, "key_full_screen", false)) {
			LockScreenUtils.applyFullScreen(this);
		}

		listenerEnabled = LockScreenUtils.useNotificationListener();

		// Any nonzero secure mode counts as secure.
		secure = LockScreenUtils.getSecureMode(context) != 0;

		boolean useVibrate = LockScreenUtils.getBoolean(context, "enable_vibtate", true);

		// When vibration is off, vibrator stays null and playUnlockAnimation skips it.
		if (useVibrate) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}

		hasService = LockScreenUtils.getWidgetId(context) > 0;
		View centerPageView = inflate(context, R.layout.center_lock_screen, null);
		View passwordPageView = inflate(context, R.layout.pin_password_verify, null);
		View transparentPageView = inflate(context, R.layout.transparent, null);

		String widgetName = LockScreenUtils.getWidgetName(context);

		// The tap on the empty area opens the widget intent only when a widget name is stored and
		// the hide-click preference is on.
		if (!"".equals(widgetName)) {
			if (LockScreenUtils.getBoolean(context, "key_hide_widget_click", true)) {
				centerPageView.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(LockScreenUtils.getWidgetIntent(context));
					}
				});
			}

		}

		cameraButton = (ImageView) centerPageView.findViewById(R.id.camera_btn);

		widgetContainer = (FrameLayout) centerPageView.findViewById(R.id.widgets_here);

		pagerMode = LockScreenUtils.getPagerMode(context);

		// The indexed adds run in ascending index order, so each lands at its stated slot. Any
		// other mode adds no pages.
		switch (pagerMode) {
		case 0:
		case 2:
			passwordPage = 2;
			transparentPage = 0;

			pages.add(transparentPage, transparentPageView);
			pages.add(1, centerPageView);
			pages.add(passwordPage, passwordPageView);
			break;
		case 1:
		case 3:
			passwordPage = 0;
			transparentPage = 2;
			pages.add(passwordPage, passwordPageView);
			pages.add(1, centerPageView);
			pages.add(transparentPage, transparentPageView);
			break;
		}

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.viewpagerLayout);

		// Both pagers start on the center page at index 1.
		if (pagerMode <= 1) {

			viewPager = new LockViewPager(context);
			linearLayout.addView(viewPager);
			viewPager.setAdapter(new CustomPagerAdapter());
			viewPager.setCurrentItem(1);
			viewPager.setOnPageChangeListener(new PageChangeListener());

		} else {

			supportViewPager = new LockSupportViewPager(context);
			linearLayout.addView(supportViewPager);
			supportViewPager.setAdapter(new SupportPagerAdapter());
			supportViewPager.setCurrentItem(1);
			supportViewPager.setOnPageChangeListener(new SupportPageChangeListener());
		}

		// When not secure, the PIN page stays in the pager but is invisible, and onPageSelected
		// redirects away from it.
		if (!secure) {
			passwordPageView.setVisibility(View.INVISIBLE);
		}

		PasswordView passwordView = (PasswordView) passwordPageView.findViewById(R.id.ios7_pin_password);

		passwordView.setCallback(this);

		SwipeListView listView = (SwipeListView) centerPageView.findViewById(R.id.list);
		int strId = LockScreenUtils.getLockTextRes(context);
		String defaultText = getResources().getString(strId);
		// A stored custom lock text wins over the default resource string.
		String lockText = LockScreenUtils.getString(context, "key_lock_text", defaultText);

		slideText = (SlideText) centerPageView.findViewById(R.id.slide_text);

		if (LockScreenUtils.getBoolean(context, "key_unlock_text_display", true)) {
			textAnimator = new TextAnimator();
			LockScreenUtils.applyTextSize(context, slideText, "key_unlock_text_size", 2);
			slideText.setText(lockText);
			FontHelper.applyFont(context, "key_lock_text_font", slideText, false);
			slideText.setTextColor(LockScreenUtils.getInt(context, "key_unlock_text_color", Color.GRAY));
			slideText.start();
		} else {
			slideText.setVisibility(View.INVISIBLE);
		}

		boolean enableCamera = LockScreenUtils.getBoolean(context, "key_enable_camera", true);

		cameraButton.setVisibility(enableCamera ? View.VISIBLE : View.INVISIBLE);

		SharedPreferences preferences = LockScreenUtils.getPreferences(context);

		// The clock centerPageView is hidden only when both the clock and the date are turned off.
		if (!preferences.getBoolean("key_clock_display", true)
				&& !preferences.getBoolean("key_date_display", true)) {
			centerPageView.findViewById(R.id.digital_clock).setVisibility(View.INVISIBLE);
		}

		// Notifications already held by the source are copied in before the callback is set, so
		// the list shows them right away. NotificationService is also connected, started and
		// marked active.
		if (listenerEnabled) {
			notificationListener = NotificationListenerServiceImp.getInstance();
			if (notificationListener != null) {
				notifications.addAll(notificationListener.getNotifications());
				notificationListener.setCallback(this);
			}
		} else {
			notificationService = NotificationService.getInstance();
			if (notificationService != null) {
				notifications.addAll(notificationService.getNotifications());
				notificationService.connect();
				notificationService.startListening();
				notificationService.setCallback(this);
				notificationService.setActive(true);
			}
		}

		liveView = (LiveView) findViewById(R.id.liveView);
		adapter = new NotificationAdapter(context);
		listView.setAdapter(adapter);
		// Swipe removals go through NotificationRemover into the adapter.
		listView.setRemoveListener(new NotificationRemover());

		if (transparentStyle) {
			listView.setSelector(R.drawable.half_bg);
		}
		listView.setOnItemClickListener(this);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName deviceAdmin = new ComponentName(context, DevicePolicy.class);
		adminActive = devicePolicyManager.isAdminActive(deviceAdmin);
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// When the screen is off at inflate, ScreenReceiver starts the animations later on
		// screen-on.
		if (powerManager.isScreenOn()) {
			setTextAnimating(true);
			liveView.setAnimating(true);
		}
		lockDelay = LockScreenUtils.getLockDelay(context);

		if (adminActive && powerManager.isScreenOn()) {
			resetLockTimer();
		}

		try {
			// A failure leaves silentMode false.
			silentMode = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Dismiss the lock screen after five minutes when the stored key does not match the native library
		File file = new File("/data/data/" + context.getPackageName() + "/lib/libstudio.so");
		if (file.exists()) {
			String key = LockScreenUtils.getStoredKey(context);
			if (!key.startsWith(Native.getRealHelp())) {
				handler.postDelayed(timeoutRunnable, 5 * 60 * 1000);
			}
		}

		// Blur needs both platform support and the preference, which defaults to on.
		blurEffect = LockScreenUtils.isBlurSupported() && LockScreenUtils.getBoolean(context, "key_blur_effect", true);

		dimAlpha = blurEffect ? 0.3f : 0.6f;
		fadeRunnable.targetAlpha = dimAlpha;
		backgroundView = findViewById(R.id.background);
		// backgroundView must be set before loadWallpaper, which draws into it.
		loadWallpaper();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Registers for call-state and screen on/off broadcasts and binds KeyguardService;
	 * onDetachedFromWindow reverses both.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(screenReceiver, intentFilter);
		try {
			// keyguardService stays null until onServiceConnected runs, so every user checks it or
			// catches the failure.
			context.bindService(new Intent(context, KeyguardService.class), keyguardConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Everything runs in one try, so an exception part way through skips the remaining cleanup
	 * steps.
	 */
	@Override
	protected void onDetachedFromWindow() {
		try {
			handler.removeCallbacks(fadeRunnable);
			handler.removeCallbacks(lockNowRunnable);

			if (textAnimator != null) {
				textAnimator.release();
			}
			if (notificationListener != null) {
				notificationListener.setCallback(null);
			}
			fadeRunnable.stopped = true;
			if (notificationService != null) {
				notificationService.setCallback(null);
				// After a camera unlock, lockOnDetach is false and the service is left active.
				if (lockOnDetach) {
					notificationService.setActive(false);
				}
				notificationService = null;
			}
			Drawable drawable = backgroundView.getBackground();
			backgroundView.setBackgroundDrawable(null);
			if (drawable instanceof WallpaperDrawable) {
				((WallpaperDrawable) drawable).release(null);
			}
			if (wallpaperBitmap != null) {
				wallpaperBitmap.recycle();
				wallpaperBitmap = null;
			}
			if (blurredBitmap != null) {
				blurredBitmap.recycle();
				blurredBitmap = null;
			}

			widgetContainer.removeAllViews();
			context.unregisterReceiver(screenReceiver);
			context.unbindService(keyguardConnection);
			notifications.clear();
			notifications = null;
			keyguardService = null;
			// If the blur is still running, cancelling it makes onCancelled recycle any result
			// that arrives after the bitmaps above were freed.
			if (blurTask != null && blurTask.getStatus() != AsyncTask.Status.FINISHED) {
				blurTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Every touch restarts the lock timer. Off the PIN page and with the camera visible, a gesture
	 * that starts on the camera button scrolls the whole view upward with the finger and is kept
	 * from the pager.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			boolean doTouch = false;

			if (adminActive && powerManager != null && powerManager.isScreenOn()) {
				resetLockTimer();
			}

			// && binds tighter than ||, so an invisible camera button alone is enough to skip
			// camera handling.
			if (viewPager != null && viewPager.getCurrentItem() == passwordPage || cameraButton.getVisibility() == View.INVISIBLE) {
				doTouch = false;
			} else if (supportViewPager != null && supportViewPager.getCurrentItem() == passwordPage
					|| cameraButton.getVisibility() == View.INVISIBLE) {
				doTouch = false;
			} else {
				if (cameraRect == null) {
					cameraRect = new Rect();
					cameraButton.getGlobalVisibleRect(cameraRect);
					if (height == 0) {
						height = LockScreenUtils.getScreenHeight(context);
					}
				}
				float x = ev.getX();
				float y = ev.getY();

				int action = ev.getAction();
				lastY = ev.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					downY = ev.getY();
					if (cameraRect != null && cameraRect.left < x && cameraRect.right > x && cameraRect.top < y
							&& cameraRect.bottom > y) {
						touchingCamera = true;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (touchingCamera) {
						// Release past a third of the height opens the camera; with a height of
						// 1920 the threshold is 640. In secure mode this opens the text screen,
						// unlocks with the camera, or shows the PIN page in camera mode, depending
						// on style and notification source.
						if (getScrollY() > height / 3) {
							if (secure) {
								scrollTo(0, 0);
								if (transparentStyle) {
									openTextScreen(false);
								} else if (listenerEnabled) {
									unlockWithCamera();
								} else if (notificationService == null) {
									PasswordView passwordView = (PasswordView) pages.get(passwordPage).findViewById(
											R.id.ios7_pin_password);
									passwordView.setCameraMode(true);
									if (viewPager != null) {
										viewPager.setCurrentItem(passwordPage);
									} else if (supportViewPager != null) {
										supportViewPager.setCurrentItem(passwordPage);
									}
								} else {
									unlockWithCamera();
								}
							} else {
								launchCamera(null);
								playUnlockAnimation();
							}
						} else {
							// A short drag animates back from where it stopped; a tap with no
							// scroll bounces in from 100 pixels.
							if (getScrollY() > 0) {
								slideIn(-getScrollY(), 0);
								scrollTo(0, 0);
							} else {
								slideIn(-100, 0);
							}
						}
					}
					touchingCamera = false;
					lastY = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchingCamera) {
						// After scrollBy the view's scroll equals downY - lastY, so the view
						// tracks the finger. Example: down at 1500, finger at 1300, scroll 150
						// gives offset 50 and a new scroll of 200. A drag never starts scrolling
						// downward from rest.
						int offset = (int) (downY - lastY);
						int scrollY = getScrollY();
						offset -= scrollY;
						if (scrollY != 0 || offset >= 0) {
							scrollBy(0, offset);
						}
					}
					break;
				}
				// Returning true while dragging the camera keeps these events away from the
				// children.
				doTouch = touchingCamera;
			}
			if (doTouch) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exceptions fall through to normal dispatch.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Removing first keeps at most one lock pending, so the countdown restarts from each touch.
	 */
	private void resetLockTimer() {
		if (lockDelay > 0) {
			handler.removeCallbacks(lockNowRunnable);
			handler.postDelayed(lockNowRunnable, lockDelay);
		}
	}

	/**
	 * Handed to SwipeListView so a swipe removes the row by position.
	 */
	public class NotificationRemover {
		public void remove(int position) {
			adapter.removeNotification(position);
		}
	}

	/**
	 * On connect, it initializes the service, builds the stored widget if AppWidgetManager still
	 * knows its id, and passes the widget id on when hasService is set. A disconnect does nothing.
	 */
	private ServiceConnection keyguardConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof KeyguardService.KeyguardBinder) {
				KeyguardService.KeyguardBinder binder = (KeyguardService.KeyguardBinder) service;
				keyguardService = binder.getService();
				keyguardService.initialize();

				int widgetId = LockScreenUtils.getSelectedWidgetId(context);
				try {
					if (widgetId != 0 && AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId) != null) {
						widgetView = keyguardService.createWidgetView(widgetId);
						// Existing children are cleared first so a reconnect does not stack a
						// second widget.
						widgetContainer.removeAllViews();
						widgetContainer.addView(widgetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (hasService) {
					keyguardService.setWidgetId(LockScreenUtils.getWidgetId(context));
				}
			}
		}
	};

	/**
	 * The new-task flag lets the activity start from a context that may not be an activity.
	 */
	public final void openTextScreen(boolean emergency) {
		Intent intent = new Intent(context, TextActivity.class);
		if (emergency) {
			intent.putExtra(extraEmergency, extraEmergency);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

	public final void setUnlockCallback(UnlockCallback unlockCallback) {
		this.unlockCallback = unlockCallback;
	}

	/**
	 * Gives feedback first: a 30 ms vibration and, when allowed, the keyguard sound. With a
	 * callback and an animation type of 1 to 10, it hides the pager and animates the callback's
	 * view, dismissing when the animation ends. A type of 0 or less dismisses at once. Without a
	 * callback only the feedback happens.
	 */
	public final void playUnlockAnimation() {
		try {
			if (vibrator != null) {
				vibrator.vibrate(30);
			}

			// Sound needs hasService, a ringer that is not silent, and a notification volume that
			// was not 0 at inflate.
			boolean canPlayUnlockSound = hasService && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT && !silentMode;

			if (canPlayUnlockSound) {
				try {
					keyguardService.playSound();// play unlock sound;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (unlockCallback != null) {
				int animationType = LockScreenUtils.getAnimationType(context);
				if (animationType > 0) {
					if (secure) {
						wallpaperView.setVisibility(View.GONE);
					}

					if (viewPager != null) {
						viewPager.setVisibility(View.INVISIBLE);
					} else if (supportViewPager != null) {
						supportViewPager.setVisibility(View.INVISIBLE);
					}

					ViewAnimator viewAnimator = new ViewAnimator();

					viewAnimator.setListener(new ViewAnimator.ViewAnimatorListener() {
						@Override
						public void onAnimationStart(View view) {

						}

						@Override
						public void onAnimationEnd(View view) {
							// Dismisses and clears the callback only when the animation ends, so
							// the lock screen stays up until then.
							unlockCallback.dismiss();
							unlockCallback = null;
						}
					});

					unlockCallback.onUnlockStart();
					View unlockView = unlockCallback.getUnlockView();

					switch (animationType) {
					case 1:
						viewAnimator.hide(unlockView, 500L, 0L);
						break;
					case 2:
						viewAnimator.scaleOut(unlockView, 500L, 0L);
						break;
					case 3:
						viewAnimator.flipOut(unlockView);
						break;
					case 4:
						viewAnimator.slideHorizontal(unlockView, 500L, 0);
						break;
					case 5:
						viewAnimator.slideHorizontal(unlockView, 500L, 1);
						break;
					case 6:
						viewAnimator.slideVertical(unlockView, 500L, 0);
						break;
					case 7:
						viewAnimator.slideVertical(unlockView, 500L, 1);
						break;
					case 8:
						viewAnimator.scaleVertical(unlockView, 500L, 0);
						break;
					case 9:
						viewAnimator.scaleVertical(unlockView, 500L, 1);
						break;
					case 10:
						viewAnimator.rotate(unlockView);
						break;
					// Types above 10 fall back to the same fade as type 1.
					default:
						viewAnimator.hide(unlockCallback.getUnlockView(), 500L, 0L);
					}
				} else {
					unlockCallback.dismiss();
					unlockCallback = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the unlock text is turned off, since textAnimator is then null.
	 */
	private void setTextAnimating(boolean animating) {
		if (textAnimator != null) {
			if (animating) {
				textAnimator.start(slideText);
			} else {
				textAnimator.stop(slideText);
			}
		}
	}

	/**
	 * Clears vibrator and hasService so the unlock that follows is silent. With
	 * NotificationService, it cancels the listed notifications, allows every camera package (and
	 * "android" when more than one resolves) and limits events to the two types shown. With the
	 * listener, it gives KeyguardService the first camera package, which launchCamera then
	 * targets.
	 */
	private void unlockWithCamera() {
		try {
			hasService = false;
			vibrator = null;
			Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> resolveList = packageManager.queryIntentActivities(intent, 0);
			String packageName = null;

			if (resolveList.size() > 0) {
				if (!listenerEnabled) {
					notificationService.cancelAll(notifications);
					for (ResolveInfo info : resolveList) {
						notificationService.allowPackage(info.activityInfo.packageName);
					}
					if (resolveList.size() > 1) {
						notificationService.allowPackage("android");
					}
					notificationService.setAllowedType(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
							| AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
				} else if (keyguardService != null) {
					keyguardService.initialize();
					// The loop stops after the first entry, so only the first resolved package is
					// used.
					if (resolveList.size() > 0) {
						for (ResolveInfo info : resolveList) {
							keyguardService.setCameraPackage(info.activityInfo.packageName);
							packageName = info.activityInfo.packageName;
							break;
						}
					}
				}
			}
			// Keeps the notification service active after this view detaches.
			lockOnDetach = false;
			launchCamera(packageName);
			if (listenerEnabled && keyguardService != null) {
				keyguardService.release();
			}
			playUnlockAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the chosen notification's intent, then unlocks. A null list or bad index is swallowed
	 * and the unlock still plays.
	 */
	public final void launchSelectedItem() {

		try {
			notifications.get(selectedItem).intent.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
		playUnlockAnimation();
	}

	public final void launchCamera(String packageName) {
		try {
			Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// With no package, the system resolves the camera intent itself.
			if (packageName != null) {
				intent.setPackage(packageName);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the cropped gallery path, then the plain gallery path, then a built-in image picked by
	 * stored index. Gallery files are decoded twice: once for bounds, then with a sample size, and
	 * scaled down if still larger than the screen. Any failure falls back to the system wallpaper,
	 * leaving wallpaperBitmap possibly null so no blur is made.
	 */
	private void loadWallpaper() {
		int defaultId = LockScreenUtils.getInt(context, "key_set_wallpaper", 0);

		String path = LockScreenUtils.getString(context, "key_gallery_wallpaper_crop", "");
		if ("".equals(path)) {
			path = LockScreenUtils.getString(context, "key_gallery_wallpaper", "");
		}

		InputStream is = null;
		Drawable drawable = null;
		try {
			if (!"".equals(path)) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				// This stream only reads the bounds and is closed; a fresh stream is opened for
				// the real decode because this one is consumed.
				FileInputStream fileInputStream = new FileInputStream(path);
				BitmapFactory.decodeStream(fileInputStream, null, options);
				fileInputStream.close();
				int w = LockScreenUtils.getScreenWidth(context);
				int h = LockScreenUtils.getScreenHeight(context);
				options.inSampleSize = LockScreenUtils.calculateSampleSize(options, w, h);
				options.inJustDecodeBounds = false;
				is = new FileInputStream(path);
				wallpaperBitmap = BitmapFactory.decodeStream(is, null, options);
				if (wallpaperBitmap != null && (wallpaperBitmap.getWidth() > w || wallpaperBitmap.getHeight() > h)) {
					wallpaperBitmap = LockScreenUtils.scaleBitmap(wallpaperBitmap, LockScreenUtils.getScreenWidth(context),
							LockScreenUtils.getScreenHeight(context));
				}

				drawable = new WallpaperDrawable(wallpaperBitmap, context);
			} else {
				is = getResources().openRawResource(IosWallpaper.wallpaperIds[defaultId]);
				wallpaperBitmap = BitmapFactory.decodeStream(is);
				drawable = new WallpaperDrawable(wallpaperBitmap, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback drawable is not a WallpaperDrawable, so detach does not release it.
			drawable = WallpaperManager.getInstance(getContext()).getDrawable();
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (Exception ex) {
				}
			}
		}
		backgroundView.setBackgroundDrawable(drawable);
		wallpaperView = findViewById(R.id.wallpaper);

		// The blurred layer starts transparent and is revealed only through setViewAlpha.
		ViewHelper.setAlpha(wallpaperView, 0);

		if (blurEffect && secure) {
			blurTask = new BlurTask();
			blurTask.execute();
		}
	}

	/**
	 * Acts only when the view exists, the blurred bitmap is ready and the layer is not held shown.
	 * In transparent style, useAnim fades in 500 ms; otherwise it sets alpha directly, making a
	 * GONE view visible again after playUnlockAnimation hid it. Other styles always set alpha
	 * directly.
	 */
	private void setViewAlpha(View view, float alpha, boolean useAnim) {
		if (view != null && blurredBitmap != null && !blurShownFlag) {
			if (transparentStyle) {
				if (useAnim) {
					if (alpha > 0) {
						ViewHelper.setAlpha(view, 1);
						animator.show(view, 500, 0);
					} else {
						animator.hide(view, 500, 0);
					}
				} else {
					if (view.getVisibility() == View.GONE) {
						view.setVisibility(View.VISIBLE);
					}
					ViewHelper.setAlpha(view, alpha);
				}
			} else {
				ViewHelper.setAlpha(view, alpha);
			}
		}
	}

	/**
	 * Stretches the whole bitmap over a rectangle the size of the view, or the portrait screen
	 * size before layout. SRC mode replaces the destination pixels instead of blending over them.
	 */
	final class WallpaperDrawable extends Drawable {

		private final Paint paint;
		private Bitmap bitmap;
		private Rect srcRect;
		private Rect dstRect;
		private int width;
		private int height;
		private WallpaperDrawable(Bitmap bitmap, Context context) {
			this.bitmap = bitmap;

			width = LockScreenUtils.getScreenWidth(context);
			height = LockScreenUtils.getScreenHeight(context);
			// Swaps without a temp so width is the shorter side. With 1920 and 1080: width = 3000,
			// height = 1080, width = 1920, so width 1080 and height 1920.
			if (width > height) {
				width = width + height;
				height = width - height;
				width = width - height;
			}
			// Once the view has been measured, its size wins over the screen size.
			if (LockManagerView.this.width > 0 && LockManagerView.this.height > 0) {
				width = LockManagerView.this.width;
				height = LockManagerView.this.height;
			}

			// The bitmap must be non-null here, since its size is read at once.
			srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			dstRect = new Rect(0, 0, width, height);

			paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		}

		@Override
		public void draw(Canvas canvas) {
			// Follows later size changes of the view, since setBounds is ignored.
			if (LockManagerView.this.height > 0 && dstRect.bottom != LockManagerView.this.height) {
				dstRect.bottom = LockManagerView.this.height;
			}
			if (LockManagerView.this.width > 0 && dstRect.right != LockManagerView.this.width) {
				dstRect.right = LockManagerView.this.width;
			}
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
			}
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		/**
		 * Ignored, so layout bounds never move dstRect.
		 */
		@Override
		public void setBounds(int left, int top, int right, int bottom) {
		}

		@Override
		public int getIntrinsicWidth() {
			return width;
		}

		@Override
		public int getIntrinsicHeight() {
			return height;
		}

		@Override
		public int getMinimumWidth() {
			return width;
		}

		@Override
		public int getMinimumHeight() {
			return height;
		}

		/**
		 * These throw, so callers must never apply alpha, filters or dithering to this drawable.
		 */
		@Override
		public void setAlpha(int alpha) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public void setDither(boolean dither) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		@Override
		public void setFilterBitmap(boolean filter) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		/**
		 * Only drops the reference so draw paints nothing; the argument is ignored and the caller
		 * recycles the bitmap.
		 */
		public void release(Bitmap defaultBitmap) {
			bitmap = null;
		}
	}

	/**
	 * Keeps the size for WallpaperDrawable and for the camera drag threshold.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
	}

	/**
	 * Runs a bounce from the given vertical offset back to 0 over one second, after a 300 ms
	 * delay.
	 */
	private void slideIn(float from, float to) {
		Animation animation = new TranslateAnimation(0, 0, from, 0);
		animation.setDuration(1000);
		animation.setStartOffset(300);
		animation.setFillEnabled(true);
		Interpolator interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.anim.bounce_interpolator);
		animation.setInterpolator(interpolator);
		startAnimation(animation);
	}

	@Override
	public final void onNotificationAdded(NotificationItem item) {
		adapter.addNotification(item);
	}

	/**
	 * In secure mode, shows the PIN page for the clicked item; otherwise launches it straight
	 * away.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		try {
			selectedItem = position;
			if (secure) {
				PasswordView passwordView = (PasswordView) pages.get(passwordPage).findViewById(R.id.ios7_pin_password);
				passwordView.setShowing(true);
				if (viewPager != null) {
					viewPager.setCurrentItem(passwordPage);
				} else if (supportViewPager != null) {
					supportViewPager.setCurrentItem(passwordPage);
				}
			} else {
				launchSelectedItem();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
