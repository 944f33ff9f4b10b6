package com.app.free.studio.notifycation;

public interface NotificationCallback {

	void onNotificationAdded(NotificationItem item);
}
