/*
 * Recovers a forgotten password. The user name and mobile number typed in are checked by
 * UserDatabase.recoverPassword. On a match the password is sent by SMS to that number, while each
 * other outcome shows its own toast. Each send registers a fresh SmsResultReceiver for the
 * SMS_SENT broadcast and drops the one before, and onDestroy unregisters the last, so at most one
 * is registered at a time.
 */
package com.velsato.ABCInfra;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class ForgotPasswordActivity extends BaseActivity{
	
	/**
	 * Application context set in onCreate; sendSms uses it, so it must not run before onCreate.
	 */
	Context context;
	EditText usernameField;
	EditText mobileField;
	private BroadcastReceiver smsReceiver;
	
	View.OnFocusChangeListener focusListener = new MandatoryFocusListener(this);
	
	/**
	 * Both PendingIntents use request code 0 and no flags, so each call reuses any matching
	 * PendingIntent already held by the system. Only SMS_SENT gets a receiver here.
	 */
	public void sendSms(String destination, String message) {
		// ---when the SMS has been sent---
		
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				new Intent("SMS_SENT"), 0);
		
		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
				new Intent("SMS_DELIVERED"), 0);
		
		if(null != smsReceiver){
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
				
		smsReceiver = new SmsResultReceiver(this);	
		
		registerReceiver(smsReceiver, new IntentFilter("SMS_SENT"));
		
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(destination, null, message, sentPI, deliveredPI);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgotpassword);
		context = getApplicationContext();		
		usernameField = (EditText) findViewById(R.id.et_usernameFP);		
		usernameField.setOnFocusChangeListener(focusListener);
		mobileField = (EditText) findViewById(R.id.et_mobnoFP);		
		mobileField.setOnFocusChangeListener(focusListener);
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null != smsReceiver){
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}		
	}

	public void onSubmitClick(View view){		
			
		String userName = usernameField.getText().toString();
		String mobileNumber = mobileField.getText().toString();
		
		// Both fields are required; a value of only spaces still passes this check.
		if(userName.equals("") || mobileNumber.equals("")){
			Toast.makeText(getApplicationContext(),
					getString(R.string.toast_manditory),
					Toast.LENGTH_LONG).show();
		} 
		else {
			FormValues formValues = new FormValues();
			formValues.userName = userName;
			formValues.mobileNumber = mobileNumber;
			
			UserDatabase userRepository = new UserDatabase(this);
			userRepository.open();
			int status = userRepository.recoverPassword(formValues);
			userRepository.close();
	
			// Status 1 sends formValues.password, which this method never sets, so the text
			// depends on recoverPassword having filled it in. Any status other than 1, 2 or 3
			// shows the general failure toast.
			if(status == 1) {
				sendSms(mobileNumber, formValues.password);
			} else if(status == 2 ){
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_FPNoUser),
						Toast.LENGTH_LONG).show();
			} else if(status == 3) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_FPUserMismatch),
						Toast.LENGTH_LONG).show();
			} else{
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_FPFailed),
						Toast.LENGTH_LONG).show();
			}
			
		}
	}

}
