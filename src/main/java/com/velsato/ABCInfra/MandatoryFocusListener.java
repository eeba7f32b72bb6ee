/*
 * When a forgot-password field loses focus, shows an error made of its hint and the mandatory
 * string if it is empty, and clears the error once it holds any text; gaining focus does nothing.
 */
package com.velsato.ABCInfra;

import android.view.View;
import android.widget.EditText;

class MandatoryFocusListener implements View.OnFocusChangeListener{
	final ForgotPasswordActivity activity;
	MandatoryFocusListener(ForgotPasswordActivity parentActivity){
		activity = parentActivity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus==false){
			int length = ((EditText)v).getText().toString().length();
			if(length==0){
				String message = activity.getString(R.string.mandatory);
				((EditText)v).setError(((EditText) v).getHint()+" "+message);
			}
			else{
				((EditText)v).setError(null);
			}
		}
	}
	
}
