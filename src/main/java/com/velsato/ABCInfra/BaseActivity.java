/*
 * Base class for the app's activities. It gives them the application object cast to
 * ABCInfraApplication. It also fills a logger field with the application's FileLogger, fetched in
 * onCreate and checked again in onStart. Subclasses can call logger.logTagged once either method has
 * run.
 */
package com.velsato.ABCInfra;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity 
{
	/**
	 * Null until onCreate or onStart fills it from the application's getLog.
	 */
	protected FileLogger logger = null;

	/**
	 * @return instance of application, the ABCInfraApplication
	 */
	ABCInfraApplication getAbcApplication() 
	{
		return (ABCInfraApplication) getApplication();
	}

	// ////////////////////////////////////////////////////////////////////////
	// Activity overrides
	// ////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle state) 
	{
		super.onCreate(state);

		// Cache the app-wide global buffer for file logging
		if (logger == null) 
		{
			logger = ((ABCInfraApplication) getApplication()).getLog();
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();

		// Make sure the file logger is cached, also when onCreate was skipped.
		if (logger == null) 
		{
			logger = ((ABCInfraApplication) getApplication()).getLog();
		}
	}

}
