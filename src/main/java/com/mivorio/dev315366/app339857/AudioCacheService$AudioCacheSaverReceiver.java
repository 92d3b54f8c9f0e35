/*
 * Receives the AudioCacheSaver's SAVED, CANCELLED and ERROR broadcasts for the owning
 * AudioCacheService, and counts a result only when its file name equals the service's savingFile.
 * Each of the three outcomes announces itself, clears saving and savingFile, and then starts any
 * load that changeCache queued. A cache switch therefore goes on after the old cache's save ends,
 * whether the save succeeded or not.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheService$AudioCacheSaverReceiver (AudioCacheService service)
		{
			this.service = service;
		}

		@Override
		public void onReceive (Context context, Intent intent) 
		{
			String action = intent.getAction ();
	
			//////////////////////////////////////////////////////
			//                                                  //
			//  Handle cache file saved.                        //
			//                                                  //
			//////////////////////////////////////////////////////
	
			if ( "com.mivorio.dev315366.app339857.AudioCacheSaver.broadcast.SAVED".equals(action) ) 
			{
				final String fileName = intent.getStringExtra ("com.mivorio.dev315366.app339857.extra.FILENAME");
		
				//Verify that we have saved the file we expected to save
				if ((fileName != null) && fileName.equals(service.savingFile))
				{
					//broadcast save
					service.broadcastSaved(fileName);
					
					service.saving = false;
					// Clearing savingFile lets saveCache accept this name again, since it skips a
					// name equal to the save in progress.
					service.savingFile = "";
					
					// queuedLoad is set by changeCache just before it saves the current cache.
					// Example: with b.dat queued, a SAVED for a.dat reaches this point and calls
					// loadCache("b.dat"), which starts AudioCacheLoader and sets loadingFile to
					// b.dat.
					if ((service.queuedLoad != null) && (service.queuedLoad.length() > 0))
					{
						service.loadCache(service.queuedLoad);
						// loadCache empties queuedLoad when the name matches, but it can return
						// without doing so, for example when the name is already loadingFile. It
						// is emptied here as well so the load does not start again on the next
						// save result.
						service.queuedLoad = "";
					}
				}
			}
	
			/////////////////////////////////////////////////////////
			//                                                     //
			//  Handle cache save cancelled.                       //
			//                                                     //
			/////////////////////////////////////////////////////////
	
			else if ( "com.mivorio.dev315366.app339857.AudioCacheSaver.broadcast.CANCELLED".equals (action) ) 
			{
				final String fileName = intent.getStringExtra ("com.mivorio.dev315366.app339857.extra.FILENAME");
				if ((fileName != null) && fileName.equals(service.savingFile))
				{
					//Send a message/alert to user
					service.broadcastCancelled(fileName);
					
					service.saving = false;
					service.savingFile = "";
					
					if ((service.queuedLoad != null) && (service.queuedLoad.length() > 0))
					{
						service.loadCache(service.queuedLoad);
						service.queuedLoad = "";
					}
				}
			}
	
			//////////////////////////////////////////////////////////////////////////////
	
			else if ( "com.mivorio.dev315366.app339857.AudioCacheSaver.broadcast.ERROR".equals (action) ) 
			{
				final String fileName = intent.getStringExtra ("com.mivorio.dev315366.app339857.extra.FILENAME");
	
				//error saving the cache file
				if ((fileName != null) && fileName.equals(service.savingFile))
				{
					service.broadcastGenericError();
					
					service.saving = false;
					service.savingFile = "";
					
					if ((service.queuedLoad != null) && (service.queuedLoad.length() > 0))
					{
						service.loadCache(service.queuedLoad);
						service.queuedLoad = "";
					}
				}
			}
		}
	}
