/*
 * Dialog button handler for the login screen that cancels the dialog only when its label equals
 * the "no" string, ignoring case; any other label does nothing.
 */
package com.velsato.ABCInfra;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener{
	final LoginActivity activity;
	private final String buttonLabel;
	CancelListener(LoginActivity parentActivity,String disp){
		activity = parentActivity;
		buttonLabel = disp;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		if(buttonLabel.equalsIgnoreCase(activity.getString(R.string.no))){
			arg0.cancel();
		}
		else{
			//Nothing for now
		}
	}
}
