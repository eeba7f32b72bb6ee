/*
 * Validates account-form fields when they lose focus. An empty field is flagged as mandatory, and
 * a password field shorter than four characters is flagged as too short. Each flagged field's tag
 * is added to the activity's validationErrors list, and each field that passes is removed from it.
 * Gaining focus only records the view as focusedView.
 */
package com.velsato.ABCInfra;

import android.view.View;
import android.widget.EditText;

class AccountFocusListener implements View.OnFocusChangeListener{
	final AccountSettingsActivity activity;
	AccountFocusListener(AccountSettingsActivity parentActivity){
		activity = parentActivity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		if(hasFocus==false){
			// The tag names the field in validationErrors. It also picks the length rule when it
			// matches the pswd string, ignoring case: for example, 3 characters adds the tag and 5
			// characters removes it.
			String field = (String) ((EditText)v).getTag();
			int length = ((EditText)v).getText().toString().length();
			if(length==0){
				String message = activity.getString(R.string.mandatory);
				((EditText)v).setError(((EditText) v).getHint()+" "+message);
				// Checking contains first keeps each tag in the list at most once.
				if(!activity.validationErrors.contains(field)){
					activity.validationErrors.add(field);
				}
			}
			else{
				if(field.equalsIgnoreCase(activity.getString(R.string.pswd))){
					if(length<4){
						((EditText)v).setError(activity.getString(R.string.errorMsgReg)+" "+4);
						if(!activity.validationErrors.contains(field)){
							activity.validationErrors.add(field);
						}
					}
					else{
						((EditText)v).setError(null);
						if(activity.validationErrors.contains(field)){
							activity.validationErrors.remove(field);
						}
					}
				}
				else{
					((EditText)v).setError(null);
					if(activity.validationErrors.contains(field)){
						activity.validationErrors.remove(field);
					}
				}
			}
		}
		else{
			activity.focusedView = v;
		}
	}
	
}
