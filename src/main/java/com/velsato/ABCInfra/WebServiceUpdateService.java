/*
 * Uploads pending files in the background as an IntentService. Each start intent is handled on the
 * service's worker thread, one at a time, and the service stops itself when no intents are left.
 * onCreate builds the WebServiceHandler used for every request, and onDestroy drops it. After each
 * upload attempt the outcome is sent back through a Messenger passed in the intent extras, when
 * one is present.
 */
package com.velsato.ABCInfra;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class WebServiceUpdateService extends IntentService 
{
    WebServiceHandler updater;

    /**
     * The system uses this no-argument constructor to create the service declared in the manifest.
     * The name only labels the worker thread.
     */
    public WebServiceUpdateService()
    {
        super("WebServiceUpdateService");
    }

    public WebServiceUpdateService(String name)
    {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service cannot be bound; it can only be started.
        return(null);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        updater = new WebServiceHandler(getBaseContext());

        Log.d("WebServiceUpdateService","Created the WebServiceUpdateService");
    }

    @Override
    public void onDestroy()
    {
        Log.d("WebServiceUpdateService","Destroyed the WebServiceUpdateService");

        updater = null;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent updateIntent)
    {
        Log.d("WebServiceUpdateService","Starting the WebServiceUpdateService. Update will happen on a seperate thread");

    	try
    	{
	        int updateResult;
	        String outputString;
	
            if(updater.uploadPendingFiles(true))
            {
            	updateResult = Activity.RESULT_OK;
            	outputString = "Successfully Saved";
            }
            else
            {
            	updateResult = Activity.RESULT_CANCELED;
            	outputString = "Not Successfully Saved";
            }

	        Bundle extras = updateIntent.getExtras();

	        // Without extras no reply is sent. If extras exist but hold no "MESSENGER", the cast
	        // yields null and send throws a NullPointerException, which only the outer catch logs.
	        if(extras != null)
	        {
	            try
	            {
	                Messenger userMessenger = (Messenger)extras.get("MESSENGER");
	                Message msg = Message.obtain();
	
	                msg.arg1 = updateResult;
	                msg.obj = outputString;
	
	                userMessenger.send(msg);
	            }
	            catch (RemoteException e)
	            {
	                Log.w(getClass().getName(), "Exception sending message", e);
	            }
	        }
    	}
    	catch(Exception wsExc)
    	{
    		Log.d("WebServiceUpdateService","Exception starting the thread of execution. "+wsExc.toString());
    	}
    }
}
