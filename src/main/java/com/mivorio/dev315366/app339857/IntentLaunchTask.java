package com.mivorio.dev315366.app339857;

import android.app.Activity;
import android.content.Intent;

/**
 * A deferred launch: starts the intent from its activity when run.
 */
final class IntentLaunchTask implements Runnable
{
	final Activity parent;
	final Intent intent;
	
	IntentLaunchTask(final Activity parentActivity, final Intent launchIntent)
	{
		parent = parentActivity;
		intent = launchIntent;
	}
	
	@Override
	public final void run()
	{
		parent.startActivity(intent);
	}
}
