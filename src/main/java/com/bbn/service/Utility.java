/*
 * Stores and reads the PIN under the key pass in the app's default shared preferences; commit
 * saves it before savepass returns.
 */
package com.bbn.service;

import android.content.Context;
import android.preference.PreferenceManager;

public class Utility {

	public static void savepass(Context context, String pass) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pass", pass).commit();
	}

	// "" when no PIN is stored.
	public static String getpass(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("pass", "");
	}
}
