package com.app.free.studio.notifycation;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Before API 18: hears notification events as an accessibility service and hands each new one to
 * the lock screen.
 */
public class NotificationService extends AccessibilityService {

	private static NotificationService instance;

	private final List<NotificationItem> notifications = new ArrayList<NotificationItem>();
	private final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
	private NotificationCallback callback;
	private boolean active;

	/** The running service, else null. */
	public static NotificationService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	public List<NotificationItem> getNotifications() {
		return notifications;
	}

	public void setCallback(NotificationCallback callback) {
		this.callback = callback;
	}

	/** Hides the notifications from the lock screen: the shown list and this one are emptied. */
	public void cancelAll(List<NotificationItem> shown) {
		shown.clear();
		notifications.clear();
	}

	/** Applies the event types and packages set here. */
	public void connect() {
		setServiceInfo(info);
	}

	/** Hears notification events from every package. */
	public void startListening() {
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		info.packageNames = null;
		connect();
	}

	public void setAllowedType(int eventTypes) {
		info.eventTypes = eventTypes;
		connect();
	}

	/** Adds a package to those heard; while none is added, every package is heard. */
	public void allowPackage(String packageName) {
		List<String> packages = new ArrayList<String>();
		if (info.packageNames != null) {
			packages.addAll(Arrays.asList(info.packageNames));
		}
		packages.add(packageName);
		info.packageNames = packages.toArray(new String[packages.size()]);
		connect();
	}

	/** While inactive, events are ignored. */
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (active && event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
				&& event.getParcelableData() instanceof Notification) {
			NotificationItem item = NotificationItem.create(this, String.valueOf(event.getPackageName()),
					(Notification) event.getParcelableData(), System.currentTimeMillis());
			notifications.add(item);
			if (callback != null) {
				callback.onNotificationAdded(item);
			}
		}
	}

	@Override
	public void onInterrupt() {
	}
}
