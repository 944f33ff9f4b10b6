package com.app.free.studio.lockscreen;

import android.app.KeyguardManager;
import android.app.Service;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;

/**
 * Holds what outlives one lock screen view: the system keyguard lock, the widget host and the
 * unlock sound.
 */
public class KeyguardService extends Service {

	private static final int WIDGET_HOST_ID = 1024;

	public class KeyguardBinder extends Binder {
		public KeyguardService getService() {
			return KeyguardService.this;
		}
	}

	private final KeyguardBinder binder = new KeyguardBinder();
	private KeyguardManager.KeyguardLock keyguardLock;
	private AppWidgetHost widgetHost;
	private SoundPool soundPool;
	private int unlockSound;
	private int widgetId;
	private String cameraPackage;

	@Override
	public void onCreate() {
		super.onCreate();
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock(getPackageName());
		widgetHost = new AppWidgetHost(this, WIDGET_HOST_ID);
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		unlockSound = soundPool.load(this, R.raw.unlock, 1);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	public void initialize() {
		keyguardLock.disableKeyguard();
		widgetHost.startListening();
	}

	public void release() {
		keyguardLock.reenableKeyguard();
		widgetHost.stopListening();
	}

	public void setLocked(boolean locked) {
		if (locked) {
			keyguardLock.reenableKeyguard();
		} else {
			keyguardLock.disableKeyguard();
		}
	}

	public AppWidgetHostView createWidgetView(int appWidgetId) {
		return widgetHost.createView(this, appWidgetId, AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId));
	}

	public void setWidgetId(int widgetId) {
		this.widgetId = widgetId;
	}

	public void playSound() {
		soundPool.play(unlockSound, 1, 1, 0, 0, 1);
	}

	public void setCameraPackage(String cameraPackage) {
		this.cameraPackage = cameraPackage;
	}
}
