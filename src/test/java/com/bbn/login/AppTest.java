/*
 * Drives the app under Robolectric. launch builds SettingsActivity, catches the service it starts,
 * runs that ServiceLock by hand and registers its binder, so the activity's bindService reaches
 * the same IRemoting the test holds. use adds a usage record with an ever-rising lastTimeUsed.
 * polledLock advances the main looper so the service can act, and reports whether it opened
 * LockLoginActivity. The tests chain these steps to check locking, PIN entry, the forgot-PIN
 * dialog, PIN change and the settings switch.
 */
package com.bbn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.bbn.lock.R;
import com.bbn.service.ServiceLock;
import com.bbn.service.Utility;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Binder of the service from the latest launch, called directly the way SettingsActivity would
	 * call it.
	 */
	private IRemoting service;
	private ServiceController<ServiceLock> lockService;
	/**
	 * Goes up by one on each use call, so every new record has a later lastTimeUsed than all
	 * earlier ones.
	 */
	private long lastUsed = 1;

	// Opens the launcher as Android does; the service it starts runs and answers every bindService.
	private SettingsActivity launch() {
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).create();
		// create() makes the activity call startService, which Robolectric only records; the
		// recorded intent is taken here to build the real service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ServiceLock.class.getName(), started.getComponent().getClassName());
		// Delivers the start intent with flags 0 and start id 1, as the system would after
		// startService.
		lockService = Robolectric.buildService(ServiceLock.class, started).create().startCommand(0, 1);
		IBinder binder = lockService.get().onBind(started);
		service = IRemoting.Stub.asInterface(binder);
		// Makes the bindService call in onStart connect to this same binder, so the activity and
		// the test talk to one service.
		shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), binder);
		return settings.start().resume().visible().get();
	}

	// Makes the package the most recently used one.
	private void use(String packageName) {
		long now = System.currentTimeMillis();
		// Both timestamps are set to now so the record falls inside the one-hour window that
		// UStats asks for.
		shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
				.setPackageName(packageName).setFirstTimeStamp(now).setLastTimeStamp(now).setLastTimeUsed(lastUsed++).build());
	}

	// Lets the service poll; returns the lock screen it started, or null.
	private Intent polledLock() {
		// Cleared first so an activity started earlier, such as a previous lock screen, is not
		// counted as new.
		shadowOf(app).clearNextStartedActivities();
		// Runs main-looper work that falls due within the next 60 ms; anything the service starts
		// in that time is seen below.
		ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(app).getNextStartedActivity();
		// Any other started activity counts as no lock.
		return next != null && next.getComponent().getClassName().equals(LockLoginActivity.class.getName()) ? next : null;
	}

	/**
	 * Walks the view tree depth first and prints each shown TextView, buttons and check boxes
	 * included, with its text, its hint in brackets when empty, and [checked] for a ticked box.
	 */
	private static void print(View view) {
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		else if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println(view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")")
					+ (view instanceof CheckBox && ((CheckBox) view).isChecked() ? " [checked]" : ""));
		}
	}

	// The README's start command: the launcher opens with the lock service running, and its screen is printed.
	@Test
	public void start() {
		print(launch().getWindow().getDecorView());
		System.out.println("ServiceLock running");
	}

	@Test
	public void serviceLocksWhatsappUntilUnlockedAndWhileEnabled() throws Exception {
		launch();
		use("com.whatsapp");
		assertTrue(polledLock() != null);
		// writeSharePrefrence(false) is what unlocks here: afterwards whatsapp on top no longer
		// brings the lock screen.
		service.writeSharePrefrence(false);
		assertTrue(polledLock() == null);
		use("com.other");
		assertTrue(polledLock() == null);
		use("com.whatsapp");
		// After another app comes to the top and whatsapp returns, the lock comes back, so the
		// unlock lasts only while whatsapp stays on top.
		assertTrue(polledLock() != null);
		service.writeSharePrefrenceLockEnable(false);
		assertTrue(polledLock() == null);
		service.writeSharePrefrenceLockEnable(true);
		// Locking is re-enabled before the service is destroyed, so the missing lock at the next
		// poll comes from the service being gone.
		lockService.destroy();
		assertTrue(polledLock() == null);
	}

	private LockLoginActivity lockScreen() {
		launch();
		use("com.whatsapp");
		// Builds the lock screen from the exact intent the service started, so whatever that
		// intent carries reaches the activity.
		return Robolectric.buildActivity(LockLoginActivity.class, polledLock()).setup().get();
	}

	private static void press(LockLoginActivity lock, int... keys) {
		GridView grid = (GridView) lock.findViewById(R.id.gridView1);
		for (int key : keys)
			grid.performItemClick(grid.getAdapter().getView(key, null, grid), key, key);
	}

	@Test
	public void pinEntryUnlocksWithTheStoredPin() {
		Utility.savepass(app, "1234");
		LockLoginActivity lock = lockScreen();
		assertEquals("Enter PIN", ((TextView) lock.findViewById(R.id.textViewentrpin)).getText().toString());
		press(lock, 0, 1, 9);
		// Positions 0, 1 and then 9 leave "1" in the field.
		assertEquals("1", ((TextView) lock.findViewById(R.id.editText1)).getText().toString());
		press(lock, 11);
		assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
		press(lock, 9);
		assertEquals("Please enter your PIN", ShadowToast.getTextOfLatestToast());
		// With 1234 stored, positions 0, 1, 2, 3 and then 11 unlock.
		press(lock, 0, 1, 2, 3, 11);
		assertTrue(lock.isFinishing());
		// Whatsapp is still on top, yet the next poll does not lock again once the PIN is
		// accepted.
		assertTrue(polledLock() == null);
	}

	@Test
	public void forgotPasswordAcceptsTheAnswerSetInSettings() {
		Utility.savepass(app, "1234");
		LockLoginActivity lock = lockScreen();
		View forgot = lock.findViewById(R.id.textViewfrgpass);
		forgot.performClick();
		// Before a question is saved, the forgot link only shows a toast.
		assertEquals("No security question is set", ShadowToast.getTextOfLatestToast());

		// A second launch is used only to reach the settings form; its save goes to the same
		// default preferences that the lock screen reads.
		SettingsActivity settings = launch();
		((TextView) settings.findViewById(R.id.editText_ques)).setText("First pet?");
		((TextView) settings.findViewById(R.id.editText_ans)).setText(" Rex ");
		settings.findViewById(R.id.button_save).performClick();
		forgot.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("First pet?", shadowOf(dialog).getTitle());
		TextView answer = (TextView) dialog.findViewById(R.id.textViewans);
		((TextView) dialog.findViewById(R.id.editText1)).setText("Max");
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("Wrong answer", answer.getText().toString());
		((TextView) dialog.findViewById(R.id.editText1)).setText("Rex");
		dialog.findViewById(R.id.button1).performClick();
		// The right answer reveals the PIN stored by Utility.savepass.
		assertEquals("Your PIN: 1234", answer.getText().toString());
		dialog.findViewById(R.id.button2).performClick();
		assertFalse(dialog.isShowing());

		lock.onBackPressed();
		// Back on the lock screen sends the user to the home screen rather than to the locked app.
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void changePasswordChecksAndStoresThePin() {
		launch().findViewById(R.id.button_change).performClick();
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class, shadowOf(app).getNextStartedActivity()).setup().get();
		TextView pin = (TextView) change.findViewById(R.id.editText_new_pass), confirm = (TextView) change.findViewById(R.id.editText_cnrmpass);
		View update = change.findViewById(R.id.button_updte);
		pin.setText("123");
		confirm.setText("123");
		update.performClick();
		// Length is checked even when both fields agree: three characters fail.
		assertEquals("The PIN needs at least 4 characters", ShadowToast.getTextOfLatestToast());
		pin.setText("1234");
		confirm.setText("1235");
		update.performClick();
		assertEquals("The PINs do not match", ShadowToast.getTextOfLatestToast());
		change.findViewById(R.id.button_clear).performClick();
		// Clear empties both fields, so their joined text is empty.
		assertEquals("", pin.getText().toString() + confirm.getText());

		pin.setText("4321");
		confirm.setText("4321");
		update.performClick();
		assertEquals("PIN updated", ShadowToast.getTextOfLatestToast());
		assertEquals("4321", Utility.getpass(app));
		Cursor row = new Database(app).getReadableDatabase().rawQuery("select Pass from AdminPass where PID = ?", new String[] { "1" });
		row.moveToFirst();
		// A valid update writes the PIN to both stores: the pass preference and Pass in AdminPass
		// row 1.
		assertEquals("4321", row.getString(0));
		assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(change.isFinishing());
	}

	@Test
	public void settingsLockSwitchTurnsTheServiceOffAndOn() {
		CheckBox lock = (CheckBox) launch().findViewById(R.id.checkBox_lock);
		use("com.whatsapp");
		// The click unchecks the box and myClick sends false to the service, so whatsapp on top no
		// longer locks.
		lock.performClick();
		assertTrue(polledLock() == null);
		// A fresh settings screen reads the stored flag and shows the box unchecked.
		assertFalse(((CheckBox) launch().findViewById(R.id.checkBox_lock)).isChecked());
		lock.performClick();
		assertTrue(polledLock() != null);
	}
}
