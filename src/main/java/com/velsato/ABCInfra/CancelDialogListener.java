/*
 * Cancels the dialog when clicked, but only if the label it was built with matches the localized
 * "no" string, ignoring case.
 */
package com.velsato.ABCInfra;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
final MainMenuActivity activity;
private final String noText;

CancelDialogListener(MainMenuActivity act, String strNo)
{
	activity = act;
	noText = strNo;
	
}

@Override
public void onClick(DialogInterface arg0, int arg1) 
{
	if(noText.equalsIgnoreCase(activity.getString(R.string.no)))
		arg0.cancel();
}
	
}
