package com.mivorio.dev315366.app339857;

import android.os.Environment;

/**
 * Where the audio cache can live, and the cache switches. The settings screen has no cache
 * options, so the switches are fixed.
 */
public final class CacheSettings
{
	static boolean cacheEnabled = true;
	// Downloads left QUEUED (e.g. by a service restart) are started again.
	static boolean autoDownloadEnabled = true;

	private CacheSettings()
	{
	}

	public static boolean isStorageAvailable()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isStorageWritable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isCacheEnabled()
	{
		return cacheEnabled;
	}

	public static boolean isAutoDownloadEnabled()
	{
		return autoDownloadEnabled;
	}
}
