/*
 * Lets the user replace the stored PIN. The two fields are checked when Update is tapped, and the
 * new value is written to the AdminPass row with PID 1 and also passed to Utility.savepass, after
 * which control returns to SettingsActivity. myClick is the shared button handler; it sends each
 * tap to validate-then-save or to clearing both fields, depending on the view id. Back also leads
 * to SettingsActivity instead of simply closing this screen.
 */
package com.bbn.login;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bbn.lock.R;
import com.bbn.service.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ChangePassword extends Activity {

	/*******************************************************************************************************************
	 * Global Variable.
	 ******************************************************************************************************************/

	private EditText editTextNewPasswrd = null;
	private EditText editTextConfirmPasswrd = null;
	private Button btnUpdate = null;
	private Button btnClr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.change_password);
			getActionBar().hide();
			
			
			editTextNewPasswrd = (EditText) findViewById(R.id.editText_new_pass);
			editTextConfirmPasswrd = (EditText) findViewById(R.id.editText_cnrmpass);
			btnUpdate = (Button) findViewById(R.id.button_updte);
			btnClr = (Button) findViewById(R.id.button_clear);
			
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

	}

	/**
	 * Dispatches on the clicked view's id and ignores any other id. Update saves only when
	 * validation passes, so a failed check leaves both fields as the user typed them.
	 */
	public void myClick(View v) {
		switch (v.getId()) {
		case R.id.button_updte:
			if (validateNewpassword()) {
				saveNewPassword();
			}
			break;
		case R.id.button_clear:
			editTextNewPasswrd.setText("");
			editTextConfirmPasswrd.setText("");
			break;
		}
	}

	private boolean validateNewpassword() {
		boolean valid = false;

		// Both fields must hold at least 4 characters after trimming. The equality test below
		// compares the untrimmed text, so "1234 " and "1234" are rejected as not matching.
		if (editTextNewPasswrd.getText().toString().trim().length() < 4) {

			Toast.makeText(this, getString(R.string.minimuforchar), Toast.LENGTH_SHORT).show();

		} else if (editTextConfirmPasswrd.getText().toString().trim().length() < 4) {

			Toast.makeText(this, getString(R.string.minimuforchar), Toast.LENGTH_SHORT).show();

		} else if (!editTextNewPasswrd.getText().toString().equals(editTextConfirmPasswrd.getText().toString())) {
			Toast.makeText(this, getString(R.string.psrdnotmatching), Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}

		return valid;
	}

	private void saveNewPassword() {

		Database dbHelper = new Database(this);
		SQLiteDatabase database = dbHelper.getWritableDatabase();

		// Only the row whose PID is 1 changes. The trimmed new password is bound as a parameter,
		// not spliced into the SQL text.
		database.execSQL("Update AdminPass set Pass=? where PID = 1",
				new Object[] { editTextNewPasswrd.getText().toString().trim() });
		Toast.makeText(this, getString(R.string.updtd), Toast.LENGTH_LONG).show();
		database.close();
		// The same trimmed value also goes to Utility.savepass. LockLoginActivity checks entered
		// PINs against Utility.getpass, not against this table.
		Utility.savepass(getApplicationContext(), editTextNewPasswrd.getText().toString().trim());
		// Opens SettingsActivity and finishes this screen, so Update and Back both end up in the
		// same place.
		startActivity(new Intent(this, SettingsActivity.class));
		finish();

	}

	@Override
	public void onBackPressed() {
		// After the default back handling, SettingsActivity is started explicitly and this
		// activity is finished.
		super.onBackPressed();
		startActivity(new Intent(this, SettingsActivity.class));
		finish();
	}
}
