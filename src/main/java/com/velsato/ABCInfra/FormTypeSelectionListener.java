/*
 * Maps the selected form-type position to three flags passed to updateLocationFields, which decide
 * the form's location fields. For positions 4 to 7 the flags also depend on whether the form's
 * fromMode is "Incoming", ignoring case.
 */
package com.velsato.ABCInfra;

import android.view.View;
import android.widget.AdapterView;

class FormTypeSelectionListener implements AdapterView.OnItemSelectedListener{

	final FormActivity activity;
	FormTypeSelectionListener(FormActivity parentActivity){
		activity = parentActivity;
	}
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		
		switch (position) {
		
		case 0:
			activity.updateLocationFields(false,false,false);
			break;
		case 1:
			activity.updateLocationFields(true,false,false);
			break;

		case 2:
			activity.updateLocationFields(false,false,true);
			break;
		case 3:
			activity.updateLocationFields(false,true,false);
			break;
		case 4:
			// Example: position 4 with fromMode "incoming" passes (false, false, true), and any
			// other mode passes (true, false, false). fromMode must be non-null for positions 4 to
			// 7.
			if(activity.fromMode.equalsIgnoreCase("Incoming")){
				activity.updateLocationFields(false,false,true);
			}
			else{
				activity.updateLocationFields(true,false,false);
			}
			break;
		case 5:
			if(activity.fromMode.equalsIgnoreCase("Incoming")){
				activity.updateLocationFields(false,false,true);
			}
			else{
				activity.updateLocationFields(false,false,false);
			}
			break;
		case 6:
		case 7:
			// For an Incoming form, positions 6 and 7 leave the fields as the previous selection
			// set them; positions above 7 do so in every mode.
			if(!activity.fromMode.equalsIgnoreCase("Incoming"))
				activity.updateLocationFields(false,false,true);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}	
}
