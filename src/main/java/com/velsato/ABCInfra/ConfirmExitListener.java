/*
 * Finishes the owning MainMenuActivity when clicked, but only if the label it was built with
 * matches the localized "yes" string, ignoring case.
 */
package com.velsato.ABCInfra;

import android.content.DialogInterface;

class ConfirmExitListener implements DialogInterface.OnClickListener
{
final MainMenuActivity activity;
private final String yesText;

ConfirmExitListener(MainMenuActivity act, String strYes)
{
	activity = act;
	yesText = strYes;
	
}

@Override
public void onClick(DialogInterface arg0, int arg1) 
{
	if(yesText.equalsIgnoreCase(activity.getString(R.string.yes)))
		activity.finish();
}
	
}
