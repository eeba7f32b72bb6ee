/*
 * Copies the chosen spinner item's text into the form's gradeValue on each selection; when nothing
 * is selected, the previous gradeValue stays.
 */
package com.velsato.ABCInfra;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectionListener implements AdapterView.OnItemSelectedListener{
	final FormActivity activity;
	ItemSelectionListener(FormActivity parentActivity){
		activity = parentActivity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		activity.gradeValue =  parent.getItemAtPosition(pos).toString();
	}	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Do nothing
	}
}
