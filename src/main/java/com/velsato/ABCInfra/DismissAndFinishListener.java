/*
 * Closes the dialog and then finishes the login activity, whichever dialog button it is attached
 * to.
 */
package com.velsato.ABCInfra;

import android.content.DialogInterface;

class DismissAndFinishListener implements DialogInterface.OnClickListener{

	final LoginActivity activity;
	
	DismissAndFinishListener(LoginActivity parentActivity)
	{
		activity = parentActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		dialog.dismiss();
		activity.finish();
	}
}
