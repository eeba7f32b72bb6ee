package com.velsato.ABCInfra;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the first part of the two-part location: a '.' typed there is taken out and the focus
 * moves to the second part, which validateAndSave joins after the dot.
 */
class LocationTextWatcher implements TextWatcher{
	final FormActivity activity;
	LocationTextWatcher(FormActivity parentActivity){
		activity = parentActivity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		int dot = s.toString().indexOf('.');
		if(dot >= 0){
			s.delete(dot, dot + 1);
			activity.layoutLocEdit.requestFocus();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int before, int start, int count) {
	}
}
