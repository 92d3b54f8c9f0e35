/*
 * Receives the AudioCacheLoader's LOADED, CANCELLED and ERROR broadcasts and applies them to the
 * owning AudioCacheService's shared fields. A result is acted on only when its file name equals
 * the service's loadingFile, so a result for any other name leaves the service untouched. A
 * successful load swaps in the received cache map, gives it a listener and announces it. Every
 * handled outcome then clears loading and loadingFile so that loadCache will accept that name
 * again.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver 
	{
		/**
		 * Service whose package-private fields this receiver reads and writes; it is set once, by
		 * the constructor.
		 */
		final AudioCacheService service;

		public AudioCacheService$AudioCacheLoaderReceiver (AudioCacheService service)
		{
			this.service = service;
		}

		@Override
		public void onReceive (Context context, Intent intent) 
		{
			String action = intent.getAction ();
	
			//////////////////////////////////////////////////////
			//                                                  //
			//  Handle cache file loaded.                       //
			//                                                  //
			//////////////////////////////////////////////////////
	
			if ( "com.mivorio.dev315366.app339857.AudioCacheLoader.broadcast.LOADED".equals(action) ) 
			{
				final String fileName = intent.getStringExtra ("com.mivorio.dev315366.app339857.extra.FILENAME");
		
				//Verify that we have loaded the file we expected to load
				if ((fileName != null) && fileName.equals(service.loadingFile))
				{
					// loadedFile is what changeCache compares against and what onDestroy saves
					// under, so it is updated as soon as the expected file arrives.
					service.loadedFile = fileName;
					
					Parcelable temp = intent.getParcelableExtra("com.mivorio.dev315366.app339857.extra.AUDIO_CACHE");
					// The received map replaces the service's cache outright, so anything held
					// only in the previous map is no longer reachable through the service.
					service.cache = (AudioCacheMap)temp;
					
					//Make sure we clear out any queued load that matches
					//the cache file I just finished loading
					if (fileName.equals(service.queuedLoad))
						service.queuedLoad = "";
					
					//Now set our listener and broadcast load
					service.cache.setListener(new ServiceCacheListener(service));
					service.broadcastLoaded(fileName);
					
					service.loading = false;
					// Clearing loadingFile matters because loadCache refuses a name equal to it;
					// without this, a later request for the same file would be skipped.
					service.loadingFile = "";
				}
			}
	
			/////////////////////////////////////////////////////////
			//                                                     //
			//  Handle cache load cancelled.                       //
			//                                                     //
			/////////////////////////////////////////////////////////
	
			else if ( "com.mivorio.dev315366.app339857.AudioCacheLoader.broadcast.CANCELLED".equals (action) ) 
			{
				final String fileName = intent.getStringExtra ("com.mivorio.dev315366.app339857.extra.FILENAME");
				if ((fileName != null) && fileName.equals(service.loadingFile))
				{
					//Send a message/alert to user
					service.broadcastCancelled(fileName);
					
					service.loading = false;
					service.loadingFile = "";
				}
			}
	
			//////////////////////////////////////////////////////////////////////////////
	
			else if ( "com.mivorio.dev315366.app339857.AudioCacheLoader.broadcast.ERROR".equals (action) ) 
			{
				final String fileName = intent.getStringExtra ("com.mivorio.dev315366.app339857.extra.FILENAME");
	
				//error loading the cache file
				if ((fileName != null) && fileName.equals(service.loadingFile))
				{
					service.broadcastGenericError();
					
					service.loading = false;
					service.loadingFile = "";
				}
			}
		}
}
