package com.app.free.studio.notifycation;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the notifications now posted, from API 18 on, and hands each new one to the lock screen.
 */
public class NotificationListenerServiceImp extends NotificationListenerService {

	private static NotificationListenerServiceImp instance;

	private final List<NotificationItem> notifications = new ArrayList<NotificationItem>();
	private NotificationCallback callback;

	/** The running service, else null. */
	public static NotificationListenerServiceImp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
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

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		NotificationItem item = NotificationItem.create(this, sbn.getPackageName(), sbn.getNotification(), sbn.getPostTime());
		item.key = sbn.getKey();
		notifications.add(item);
		if (callback != null) {
			callback.onNotificationAdded(item);
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		for (Iterator<NotificationItem> it = notifications.iterator(); it.hasNext();) {
			if (sbn.getKey().equals(it.next().key)) {
				it.remove();
			}
		}
	}
}
