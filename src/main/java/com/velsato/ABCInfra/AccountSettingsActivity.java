/*
 * Lets a user change their password and mobile number. The current values arrive as extras of the
 * launching intent, and the user name is shown read-only. On save, all four values are written
 * through UserDatabase.updateUser and sent back to the caller as result extras before the screen
 * closes. A failed update only shows a toast and keeps the screen open.
 */
package com.velsato.ABCInfra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingsActivity extends BaseActivity{
	/**
	 * Only created empty here; saving is refused while it holds any entry.
	 */
	List validationErrors;
	String userName;
	String password;
	String campId;
	String mobileNumber;
	EditText usernameField;
	EditText passwordField;
	EditText mobileField;
	
	View focusedView;
	View.OnFocusChangeListener focusListener = new AccountFocusListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountsettings);
		// The launching intent must carry an extras bundle; a missing key only leaves that value
		// null.
		Bundle b= this.getIntent().getExtras();
		userName = b.getString("UserName");
		password = b.getString("Password");
		campId = b.getString("CampID");
		mobileNumber = b.getString("MobileNumber");
		
		validationErrors = new ArrayList();
		usernameField = (EditText) findViewById(R.id.et_usernameCU);
		usernameField.setText(userName);
		usernameField.setEnabled(false);
		
		passwordField = (EditText) findViewById(R.id.et_passWdCU);
		passwordField.setOnFocusChangeListener(focusListener);
		passwordField.setText(password);
		
		mobileField = (EditText) findViewById(R.id.et_mobnoCU);
		mobileField.setText(mobileNumber);
		
	}

	public void onSaveClick(View view) {
		// Clearing the recorded focused view fires its focus-change listener before
		// validationErrors is read.
		if (focusedView != null)
			focusedView.clearFocus();

		if (validationErrors.size() > 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.toast_manditory), Toast.LENGTH_LONG)
					.show();
		} else {
			userName = usernameField.getText().toString();
			password = passwordField.getText().toString();
			mobileNumber = mobileField.getText().toString();
			
			FormValues formValues = new FormValues();
			formValues.userName = userName;
			formValues.password = password;
			// campId is passed through from the extras unchanged, since no field on this screen
			// edits it.
			formValues.campId = campId;
			formValues.mobileNumber = mobileNumber;
		
			UserDatabase userRepository = new UserDatabase(
					getApplicationContext());
			userRepository.open();
			boolean status = userRepository.updateUser(formValues);
			userRepository.close();

			if (status) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_cuSuccess), Toast.LENGTH_LONG)
						.show();
				
				Intent intent = new Intent();
				intent.putExtra("UserName", userName);
				intent.putExtra("Password", password);
				intent.putExtra("CampID", campId);
				intent.putExtra("MobileNumber", mobileNumber);
				
				setResult(RESULT_OK, intent);
				finish();

			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_cuFailed), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

}
