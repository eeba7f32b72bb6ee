/*
 * Shows the outgoing screen as a grid of icons under a custom title bar. It builds one
 * FormActivity intent from the extras it received, namely UserName, Password, WHID, CampID and
 * WHLocation. It hands that intent, together with this activity, to the grid's click listener.
 * When a child started with request code 1 reports RESULT_OK, this screen finishes too and the
 * user returns to the previous screen.
 */
package com.velsato.ABCInfra;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

public class OutgoingActivity extends BaseActivity 
{
	protected TextView titleView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other request codes go to the default handling. A code-1 result that is not RESULT_OK
		// leaves the grid open.
		if(requestCode == 1)
		{
			if(resultCode == RESULT_OK)
				finish();
		}
		else
			super.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    try
	    {
	    	super.onCreate(savedInstanceState);
	    	
	    	// The custom title feature must be requested before setContentView, and setFeatureInt
	    	// called after it, or the title bar layout is not applied.
	    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.gridviewout);
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
	        
	        titleView =(TextView) findViewById(R.id.tv_title);
	        titleView.setText(getString(R.string.outgoing));
	       
	        GridView gridview = (GridView) findViewById(R.id.gridviewout); 
	        gridview.setAdapter(new MaterialIconAdapter(this,2));
	       
	        // An extra missing from the incoming intent is copied as null. MainMenuActivity puts
	        // only UserName, Password and CampID.
	        Intent formIntent = new Intent(this, FormActivity.class);
	        Bundle incomeData = getIntent().getExtras();
	        formIntent.putExtra("UserName",  incomeData.getString("UserName"));
			formIntent.putExtra("Password",  incomeData.getString("Password"));
			formIntent.putExtra("WHID",      incomeData.getString("WHID"));
			formIntent.putExtra("CampID",    incomeData.getString("CampID"));
			formIntent.putExtra("WHLocation",incomeData.getString("WHLocation"));
		
	        gridview.setOnItemClickListener(new OutgoingItemClickListener(this, formIntent) );
	    }
	    catch(Exception ex)
	    {
	    	// Any failure during setup, including a missing extras bundle, is only printed, so the
	    	// screen can be left partly built.
	    	System.out.println("Message::: "+ex.getMessage());
	    }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{
		// custom code for key press..
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// To end the activity and return.
			finish();
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Rebuilt from common_menu each time it is shown; its Home item finishes this screen.
		menu.clear();

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.common_menu, menu);

		menu.close();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case R.id.Home:
				// To end the activity and return.
				finish();
		}
		return false;
	}
}
