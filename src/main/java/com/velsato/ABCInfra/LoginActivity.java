/*
 * Runs the login screen. On creation it checks external storage and fills a username spinner from
 * UserDatabase. If the user table is empty it seeds an admin account and a demo account; otherwise
 * it adds the admin if missing. It then shows the app version. A login click reads the chosen name
 * and the typed password and asks UserDatabase.loadUser to accept them. On success it passes the
 * user's details to MainMenuActivity as intent extras and to the application object through
 * setCurrentUser, then finishes. Dialog buttons are handled by small listener classes that receive
 * this activity.
 */
package com.velsato.ABCInfra;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class LoginActivity extends BaseActivity {
	Spinner usernameSpinner;
	EditText passwordField;
	TextView forgotPasswordView;
	TextView versionView;
	ArrayAdapter userAdapter;
	List userList;
	View.OnFocusChangeListener focusListener = new LoginFocusListener(this);

	/**
	 * Adds the admin record from adminUser on a launch that finds existing users, unless the admin
	 * is there already, so a changed admin password is kept. onCreate only shows a toast when the
	 * result is false.
	 */
	private boolean updateAdminUser(UserDatabase db) {
		return db.addUser(adminUser()) > 0;
	}

	/**
	 * Builds the fixed admin record. Its user name is the one MainMenuActivity compares, ignoring
	 * letter case, to switch to the admin buttons and menus.
	 */
	FormValues adminUser() {
		FormValues uv = new FormValues();
		uv.userName = "Admin";
		uv.password = "1234";
		uv.campId = "Hyderabad";
		uv.mobileNumber = "9999999999";

		return uv;

	}

	/**
	 * Returns addUser's value unchanged; onCreate treats anything above zero as a successful
	 * insert.
	 */
	public int insertAdminUser(UserDatabase db) {

		return db.addUser(adminUser());
	}

	FormValues defaultUser() {
		FormValues uv = new FormValues();
		uv.userName = "DemoUser";
		uv.password = "1111";
		uv.campId = "ABC-001";
		uv.mobileNumber = "2222222222";
		return uv;
	}

	public int insertDefaultUser(UserDatabase db) {

		return db.addUser(defaultUser());
	}

	public void showConfirmDialog(String quitAppMsg, String positiveButton,
			String negativeButton) {
		AlertDialog.Builder quitDialog = new AlertDialog.Builder(LoginActivity.this);

		quitDialog.setMessage(quitAppMsg);
		
		// Not cancelable, so back or an outside touch cannot dismiss it; one of the two buttons
		// has to be pressed.
		quitDialog.setCancelable(false);

		quitDialog.setPositiveButton(positiveButton, new ExitConfirmListener(this, positiveButton));

		quitDialog.setNegativeButton(negativeButton, new CancelListener(this, negativeButton));

		quitDialog.create();
		quitDialog.show();
	}

	public void showLoginError() {
		AlertDialog.Builder quitDialog = new AlertDialog.Builder(LoginActivity.this);
		quitDialog.setIcon(R.drawable.alert_error);
		quitDialog.setTitle(getString(R.string.alert_eLoginTitle));

		quitDialog.setInverseBackgroundForced(true);
		quitDialog.setMessage(getString(R.string.alert_eLoginError));

		quitDialog.setNeutralButton(getString(R.string.ok), new DismissListener(this));

		quitDialog.create();
		quitDialog.show();
	}

	public void showMemoryCardError() {
		AlertDialog.Builder quitDialog = new AlertDialog.Builder(LoginActivity.this);
		quitDialog.setIcon(R.drawable.alert_error);
		quitDialog.setTitle(getString(R.string.alert_eMemoryCardTitle));

		quitDialog.setInverseBackgroundForced(true);
		quitDialog.setMessage(getString(R.string.alert_eMemoryCardError));

		quitDialog.setNeutralButton(getString(R.string.ok), new DismissAndFinishListener(this));

		quitDialog.create();
		quitDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_FIRST_USER, not RESULT_OK, adds the returned "User" name to userList.
		// notifyDataSetChanged makes the spinner redraw, because the adapter wraps this same list
		// object.
		if (resultCode == RESULT_FIRST_USER) {
			String Username = data.getExtras().getString("User");
			if (userList.add(Username) == true) {
				userAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login);

		String state = Environment.getExternalStorageState();

		// When storage is not mounted the error dialog is shown, but setup below still runs,
		// because show returns at once.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			showMemoryCardError();
		}

		usernameSpinner = (Spinner) findViewById(R.id.spinner_usernameL);

		UserDatabase userRepository = new UserDatabase(this);
		userRepository.open();
		userList = userRepository.getUserNames();

		if (userList.size() > 0) {
			if (updateAdminUser(userRepository) == false) {
				Toast.makeText(getBaseContext(),
						"The Admin user information could not be update", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			// Insert default users into the database if it empty.
			int retId = insertAdminUser(userRepository);

			// After each successful insert the names are read again, so the spinner built below
			// sees both seeded accounts. A failed insert leaves the earlier list in place.
			if (retId > 0) {
				// refresh list after inserting the admin user.
				userList = userRepository.getUserNames();
			} else {
				// insertion of admin user has failed.
				Toast.makeText(getBaseContext(),
						"No registered users found. Admin user insertion failed",
						Toast.LENGTH_SHORT).show();
			}

			retId = insertDefaultUser(userRepository);

			if (retId > 0) {
				// refresh list after inserting the default user.
				userList = userRepository.getUserNames();
			} else {
				// insertion of default user has failed.
				Toast.makeText(getBaseContext(), "Default user insertion failed",
						Toast.LENGTH_SHORT).show();
			}
		}

		// The connection is opened and closed within onCreate. onLoginClick opens its own
		// connection for each attempt.
		userRepository.close();

		userAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, userList);
		userAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		usernameSpinner.setAdapter(userAdapter);

		passwordField = (EditText) findViewById(R.id.et_passWdL);
		passwordField.setOnFocusChangeListener(focusListener);

		forgotPasswordView = (TextView) findViewById(R.id.tv_forgotPWL);
		forgotPasswordView.setOnClickListener(new ForgotPasswordClickListener(this));

		
		versionView = (TextView)findViewById(R.id.tv_version);
		// Shown only if the package lookup fails; asking for the app's own package name normally
		// succeeds.
		String versionName = "1.0";
		try{
			versionName  = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		}catch (PackageManager.NameNotFoundException nnfEx)
		{
			Log.v("LoginActivity",nnfEx.getMessage());
		}
		versionView.setText(getString(R.string.version) + versionName);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirmDialog(getString(R.string.alert_exit), getString(R.string.yes),
					getString(R.string.no));
			// Back is consumed here, so only the dialog's Yes ends the screen.
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	public void onLoginClick(View v) {
		FormValues userRecord = new FormValues();

		// Only name and password are set here. The camp and mobile number, read below on success,
		// hold whatever loadUser leaves on this record.
		userRecord.userName = usernameSpinner.getSelectedItem().toString();
		userRecord.password = passwordField.getText().toString();

		UserDatabase userRepository = new UserDatabase(this);
		userRepository.open();

		boolean loaded = userRepository.loadUser(userRecord);
		userRepository.close();

		if (loaded) {
			Intent loginIntent = new Intent(this, MainMenuActivity.class);
			loginIntent.putExtra("UserName", userRecord.userName);
			loginIntent.putExtra("Password", userRecord.password);
			loginIntent.putExtra("CampID", userRecord.campId);
			loginIntent.putExtra("MobileNumber", userRecord.mobileNumber);

			// The same record object is handed to the application, which outlives this activity
			// once finish runs.
			ABCInfraApplication abcApp = getAbcApplication();
			abcApp.setCurrentUser(userRecord);

			startActivity(loginIntent);
			this.finish();
		} else {
			showLoginError();
		}
	}

}
