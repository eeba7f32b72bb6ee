/*
 * Finishes the login activity when the listener was built with the "yes" label, compared ignoring
 * case; a listener built with any other label does nothing.
 */
package com.velsato.ABCInfra;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener{
	final LoginActivity activity;
	private final String buttonLabel;
	ExitConfirmListener(LoginActivity parentActivity,String disp){
		activity = parentActivity;
		buttonLabel = disp;
	}
	public void onClick(DialogInterface arg0, int arg1) {
		if(buttonLabel.equalsIgnoreCase(activity.getString(R.string.yes))){
			  activity.finish();
		}
		else{
			//Nothing for now
		}
	}
}
