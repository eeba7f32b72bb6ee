/*
 * Checks a registration EditText when it loses focus, and records the view as the activity's
 * focusedView when it gains focus. An empty field gets a mandatory error, and the password field
 * gets a length error when it is shorter than 4 characters. Either error adds the view's tag to
 * the activity's pendingFields. A valid field clears its error and removes its tag.
 */
package com.velsato.ABCInfra;

import android.view.View;
import android.widget.EditText;

class RegistrationFocusListener implements View.OnFocusChangeListener
{

	final RegistrationActivity activity;
	
	RegistrationFocusListener(RegistrationActivity act){activity = act;}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
 		int len;
		if(!hasFocus)
		{
			// The view tag identifies the field in pendingFields, so each EditText needs a String
			// tag.
			String tag = (String) ((EditText)v).getTag();
			len = ((EditText)v).getText().toString().length();
			if(len == 0)    //Message Mandatory
			{   
				String mand = activity.getString(R.string.mandatory);
				((EditText)v).setError(((EditText)v).getHint()+ " "+ mand);
				// The contains check keeps each tag in the list at most once.
				if(!activity.pendingFields.contains(tag))
        			activity.pendingFields.add(tag);
			}
			else if(tag.equalsIgnoreCase(activity.getString(R.string.pswd)))
			{  
			   // Example: a 3-character password fails and stays pending, while a 4-character one
			   // passes.
			   if(len < 4)
			   {
				 ((EditText)v).setError(activity.getString(R.string.errorMsgReg)+" "+4);  
				 if(!activity.pendingFields.contains(tag))
					activity.pendingFields.add(tag);
			   }
			   else 
			   {
				((EditText)v).setError(null);
	   			if(activity.pendingFields.contains(tag))
	   				activity.pendingFields.remove(tag);
			   }
			}
			else
			{
			   ((EditText)v).setError(null);
				// Clearing the error here lets a field that was empty before drop out of
				// pendingFields once it has text.
				if(activity.pendingFields.contains(tag))
					activity.pendingFields.remove(tag);
			}
	    }
		else
			activity.focusedView = v;
	}
	
	
}
