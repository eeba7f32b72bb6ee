/*
 * Lets the admin create a user from a name, password and mobile number, plus a camp picked from
 * the CampArray resource. The tag of each text field is recorded in pendingFields, and the fields
 * share one focus listener built with this activity. The register click refuses to save while that
 * list still has entries. A complete form is written through UserDatabase.addUser. On success the
 * new name is returned to the caller under "User" with RESULT_OK.
 */
package com.velsato.ABCInfra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class RegistrationActivity extends BaseActivity
{
	EditText usernameField;
	EditText passwordField;
	EditText mobileField;
	Spinner campSpinner;
	View focusedView;
	/**
	 * Holds the tags of mandatory fields still counted as pending. onCreate adds the tags of all
	 * three text fields, and onRegisterClick only goes on when the list is empty.
	 */
	List pendingFields;
	View.OnFocusChangeListener focusListener = new RegistrationFocusListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
   		super.onCreate(savedInstanceState);

		setContentView(R.layout.registration);

		pendingFields = new ArrayList();

		usernameField = (EditText)findViewById(R.id.et_usernameR);
		usernameField.setOnFocusChangeListener(focusListener);
        pendingFields.add((String)usernameField.getTag());

		passwordField = (EditText)findViewById(R.id.et_passWdR);
		passwordField.setOnFocusChangeListener(focusListener);
        pendingFields.add((String)passwordField.getTag());
        
		campSpinner   = (Spinner)findViewById(R.id.spinner_campID);

		ArrayAdapter<CharSequence> campAdapter = ArrayAdapter.createFromResource(this, R.array.CampArray, android.R.layout.simple_spinner_item);
		campAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		campSpinner.setAdapter(campAdapter);

		mobileField = (EditText)findViewById(R.id.et_mobnoR);
		mobileField.setOnFocusChangeListener(focusListener);
		pendingFields.add((String)mobileField.getTag());
	}

	public void onRegisterClick(View v)
	{
        // Clear focus from the last field
        focusedView.clearFocus();

        // Any entry left means a mandatory field is still pending, so the toast is shown and
        // nothing is saved.
        if(pendingFields.size() > 0)
        {
        	Toast.makeText(getApplicationContext(), getString(R.string.toast_manditory),Toast.LENGTH_LONG).show();
	    	return;
        }

        FormValues userRecord = new FormValues();

        userRecord.userName = usernameField.getText().toString();
        userRecord.password = passwordField.getText().toString();
        userRecord.campId = campSpinner.getSelectedItem().toString();
        userRecord.mobileNumber = mobileField.getText().toString();

        // Opened with the application context and closed right after addUser, before the returned
        // code is examined.
        UserDatabase userRepository = new UserDatabase(getApplicationContext());
        userRepository.open();

        // Add the users to the database.
		int retId = userRepository.addUser(userRecord);

		userRepository.close();

        // addUser's return is read as a code: 1 means saved, 2 means the name already exists,
        // anything else is a failure. Only 1 sends a result and closes the screen.
        if(retId == 1)
        {
			Toast.makeText(getApplicationContext(), getString(R.string.toast_regSuccess),Toast.LENGTH_LONG).show();

            // Pass back the name of the user created.
			Intent backIntent = new Intent();
			// MainMenuActivity reads this "User" extra under request code 2, and LoginActivity
			// reads it when the result code is RESULT_FIRST_USER.
			backIntent.putExtra("User", usernameField.getText().toString());
			setResult(RESULT_OK, backIntent);

			finish();
		}
        else if(retId == 2)
        {
        	// The form stays open so a different name can be entered.
        	Toast.makeText(getApplicationContext(), getString(R.string.toast_regUserExists),Toast.LENGTH_LONG).show();
        	return;
        }
		else
        {
        	Toast.makeText(getApplicationContext(), getString(R.string.toast_regFailed),Toast.LENGTH_LONG).show();
        	return;
        }
	}
}
