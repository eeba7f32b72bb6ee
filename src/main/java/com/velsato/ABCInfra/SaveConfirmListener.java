/*
 * Dialog button handler for the save string's label that runs the form's validateAndSave and calls
 * saveAndFinish only when it returns true, so input that fails validation keeps the form open;
 * other labels do nothing.
 */
package com.velsato.ABCInfra;

import android.content.DialogInterface;

class SaveConfirmListener implements DialogInterface.OnClickListener{
	final FormActivity activity;
	private final String buttonLabel;
	SaveConfirmListener(FormActivity parentActivity,String disp){
		activity = parentActivity;
		buttonLabel = disp;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		if(buttonLabel.equalsIgnoreCase(activity.getString(R.string.save))){
			if(activity.validateAndSave()){
				activity.saveAndFinish();
			}
		}
		else{
			//Do Nothing
		}
	}
}
