package com.mivorio.dev315366.app339857;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{

	public static void launchIntent(final Activity parent, final Intent intent)
	{
		ActivityTracker.beginLaunch();
		ActivityTracker.launch(parent, new IntentLaunchTask(parent, intent));
	}
	
	public static void launchActivityByName(final Activity parent, final String className, final String friendlyName)
	{
		// className is relative to the app package. For example, "Main" in package a.b resolves to
		// a.b.Main.
		final String fullName = parent.getPackageName() + "." + className;
		try
		{
			final Class<Activity> activityClass = Activity.class;
			final Class<?> cls = Class.forName(fullName);
			if(activityClass.isAssignableFrom(cls))
			{				
				final Intent activityIntent = new Intent(parent, cls);
				// CLEAR_TOP brings an existing instance forward by finishing the activities
				// stacked above it.
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityTracker.beginLaunch();
				ActivityTracker.launch(parent, new IntentLaunchTask(parent, activityIntent));
			}
			else
			{
				// Not an activity: instantiate it and call its runIntent methods reflectively
				final Object target = cls.newInstance();
				final Method[] methods = cls.getDeclaredMethods();
				for(final Method m : methods)
				{
					if(m.getName().equals("runIntent"))
					{
						// Every declared method named runIntent is called with the parent.
						// Exceptions thrown inside it are passed on to the caller.
						try { m.invoke(target, parent); }
						catch (InvocationTargetException e) { throw new RuntimeException(e.getCause()); }
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			// An unknown class is reported to the caller with a message.
			final String message = "Unknown class '" + fullName + "' for '" + friendlyName + "' activity.";
			throw new IllegalArgumentException(message, e);
		}
		catch (InstantiationException | IllegalAccessException e) { throw new RuntimeException(e); }
	}
}
