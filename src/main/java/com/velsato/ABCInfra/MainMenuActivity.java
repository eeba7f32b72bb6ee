/*
 * Shows the post-login menu for the user whose name, password, camp id and mobile number arrive as
 * extras from LoginActivity. A user named Admin, in any letter case, gets registration, upload and
 * delete-user actions on the two buttons and in the options menu. Anyone else gets the incoming
 * and outgoing screens, which receive the same credentials. Child screens started for a result use
 * request code 1 for account settings, 2 for registration and 3 for delete user, and
 * onActivityResult matches on those codes. Every finish starts an upload through the application
 * object before the activity closes.
 */
package com.velsato.ABCInfra;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainMenuActivity extends BaseActivity 
{
	TextView infoView;
	Button incomingButton;
	Button outgoingButton;
	String userName;
	String password;
	String campId;
	String mobileNumber;
	/**
	 * Set once in onCreate and reused when account settings return, so the header keeps the
	 * original login time.
	 */
	String currentLogin     = "";
	String appName          = "ABCApp";
	String fallbackPassword = "YOUR_PASSWORD";
	
	/**
	 * Used by the admin upload button and the Upload menu item; finish makes the same
	 * startUpload(true) call.
	 */
	private void uploadData()
	{
		ABCInfraApplication abcApp = getAbcApplication();
		abcApp.startUpload(true);
	}
	
	public void showConfirmDialog(String quitAppMsg, String positiveButton, String negativeButton) 
	{		  		
		AlertDialog.Builder quitDialog = new AlertDialog.Builder(MainMenuActivity.this);		  
		
		quitDialog.setMessage(quitAppMsg);
		  	
		// Non-cancelable, so the user must choose yes or no.
		quitDialog.setCancelable(false);
		  	
		quitDialog.setPositiveButton(positiveButton, new ConfirmExitListener(this, positiveButton));		  	
		  
		quitDialog.setNegativeButton(negativeButton, new CancelDialogListener(this, negativeButton));

		quitDialog.create();
		  
		quitDialog.show();	  
	}

	/**
	 * Any path that ends this screen through finish also starts an upload, whether or not the user
	 * asked for one.
	 */
	@Override
	public	void finish()
	{
		ABCInfraApplication abcApp = getAbcApplication();
		abcApp.startUpload(true);
		
		super.finish();
	}
	
	  @Override
	public void onCreate(Bundle savedInstanceState) 
	  {
	      super.onCreate(savedInstanceState);
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
	      setContentView(R.layout.mainmenu);
	      
	      // Read the login details and get current date and time of login
	      Bundle retrieveData = getIntent().getExtras();
	      
	      userName = retrieveData.getString("UserName");
	      password = retrieveData.getString("Password");
	      campId = retrieveData.getString("CampID");
	      mobileNumber = retrieveData.getString("MobileNumber");
	      
	      infoView	=(TextView)findViewById(R.id.tv_infoMM);
	      incomingButton=(Button)findViewById(R.id.bt_inComingMM);  	
	      outgoingButton=(Button)findViewById(R.id.bt_ouGoingMM);
	      
	      Calendar cal = Calendar.getInstance();
	      // Produces an abbreviated weekday and month, a two-digit day, a four-digit year and a
	      // 24-hour time, in the device's default locale.
	      SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd, yyyy HH:mm:ss"); 
	      currentLogin= sdf.format(cal.getTime());
	      
	      // fromHtml makes the user name bold and turns the br tags into line breaks; the camp
	      // label text comes from resources.
	      Spanned infoText=Html.fromHtml("Welcome, <b>"+userName+"</b>"+"<br/>["+"Current Login : "+currentLogin+"]<br/>"+getString(R.string.Camp_ID)+" : "+ campId);
	      infoView.setText(infoText);
	      
	      // if this is admin then change screen buttons
	      if(userName.equalsIgnoreCase("Admin"))
	      {
	              // Only the labels change here; the click handlers check the user name again to
	              // decide what each button runs.
	              incomingButton.setText(getResources().getString(R.string.menu_register));
	              outgoingButton.setText(getResources().getString(R.string.menu_upload));         
	      }
	  }

	  @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	  {
	      // A cancelled result from any request code other than 1, 2 or 3 is ignored by the
	      // switch.
	      if(resultCode == RESULT_CANCELED) 
	      {    
	          switch(requestCode) 
	          {
	              case 1 : Toast.makeText(getApplicationContext(), "The Account Settings activity is cancelled", Toast.LENGTH_SHORT).show(); break;
	              case 2 : Toast.makeText(getApplicationContext(), "The Registration activity is cancelled", Toast.LENGTH_SHORT).show(); break;
	              case 3 : Toast.makeText(getApplicationContext(), "The Delete User activity is cancelled", Toast.LENGTH_SHORT).show();    break;
	          }
	      } 
	      else 
	      {
	          // Any result that is not cancelled reaches this switch, whether RESULT_OK or a
	          // custom code. data is read without a null check, so the child screens must set a
	          // result intent.
	          switch(requestCode) 
	          {
	              case 1:
	              {
	                  // This will get the Intent's extras object containing any data sent back from the Account Settings Activity
	                  userName     = data.getExtras().getString("UserName");
	                  password     = data.getExtras().getString("Password");
	                  campId       = data.getExtras().getString("CampID");
	                  mobileNumber = data.getExtras().getString("MobileNumber");
	                    	  
	                  // Finds the same view onCreate stored. The header is rebuilt with the
	                  // returned name and camp id but keeps the original currentLogin.
	                  infoView = (TextView)findViewById(R.id.tv_infoMM);
	                  //get current date of login and building information about login
	                  Spanned infoText = Html.fromHtml("Welcome, <b>"+userName+"</b>"+"<br/>["+"Current Login : "+currentLogin+"]<br/>"+getString(R.string.Camp_ID)+" : "+ campId);
	                  infoView.setText(infoText);

	                  Toast.makeText(getApplicationContext(), "The Account Settings updated successfully.", Toast.LENGTH_SHORT).show();

	                  break;
	              }
	              case 2:
	              {
	                  // The Registration activity has returned, so a new user record has been created
	                  String Username  = data.getExtras().getString("User");

	                  Toast.makeText(getApplicationContext(), Username+" is successfully Registered", Toast.LENGTH_SHORT).show();
	                  break;
	              }
	              case 3:
	              {
	                  // The Delete User activity has returned, so a user has been deleted
	                  String Username  = data.getExtras().getString("User");

	                  Toast.makeText(getApplicationContext(), Username+" is successfully deleted", Toast.LENGTH_SHORT).show();
	                  break;
	              }
	          }
	      }
	  }
	  
	      @Override
	      public boolean onKeyDown(int keyCode, KeyEvent msg)
	      {
	          if(keyCode == KeyEvent.KEYCODE_BACK)
	          {
	              showConfirmDialog(getString(R.string.alert_exit), getString(R.string.yes), getString(R.string.no));
	              return true;
	          }
	          return super.onKeyDown(keyCode, msg);
	      }
	  
	      /**
	       * Both buttons branch on the user name rather than on their labels, matching the label
	       * swap made in onCreate.
	       */
	      public void onIncomingClick(View v)  
	      {            
	          if(userName.equalsIgnoreCase("Admin")) //Check user only for register button(should be Administrator),to enable the button
	          {
	        	  logger.logTagged("MainMenuActivity", "Starting Registration Activity");
	        	  // Request code 2 routes the returned result to the registration case in
	        	  // onActivityResult.
	        	  startActivityForResult(new Intent(MainMenuActivity.this, com.velsato.ABCInfra.RegistrationActivity.class), 2);
	          }
	          else
	          {
	        	  logger.logTagged("MainMenuActivity", "Starting Incoming Activity");
	        	  // Started without a result, so nothing comes back to onActivityResult;
	        	  // mobileNumber is not passed to this screen.
	        	  Intent incomingIntent = new Intent(this,IncomingActivity.class);
	        	  incomingIntent.putExtra("UserName",userName);//username mainmenu
	        	  incomingIntent.putExtra("Password",password);//password mainmenu  
	        	  incomingIntent.putExtra("CampID",campId);//campID
	        	  startActivity(incomingIntent);            
	          }
	      }
	  
	      public void onOutgoingClick(View v) 
	      {
	          // Check user only for data upload(only Administrator) button to enable it or disable it
	          if(userName.equalsIgnoreCase("Admin")) 
	          {
	        	  logger.logTagged("MainMenuActivity", "Upload Current Data");
	              uploadData();
	          }
	          else
	          {
	        	  logger.logTagged("MainMenuActivity", "Starting Outgoing Activity");
	        	  Intent outgoingIntent = new Intent(this,OutgoingActivity.class);
	        	  outgoingIntent.putExtra("UserName",userName);//username mainmenu
	        	  outgoingIntent.putExtra("Password",password);//password mainmenu
	        	  outgoingIntent.putExtra("CampID",campId);//campID
	        	  startActivity(outgoingIntent);
	          }
	      }
	  
	      @Override
	      public boolean onPrepareOptionsMenu(Menu menu) 
	      {
	          // Cleared and re-inflated every time the menu is about to show, so its items always
	          // match the current user name. Returning true lets the menu display.
	          menu.clear();

	          if(userName.equalsIgnoreCase("Admin")) 
	          {
	              MenuInflater inflater = getMenuInflater();
	              inflater.inflate(R.menu.admin_main_menu, menu);
	          } 
	          else 
	          {
	              MenuInflater inflater = getMenuInflater();
	              inflater.inflate(R.menu.main_menu, menu);
	          }
	          menu.close();
	          return true;
	      }
	  
	      @Override
	      public boolean onOptionsItemSelected(MenuItem item) 
	      {
	          // Each child screen started for a result uses the code onActivityResult expects: 2
	          // for registration, 1 for account settings, 3 for delete user.
	          switch (item.getItemId()) 
	          {
	              case R.id.Registration   : startActivityForResult(new Intent(MainMenuActivity.this, com.velsato.ABCInfra.RegistrationActivity.class), 2);                                                                                   break;
	              case R.id.AccountSettings:
	            	  {
						  // Account settings receive all four values to edit. The changed values
						  // come back in the result handled under code 1, which replaces the
						  // fields here.
						  Intent detailsIntent = new Intent(this, AccountSettingsActivity.class);
						  detailsIntent.putExtra("UserName",    userName);
						  detailsIntent.putExtra("Password",    password);
						  detailsIntent.putExtra("CampID",      campId);
						  detailsIntent.putExtra("MobileNumber",mobileNumber);
						  startActivityForResult(detailsIntent, 1);                                                  
                           break;
						}
	              case R.id.Exit           : showConfirmDialog(getString(R.string.alert_exit), getString(R.string.yes), getString(R.string.no));                                                                                              break;   
	              case R.id.Upload         : uploadData(); break;
	              case R.id.DeleteUser     : startActivityForResult(new Intent(MainMenuActivity.this, com.velsato.ABCInfra.DeleteUserActivity.class), 3); break;
	          }
	          // Returns false even after an item has been handled.
	          return false;
	      }
}
