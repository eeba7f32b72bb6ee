/*
 * Shows every user name from UserDatabase except Admin in a spinner and deletes the one chosen,
 * returning its name to the caller as the User extra before closing.
 */
package com.velsato.ABCInfra;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.List;

public class DeleteUserActivity extends BaseActivity {

	Button deleteButton;
	Spinner userSpinner;
	List users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deleteuser);
		
		UserDatabase repository = new UserDatabase(
				getApplicationContext());
		repository.open();
		users = repository.getUserNames();
		repository.close();
		// Admin is removed before the adapter is built from this same list, so spinner positions
		// stay equal to indexes in users.
		users.remove("Admin");
		deleteButton = (Button) findViewById(R.id.btn_deluser);
		userSpinner = (Spinner) findViewById(R.id.sp_deluser);
		
		// toArray into a CharSequence array requires every entry of users to be a CharSequence.
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, 
				(CharSequence[]) users.toArray( new CharSequence[users.size()]));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		userSpinner.setAdapter(adapter);
	}
	
	public void onDeleteUser(View view) {
		int position = userSpinner.getSelectedItemPosition();
		// With no user but Admin the list is empty and nothing is selected
		if (position == AdapterView.INVALID_POSITION)
			return;
		String userName = (String)users.get(position);
		Log.d("DeleteUserActivity","The selected user in the list is: "+userName);
		
		UserDatabase userRepository = new UserDatabase(
				getApplicationContext());
		userRepository.open();
			// The caller gets the name back as the result whatever deleteUser did.
			userRepository.deleteUser(userName);
		userRepository.close();
		
		Intent resultIntent = new Intent();
		resultIntent.putExtra("User", userName);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

}
