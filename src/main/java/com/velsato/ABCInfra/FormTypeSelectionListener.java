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
			activity.updateInputFields(false,false,false);
			break;
		case 1:
			activity.updateInputFields(true,false,false);
			break;

		case 2:
			activity.updateInputFields(false,false,true);
			break;
		case 3:
			activity.updateInputFields(false,true,false);
			break;
		case 4:
			if(activity.fromScreen.equalsIgnoreCase("Incoming")){
				activity.updateInputFields(false,false,true);
			}
			else{
				activity.updateInputFields(true,false,false);
			}
			break;
		case 5:
			if(activity.fromScreen.equalsIgnoreCase("Incoming")){
				activity.updateInputFields(false,false,true);
			}
			else{
				activity.updateInputFields(false,false,false);
			}
			break;
		case 6:
		case 7:
			if(!activity.fromScreen.equalsIgnoreCase("Incoming"))
				activity.updateInputFields(false,false,true);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}	
}
