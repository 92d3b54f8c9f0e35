package com.mivorio.dev315366.app339857;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map from the app file extra.FILENAME and hands it to AudioCacheService in the
 * LOADED broadcast (extra.AUDIO_CACHE).
 */
public class AudioCacheLoader extends IntentService
{
	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;
		String fileName = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.FILENAME");
		if ((fileName == null) || (fileName.length() == 0))
		{
			broadcast("com.mivorio.dev315366.app339857.AudioCacheLoader.broadcast.CANCELLED", fileName, null);
			return;
		}

		AudioCacheMap cache;
		try
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
			try
			{
				cache = AudioCacheMap.read(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (FileNotFoundException e)
		{
			// Never saved yet: load an empty cache, so the service takes this file as its own
			cache = new AudioCacheMap();
		}
		catch (IOException | IllegalArgumentException e)
		{
			// unreadable, or a state name this build does not know
			broadcast("com.mivorio.dev315366.app339857.AudioCacheLoader.broadcast.ERROR", fileName, null);
			return;
		}
		broadcast("com.mivorio.dev315366.app339857.AudioCacheLoader.broadcast.LOADED", fileName, cache);
	}

	private void broadcast(String action, String fileName, AudioCacheMap cache)
	{
		Intent out = new Intent();
		out.setAction(action);
		out.addCategory(Intent.CATEGORY_DEFAULT);
		out.putExtra("com.mivorio.dev315366.app339857.extra.FILENAME", fileName);
		if (cache != null)
			out.putExtra("com.mivorio.dev315366.app339857.extra.AUDIO_CACHE", cache);
		sendBroadcast(out);
	}
}
