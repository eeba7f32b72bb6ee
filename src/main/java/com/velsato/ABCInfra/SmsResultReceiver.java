/*
 * Reacts to the send-status broadcast of the forgot-password SMS by switching on the broadcast's
 * result code. Success shows a long toast and finishes the activity. Each of the four listed
 * SmsManager errors shows its own short toast and leaves the screen open.
 */
package com.velsato.ABCInfra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

class SmsResultReceiver extends BroadcastReceiver{

	final ForgotPasswordActivity activity;
	SmsResultReceiver(ForgotPasswordActivity parent){
		activity = parent;
	}
	@Override
	public void onReceive(Context appContext, Intent intent) {
		// getResultCode returns the code set for this broadcast by whoever sent it; any code not
		// listed below is ignored without feedback.
		switch(getResultCode())
		{
			case Activity.RESULT_OK:
				// Finishing here ends the forgot-password flow only once the message has been
				// reported sent.
				Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.toast_FPSuccess), Toast.LENGTH_LONG).show();
				activity.finish();
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				Toast.makeText(activity.context, activity.getString(R.string.toast_smsGenericFail), Toast.LENGTH_SHORT).show();
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				Toast.makeText(activity.context, activity.getString(R.string.toast_smsNullPDU), Toast.LENGTH_SHORT).show();
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				Toast.makeText(activity.context, activity.getString(R.string.toast_smsRadioOff), Toast.LENGTH_SHORT).show();
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				Toast.makeText(activity.context, activity.getString(R.string.toast_smsNoService), Toast.LENGTH_SHORT).show();
				break;						
		}
	}
	
}
