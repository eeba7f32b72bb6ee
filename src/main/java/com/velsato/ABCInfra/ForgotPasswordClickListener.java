/*
 * Opens the forgot-password screen on click by starting ForgotPasswordActivity from the login
 * activity, with an explicit intent built on the application context.
 */
package com.velsato.ABCInfra;

import android.content.Intent;
import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener{
	
	final LoginActivity activity; 
	ForgotPasswordClickListener(LoginActivity parentActivity)
	{
		activity = parentActivity;
	}

	@Override
	public void onClick(View arg0) {
		
		Intent forgotPasswordIntent = new Intent(activity.getApplicationContext(), ForgotPasswordActivity.class);
		activity.startActivity(forgotPasswordIntent);
	}
	
}
