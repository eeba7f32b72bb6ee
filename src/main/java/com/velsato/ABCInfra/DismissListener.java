/*
 * Closes the dialog on click, whichever button it is attached to, and leaves the login activity
 * open.
 */
package com.velsato.ABCInfra;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener{

	final LoginActivity activity;
	
	DismissListener(LoginActivity parentActivity)
	{
		activity = parentActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		dialog.dismiss();	

	}
}
