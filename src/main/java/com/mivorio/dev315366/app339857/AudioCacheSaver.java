/*
 * Runs on the IntentService worker thread: it takes the parcelled map and the file name from the
 * intent, writes the map with AudioCacheMap.write into a private app file, and broadcasts
 * CANCELLED, SAVED or ERROR carrying the file name, so the receiver can match the reply to its
 * request.
 */
package com.mivorio.dev315366.app339857;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache map of extra.AUDIO_CACHE to the app file extra.FILENAME, and tells
 * AudioCacheService how it went.
 */
public class AudioCacheSaver extends IntentService
{
	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;
		String fileName = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.FILENAME");
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev315366.app339857.extra.AUDIO_CACHE");

		// Nothing to save, or nowhere to
		if ((cache == null) || (fileName == null) || (fileName.length() == 0))
		{
			broadcast("com.mivorio.dev315366.app339857.AudioCacheSaver.broadcast.CANCELLED", fileName);
			return;
		}

		try
		{
			// MODE_PRIVATE replaces any earlier contents, and the stream is closed in finally even
			// when write throws.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
			try
			{
				cache.write(out);
			}
			finally
			{
				out.close();
			}
			// Sent only after close succeeded, since a failing close also lands in the ERROR
			// branch.
			broadcast("com.mivorio.dev315366.app339857.AudioCacheSaver.broadcast.SAVED", fileName);
		}
		catch (IOException e)
		{
			broadcast("com.mivorio.dev315366.app339857.AudioCacheSaver.broadcast.ERROR", fileName);
		}
	}

	private void broadcast(String action, String fileName)
	{
		Intent out = new Intent();
		out.setAction(action);
		out.addCategory(Intent.CATEGORY_DEFAULT);
		out.putExtra("com.mivorio.dev315366.app339857.extra.FILENAME", fileName);
		sendBroadcast(out);
	}
}
