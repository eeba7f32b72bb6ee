/*
 * Dialog button handler for the form screen that calls discardAndFinish only when its label
 * matches the discard string, ignoring case; any other label does nothing.
 */
package com.velsato.ABCInfra;

import android.content.DialogInterface;

class DiscardConfirmListener implements DialogInterface.OnClickListener{
	final FormActivity activity;
	private final String buttonLabel;
	DiscardConfirmListener(FormActivity parentActivity,String disp){
		activity = parentActivity;
		buttonLabel = disp;
	}
	public void onClick(DialogInterface arg0, int arg1) {
		if(buttonLabel.equalsIgnoreCase(activity.getString(R.string.discard))){
			activity.discardAndFinish();
		}
		else{
			//Nothing for now
		}
	}
}
