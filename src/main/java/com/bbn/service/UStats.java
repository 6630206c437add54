/*
 * Asks the system usage-stats service for stats covering the hour that ends now, grouped in daily
 * buckets.
 */
package com.bbn.service;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.List;

public class UStats {

	// Usage stats of the last hour; needs the user to grant usage access.
	@SuppressLint("NewApi")
	public static List<UsageStats> getUsageStatsList(Context context) {
		UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long endTime = System.currentTimeMillis();
		// 60 * 60 * 1000 = 3,600,000 ms, so the window starts one hour before endTime.
		return usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, endTime - 60 * 60 * 1000, endTime);
	}
}
