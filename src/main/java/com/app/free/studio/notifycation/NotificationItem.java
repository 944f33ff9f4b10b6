package com.app.free.studio.notifycation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * A notification as the lock screen lists it.
 */
public class NotificationItem {

	public Drawable icon;
	public CharSequence title;
	public CharSequence subtitle;
	public CharSequence time;
	public PendingIntent intent;
	/** Tells which posted notification this item stands for, so its removal finds it. */
	String key;

	/** The item for a notification that packageName posted at postTime. */
	static NotificationItem create(Context context, String packageName, Notification notification, long postTime) {
		NotificationItem item = new NotificationItem();
		try {
			item.icon = context.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		item.title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
		item.subtitle = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
		item.time = DateFormat.getTimeFormat(context).format(new Date(postTime));
		item.intent = notification.contentIntent;
		return item;
	}
}
