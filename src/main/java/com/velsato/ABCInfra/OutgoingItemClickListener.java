/*
 * Handles a tap on the outgoing-material list. The tapped row position picks a localized material
 * title, which is put into a shared Intent together with a From value of "Outgoing". That Intent
 * is then started for a result with request code 1.
 */
package com.velsato.ABCInfra;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class OutgoingItemClickListener implements AdapterView.OnItemClickListener
{
final OutgoingActivity activity;
private final Intent intent;	

OutgoingItemClickListener(OutgoingActivity act, Intent intent)
{
	activity = act;
	this.intent = intent;
}

@Override
public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
{
	  // Positions 0 to 8 map in order to the aggregate, bitumen, cement, steel, fuel, sand, empty,
	  // other and mixed-material titles, so the mapping relies on the list showing its rows in
	  // that order.
	  switch(position)
	  {
	  	case 0:
 			intent.putExtra("From", "Outgoing");
			intent.putExtra("MaterialType", activity.getString(R.string.title_AggregateMix));
			break;
 			
	  	case 1:
	  		intent.putExtra("From", "Outgoing");
			intent.putExtra("MaterialType", activity.getString(R.string.title_BitumenMix));
			break;
	  	
	  	case 2:
			intent.putExtra("From", "Outgoing");
		    intent.putExtra("MaterialType", activity.getString(R.string.title_CementMix));
			break;
		  			
	  	case 3:
			intent.putExtra("From", "Outgoing");
		    intent.putExtra("MaterialType", activity.getString(R.string.title_SteelMix));
			break;
			  	
	  	case 4:
			intent.putExtra("From", "Outgoing");
		    intent.putExtra("MaterialType", activity.getString(R.string.title_FuelMix));
			break;
		
		case 5:
		  	intent.putExtra("From", "Outgoing");
		    intent.putExtra("MaterialType", activity.getString(R.string.title_Sand));
			break;
		
		case 6:
		  	intent.putExtra("From", "Outgoing");
		    intent.putExtra("MaterialType", activity.getString(R.string.title_Empty));
			break;
		
		case 7:
		  	intent.putExtra("From", "Outgoing");
		    intent.putExtra("MaterialType", activity.getString(R.string.title_Other));
			break;
		
		case 8:
		  	intent.putExtra("From", "Outgoing");
		    intent.putExtra("MaterialType", activity.getString(R.string.title_MixedMtl));
			break;
		
		// Other positions add no extras, yet the Intent is still started below; because one Intent
		// object is reused for every tap, extras put by an earlier tap stay on it.
		default:
			break;
	  }

	    // Request code 1 identifies this launch when the result comes back to OutgoingActivity.
	    activity.startActivityForResult(intent, 1);
		
	}
	  
}
