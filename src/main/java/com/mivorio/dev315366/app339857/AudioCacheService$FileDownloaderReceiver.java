/*
 * Receives FileDownloader progress broadcasts, mirrors them into the owning AudioCacheService's
 * cache map, and rebroadcasts the DOWNLOADING, DOWNLOADED and error outcomes under the service's
 * own actions. Every branch first checks that the FROM_URI extra is non-empty and already present
 * in the cache, so downloads of unknown URIs are ignored. A cancellation only changes the item's
 * status and sends nothing from here.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheService$FileDownloaderReceiver (AudioCacheService service)
		{
			this.service = service;
		}
		
		@Override
		public void onReceive (Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			// This test and the DOWNLOADED test below sit in separate if chains, so a DOWNLOADING
			// action is also compared with the later actions; none of them match it, so only this
			// branch runs.
			if ( "com.mivorio.dev315366.app339857.FileDownloader.broadcast.DOWNLOADING".equals(action) )
			{
				final String fromUri = intent.getStringExtra ("com.mivorio.dev315366.app339857.extra.FROM_URI");
		
				// Update here
				if ((fromUri != null) && (fromUri.length() > 0) && service.cache.contains(fromUri))
				{
					String toPath = intent.getStringExtra ("com.mivorio.dev315366.app339857.extra.TO_PATH");
					service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromUri, toPath);	
				}
			}
			
			//////////////////////////////////////////////////////
			//                                                  //
			//  Handle new file downloaded and ready for playing.  //
			//                                                  //
			//////////////////////////////////////////////////////
	
			if ( "com.mivorio.dev315366.app339857.FileDownloader.broadcast.DOWNLOADED".equals(action) ) 
			{
				final String fromUri = intent.getStringExtra ("com.mivorio.dev315366.app339857.extra.FROM_URI");
		
				if ((fromUri != null) && (fromUri.length() > 0) && service.cache.contains(fromUri))
				{
					String toPath = intent.getStringExtra ("com.mivorio.dev315366.app339857.extra.TO_PATH");
					// The item is marked available and its status set to DOWNLOADED before the
					// rebroadcast, so a receiver of that broadcast that queries the service
					// already sees the new state.
					service.cache.setAvailable(fromUri, true);
					service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
					// AUTOPLAY defaults to false when the downloader's broadcast lacks it, and is
					// passed on unchanged.
					boolean autoPlay = intent.getBooleanExtra ("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
					service.broadcastDownloaded(fromUri, toPath, autoPlay);
				}
			}
	
			/////////////////////////////////////////////////////////
			//                                                     //
			//  Handle file download cancelled.                    //
			//                                                     //
			/////////////////////////////////////////////////////////
	
			else if ( "com.mivorio.dev315366.app339857.FileDownloader.broadcast.CANCELLED".equals (action) ) 
			{
				final String fromUri = intent.getStringExtra ("com.mivorio.dev315366.app339857.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0) && service.cache.contains(fromUri))
				{
					service.cache.setStatus(fromUri, CacheState.CANCELLED);
				}
			}
	
			//////////////////////////////////////////////////////////////////////////////
	
			else if ( "com.mivorio.dev315366.app339857.FileDownloader.broadcast.ERROR".equals (action) ) 
			{
				final String fromUri = intent.getStringExtra ("com.mivorio.dev315366.app339857.extra.FROM_URI");
	
				// Update here
				if ((fromUri != null) && (fromUri.length() > 0) && service.cache.contains(fromUri))
				{
					service.cache.setStatus(fromUri, CacheState.ERROR);
					
					// A non-empty message goes out through broadcastFileError, which places it in
					// the FILE extra; a missing or empty one sends the generic error, whose FILE
					// extra is empty.
					final String message = intent.getStringExtra ("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
					if ((message != null) && (message.length() > 0))
						service.broadcastFileError (message);
					else //just show a generic error
						service.broadcastGenericError();
				}
	
			}
		}
	}
