/*
 * Receives the upload outcome as a Message and updates the application's shared upload state.
 * Success requires both arg1 equal to RESULT_OK and a non-null obj; anything else counts as
 * failure.
 */
package com.velsato.ABCInfra;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UploadResultHandler extends Handler{
	final ABCInfraApplication application;
	UploadResultHandler(ABCInfraApplication parent){
		application = parent;
	}
	
	@Override
	public void handleMessage(Message msg){
		Object message = msg.obj;
		if((msg.arg1 == Activity.RESULT_OK) && (message != null)){
			// On success zipCount restarts at 0, zipPending becomes true and uploadQueue is
			// emptied.
			application.zipCount = 0;
			application.zipPending = true;
			Toast.makeText(application.getApplicationContext(), "The files are Successfully uploaded to the Server", Toast.LENGTH_SHORT).show();
			application.log.logTagged("ABCInfraApplication", "The zip files are successfully uploaded to the server");
			
			//Clear the queue, as the files have been uploaded to server
			application.uploadQueue.clear();
		}else{
			// On failure only zipPending changes, so uploadQueue keeps its entries.
			application.zipPending = false;
			Toast.makeText(application.getApplicationContext(), "The files are NOT Successfully uploaded to the Server", Toast.LENGTH_LONG).show();
			application.log.logTagged("ABCInfraApplication", "The zip files are NOT successfully uploaded to the server");
		}
	}
}
