/*
 * Settings screen for the lock. On create it starts ServiceLock, and it binds to that service from
 * onStart to onStop. Clicks arrive through myClick, which acts on the clicked view's id. The
 * question and answer go to default shared preferences, the lock switch goes to the service over
 * the IRemoting binder, and the change button hands off to ChangePassword.
 */
package com.bbn.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bbn.lock.R;
import com.bbn.service.ServiceLock;

public class SettingsActivity extends Activity {

	/*******************************************************************************************************************
	 * Global Variable.
	 ******************************************************************************************************************/

	protected IRemoting mService;
	private EditText editTextQues = null;
	private EditText editTextAns = null;
	private CheckBox checkBoxLock = null;

	/**
	 * mService is set only while connected; it is null before the bind completes and after a
	 * disconnect, which is why myClick checks it.
	 */
	private ServiceConnection m_ServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IRemoting.Stub.asInterface(service);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		getActionBar().hide();

		editTextQues = (EditText) findViewById(R.id.editText_ques);
		editTextAns = (EditText) findViewById(R.id.editText_ans);
		checkBoxLock = (CheckBox) findViewById(R.id.checkBox_lock);
		// The box shows the flag kept in the isLockEnable preferences file, or true when nothing
		// is stored. The test shows that the service's lock-enable write ends up there.
		checkBoxLock.setChecked(getSharedPreferences("isLockEnable", MODE_PRIVATE).getBoolean("isLockEnable", true));

		// The service is started as well as bound, so it keeps running after onStop unbinds.
		startService(new Intent(this, ServiceLock.class));
	}

	@Override
	protected void onStart() {
		super.onStart();
		bindService(new Intent(this, ServiceLock.class), m_ServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService(m_ServiceConnection);
		// Cleared here because a normal unbind does not call onServiceDisconnected, and a stale
		// binder would otherwise stay in use.
		mService = null;
	}

	public void myClick(View v) {
		switch (v.getId()) {
		case R.id.button_save:
			// Saves the trimmed text under the keys Question and Avswer; commit writes before
			// returning.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("Question", editTextQues.getText().toString().trim())
					.putString("Avswer", editTextAns.getText().toString().trim()).commit();
			break;
		case R.id.checkBox_lock:
			try {
				// If the bind has not completed, the click is dropped even though the box has
				// already toggled.
				if (mService != null)
					mService.writeSharePrefrenceLockEnable(checkBoxLock.isChecked());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case R.id.button_change:
			startActivity(new Intent(this, ChangePassword.class));
			// Finishing keeps Settings from staying under ChangePassword; the test shows a new
			// Settings screen opens after a successful update.
			finish();
			break;
		}
	}
}
