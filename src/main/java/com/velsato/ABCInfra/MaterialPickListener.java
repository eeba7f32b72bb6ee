/*
 * Handles a tap in the incoming screen's material grid. It writes the origin "Incoming" and the
 * tapped material's title into the shared intent, then starts that intent's activity for a result.
 */
package com.velsato.ABCInfra;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class MaterialPickListener implements AdapterView.OnItemClickListener{
	/**
	 * The one intent is reused for every tap, so each tap overwrites the same two extras.
	 */
	final private Intent intent;
	final IncomingActivity activity;
	MaterialPickListener(IncomingActivity parentActivity,Intent intent){
		activity = parentActivity;
		this.intent = intent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Positions 0 to 7 follow the order of the material titles. A position outside that range
		// adds nothing, so the intent is started with whatever extras the previous tap left in it.
		switch (position) {
		case 0:
			//Aggregate
			intent.putExtra("From", "Incoming");
			intent.putExtra("MaterialType", activity.getString(R.string.title_Aggregate));
		 	break;

		case 1:
			//Bitumen
			intent.putExtra("From", "Incoming");
			intent.putExtra("MaterialType", activity.getString(R.string.title_Bitumen));
		 	break;
		case 2:
			//Cement
			intent.putExtra("From", "Incoming");
			intent.putExtra("MaterialType", activity.getString(R.string.title_Cement));
		 	break;
		case 3:
			//Steel
			intent.putExtra("From", "Incoming");
			intent.putExtra("MaterialType", activity.getString(R.string.title_Steel));
		 	break;
		case 4:
			//Fuel
			intent.putExtra("From", "Incoming");
			intent.putExtra("MaterialType", activity.getString(R.string.title_Fuel));
		 	break;
		case 5:
			//Sand
			intent.putExtra("From", "Incoming");
			intent.putExtra("MaterialType", activity.getString(R.string.title_Sand));
		 	break;
		case 6:
			//Empty
			intent.putExtra("From", "Incoming");
			intent.putExtra("MaterialType", activity.getString(R.string.title_Empty));
		 	break;
		case 7:
			//Other
			intent.putExtra("From", "Incoming");
			intent.putExtra("MaterialType", activity.getString(R.string.title_Other));
		 	break;
		}						
		// The picked result comes back to the incoming activity's onActivityResult under request
		// code 1.
		activity.startActivityForResult(intent, 1);		
	}
}
