/*
 * Runs a background service that polls every 50 ms for the foreground package and starts
 * LockLoginActivity when locking is enabled and that package matches a fixed target. onCreate
 * picks one of two polling loops by SDK level: the older loop reads the top running task, and the
 * newer one ranks usage stats by last-used time. A bound client sets allowLockScreen through the
 * binder, and both loops read it to decide whether to show the lock again. The enable flag lives
 * in shared preferences and is reread on every poll. When the task is removed, an alarm restarts
 * the service a second later.
 */
package com.bbn.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.bbn.login.IRemoting;
import com.bbn.login.LockLoginActivity;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ServiceLock extends Service {
	private Runnable		lockRunnable;
	private Handler			handler				= new Handler();
	private SortedMap<Long, UsageStats>	mySortedMap		= null;
	private List<UsageStats>	appProcessesusages	= null;
	/**
	 * Cleared through the binder to stop the lock from relaunching; the poll sets it back to true
	 * as soon as the target package is no longer in front.
	 */
	private boolean			allowLockScreen		= true;
	private SharedPreferences preferences;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, so polling
		// resumes from onCreate.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		try {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
				kitkat();
			else
				lollipop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate();
	}
	private void kitkat() {

		lockRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					if (islockEnabled()) {
						if (getProcessOld().contains("com.whatsapp")) {
							if (allowLockScreen)
								startActivity(new Intent(ServiceLock.this, LockLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
						else
							allowLockScreen = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reposts even after an exception, so the loop keeps running until onDestroy
				// removes it.
				handler.postDelayed(this, 50);
			}
		};
		handler.postDelayed(lockRunnable, 100);
	}
	private void lollipop() {

		lockRunnable = new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				try {
					if (islockEnabled()) {
						if (getCurrentPkg().equalsIgnoreCase("com.whatsapp")) {
							if (allowLockScreen)
								startActivity(new Intent(ServiceLock.this, LockLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
						else
							allowLockScreen = true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.postDelayed(this, 50);
			}
		};
		handler.postDelayed(lockRunnable, 50);
	}

	protected boolean islockEnabled() {
		// Reread on every tick so a value written through the binder takes effect on the next
		// poll; a missing key counts as enabled.
		preferences = getSharedPreferences("isLockEnable", MODE_PRIVATE);
		return preferences.getBoolean("isLockEnable", true);
	}

	@SuppressLint("NewApi")
	private String getCurrentPkg() {
		appProcessesusages = null;
		mySortedMap = null;
		appProcessesusages = UStats.getUsageStatsList(ServiceLock.this);
		// Keyed by last-used time, so lastKey gives the most recently used package. Two entries
		// with the same time keep only the later one; for times 100 and 250 the entry at 250 wins.
		// An empty list makes lastKey throw, and the runnable's catch absorbs it.
		mySortedMap = new TreeMap<Long, UsageStats>();

		for (UsageStats appProcess : appProcessesusages) {
			mySortedMap.put(appProcess.getLastTimeUsed(), appProcess);
		}
		// While unlocked, skip this app's own screen when finding the foreground package
		if (!allowLockScreen && mySortedMap.get(mySortedMap.lastKey()).getPackageName().equalsIgnoreCase("com.bbn.lock"))
			mySortedMap.remove(mySortedMap.lastKey());

		// If the newest entry was dropped above, this is the next most recent package.
		return mySortedMap.get(mySortedMap.lastKey()).getPackageName();
	}

	private String getProcessOld() throws Exception {
		String topPackageName = null;

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> runningTask = activityManager.getRunningTasks(1);
		if (runningTask != null) {
			ActivityManager.RunningTaskInfo taskTop = runningTask.get(0);
			ComponentName componentTop = taskTop.topActivity;
			topPackageName = componentTop.getPackageName();
		}
		// While unlocked, the lock app on top is reported as the target, so the poll does not
		// reset allowLockScreen.
		if (!allowLockScreen && topPackageName.contains("com.bbn.lock"))
			topPackageName = "com.whatsapp";
		return topPackageName;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Intent restartService = new Intent(getApplicationContext(), this.getClass());
		restartService.setPackage(getPackageName());
		PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device; the one-shot intent restarts this service
		// once after about 1000 ms.
		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onDestroy() {
		// Stops the polling loop, which would otherwise keep reposting itself.
		handler.removeCallbacks(lockRunnable);
		super.onDestroy();
	}

	private final IRemoting.Stub	mBinder	= new IRemoting.Stub() {
		@Override
		public void writeSharePrefrence(boolean write) {
			// Read by the next poll; false keeps the lock screen from reopening while the target
			// stays in front.
			allowLockScreen = write;
			appProcessesusages = null;
		}

		@Override
		public void writeSharePrefrenceLockEnable(boolean write) {
			preferences = getSharedPreferences("isLockEnable", MODE_PRIVATE);
			// commit writes synchronously, so the next islockEnabled call sees the new value.
			preferences.edit().putBoolean("isLockEnable", write).commit();
		}
	};

}
