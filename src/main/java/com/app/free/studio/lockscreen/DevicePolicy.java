package com.app.free.studio.lockscreen;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that lets the lock screen lock the device (res/xml/device_admin.xml).
 */
public class DevicePolicy extends DeviceAdminReceiver {
}
