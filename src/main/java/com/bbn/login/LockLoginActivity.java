/*
 * Shows a numeric keypad lock screen that compares the typed PIN with the value from
 * Utility.getpass. On a match it calls writeSharePrefrence(false) on the bound ServiceLock through
 * IRemoting and then closes. The service binding follows the visible lifecycle: onStart binds and
 * onStop unbinds, so mService is non-null only between connection and stop. Taps arrive through
 * the grid's item listener, or through the matching view-id handler in onClick, and build the
 * entry in edittext. A forgot-password link opens a dialog that reveals the stored PIN once the
 * saved answer is typed, and Back goes to the home screen.
 */
package com.bbn.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bbn.lock.R;
import com.bbn.service.ServiceLock;
import com.bbn.service.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LockLoginActivity extends Activity implements View.OnClickListener {

	/*******************************************************************************************************************
	 * Class Global Variable.
	 ******************************************************************************************************************/

	protected IRemoting mService;
	private EditText edittext = null;
	private BtnAdapter adapter;
	private GridView gridview = null;
	private TextView textView = null;
	/**
	 * Expected PIN, loaded once in onCreate. An empty value makes onResume show the
	 * create-password prompt instead of the enter-PIN prompt.
	 */
	private String pass = "";
	private TextView textViewForgotPass = null;

	private ServiceConnection m_ServiceConnection = null;

	/**
	 * Keypad labels in grid order: indexes 0–8 are the digits 1–9, 9 is the delete key, 10 is 0
	 * and 11 is the confirm key. Both click handlers depend on these positions.
	 */
	private String values[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "✖", "0", "✔" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			getActionBar().hide();
			setContentView(R.layout.test); // Set Content view. 
			gridview = (GridView) findViewById(R.id.gridView1);
			adapter = new BtnAdapter(LockLoginActivity.this, values);
			gridview.setAdapter(adapter);
			
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// Positions 0–8 and 10 append whatever text the tapped cell's button1 view
					// shows.
					if (position == 0) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());

					} else if (position == 1) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());

					} else if (position == 2) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());

					} else if (position == 3) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());

					} else if (position == 4) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());

					} else if (position == 5) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());

					} else if (position == 6) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());

					} else if (position == 7) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());

					} else if (position == 8) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());

					} else if (position == 9) {

						// Delete key: with nothing typed it only shows a hint; otherwise it drops
						// the last character, so "123" becomes "12".
						if (edittext.length() == 0) {
							Toast.makeText(getBaseContext(), getString(R.string.plzentrPass), Toast.LENGTH_SHORT).show();
						} else {
							String ss = edittext.getText().toString();
							ss = ss.substring(0, ss.length() - 1);
							edittext.setText(ss);
						}

					} else if (position == 10) {
						edittext.append(((TextView) v.findViewById(R.id.button1)).getText().toString());

					} else if (position == 11) {
						// Confirm key: on a match the service gets writeSharePrefrence(false) and
						// the screen finishes. If the service is not bound yet, the tap is ignored
						// and the entry stays. A mismatch shows an error and clears the field.
						if ((pass != null) && edittext.getText().toString().equals(pass)) {
							try {
								if (mService != null) {
									mService.writeSharePrefrence(false);
									finish();
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(LockLoginActivity.this, getString(R.string.Incrtpin), Toast.LENGTH_SHORT).show();
							edittext.setText("");
						}

					}

				}

			});

			// These views are looked up after the grid listener is attached. The listener reads
			// them only when a cell is tapped, and by then they are assigned.
			edittext = (EditText) findViewById(R.id.editText1);
			textView = (TextView) findViewById(R.id.textViewentrpin);
			textViewForgotPass = (TextView) findViewById(R.id.textViewfrgpass);
			pass = Utility.getpass(getApplicationContext());

			textViewForgotPass.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					SharedPreferences preferencess = PreferenceManager.getDefaultSharedPreferences(LockLoginActivity.this);
					String answer = preferencess.getString("Avswer", "");

					String que = preferencess.getString("Question", "");

					// The forgot-password flow needs a saved answer longer than two characters,
					// the same limit the dialog checks again. Otherwise the user is told to set a
					// question first.
					if (answer.length() > 2) {
						showMyDialog(que, answer);
					} else {
						Toast.makeText(LockLoginActivity.this, getString(R.string.setques), Toast.LENGTH_SHORT).show();
					}

				}
			});
			
			AdView mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);


		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {

		// Binding starts before super.onStart. It completes asynchronously, so mService stays null
		// until onServiceConnected runs.
		initConnection();
		super.onStart();

	}

	@Override
	protected void onResume() {

		super.onResume();

		if (pass.length() <= 0) {
			textView.setText(getString(R.string.crt_pasrd));
		} else {
			textView.setText(getString(R.string.entrpin));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinds only when a connection exists, then drops both references so the next onStart
		// creates a fresh connection.
		if (m_ServiceConnection != null) {
			unbindService(m_ServiceConnection);

			mService = null;
			m_ServiceConnection = null;
		}
	}

	void initConnection() {

		m_ServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {

				mService = null;

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IRemoting.Stub.asInterface(service);

			}
		};

		// A new ServiceConnection object is created on every call, but bindService is issued only
		// while mService is null.
		if (mService == null) {

			bindService(new Intent(this, ServiceLock.class), m_ServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onClick(View v) {
		Button b = (Button) v;

		// Mirrors the grid listener, using view ids 0–11 in place of grid positions: the same
		// append, delete and confirm behaviour applies.
		if (v.getId() == 0) {
			edittext.append(b.getText());

		} else if (v.getId() == 1) {
			edittext.append(b.getText());

		} else if (v.getId() == 2) {
			edittext.append(b.getText());

		} else if (v.getId() == 3) {
			edittext.append(b.getText());

		} else if (v.getId() == 4) {
			edittext.append(b.getText());

		} else if (v.getId() == 5) {
			edittext.append(b.getText());

		} else if (v.getId() == 6) {
			edittext.append(b.getText());

		} else if (v.getId() == 7) {
			edittext.append(b.getText());

		} else if (v.getId() == 8) {
			edittext.append(b.getText());

		} else if (v.getId() == 9) {
			if (edittext.length() == 0) {
				Toast.makeText(getBaseContext(), getString(R.string.plzentrPass), Toast.LENGTH_SHORT).show();
			} else {
				String ss = edittext.getText().toString();
				ss = ss.substring(0, ss.length() - 1);
				edittext.setText(ss);
			}

		} else if (v.getId() == 10) {
			edittext.append(b.getText());

		} else if (v.getId() == 11) {

			// A missing or different PIN is rejected and the entry is cleared. A match unlocks
			// only when the service is bound, as in the grid path.
			if (pass == null || !edittext.getText().toString().equals(pass)) {
				Toast.makeText(this, getString(R.string.Incrtpin), Toast.LENGTH_SHORT).show();
				edittext.setText("");

			} else if (pass != null && edittext.getText().toString().equals(pass)) {

				try {
					if (mService != null) {
						mService.writeSharePrefrence(false);
						finish();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the recovery dialog, titled with the stored question. OK compares the trimmed input
	 * with the stored answer. On a match txtView shows the current PIN; otherwise the wrong-answer
	 * text appears in both a toast and txtView.
	 */
	protected void showMyDialog(String ques, final String answer) {
		final Dialog dialog = new Dialog(LockLoginActivity.this);
		dialog.setTitle(ques);
		dialog.setContentView(R.layout.frgt_dialog);
		final EditText editText = (EditText) dialog.findViewById(R.id.editText1);
		Button btnOk = (Button) dialog.findViewById(R.id.button1);
		Button btnCnl = (Button) dialog.findViewById(R.id.button2);
		final TextView txtView = (TextView) dialog.findViewById(R.id.textViewans);

		Typeface mFont = Typeface.createFromAsset(LockLoginActivity.this.getAssets(), "fonts/RobotoCondensed-BoldItalic.ttf");
		txtView.setTypeface(mFont);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String txt = editText.getText().toString().trim();

				if ((answer.length() > 2) && answer.equals(txt)) {
					txtView.setText(getString(R.string.uranswr) + ": " + pass);
				} else {

					Toast.makeText(LockLoginActivity.this, getString(R.string.wrngans), Toast.LENGTH_SHORT).show();
					txtView.setText(getString(R.string.wrngans));
				}

			}
		});
		btnCnl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		// Back and outside taps cannot close the dialog, so only the Cancel button dismisses it.
		dialog.setCancelable(false);

		dialog.show();

	}

	@Override
	public void onBackPressed() {

		// Starts the home screen as a new task and finishes, so Back never reveals the screen
		// beneath the lock. super.onBackPressed runs last.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		finish();

		super.onBackPressed();
	}

}
