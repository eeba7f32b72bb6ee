/*
 * When a login field loses focus while empty, shows an error built from the field's hint and the
 * mandatory string; gaining focus or non-empty text leaves any error untouched.
 */
package com.velsato.ABCInfra;

import android.view.View;
import android.widget.EditText;

class LoginFocusListener implements View.OnFocusChangeListener{
	
	final LoginActivity activity;
	LoginFocusListener(LoginActivity parentActivity){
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
		}
		else{
			//Do Nothing
		}
	}
	
}
