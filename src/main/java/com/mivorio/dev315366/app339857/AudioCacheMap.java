/*
 * Keeps, per source URI, a CacheItem with its target path, CacheState, progress and availability.
 * Lookups through getItem never add entries and fall back to CacheItem.empty(), while the setters
 * go through item(), which creates the entry on first write. A status change is reported to the
 * single listener only when the state really differs. The stream form (write/read) and the Parcel
 * form share one entry layout, with a count and then key, path, state name, progress and
 * availability, so the two must change together.
 */
package com.mivorio.dev315366.app339857;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache as a map of URI to CacheItem. Synchronized, since the stations' cache tasks
 * read and set it off the main thread.
 */
public class AudioCacheMap implements PlaylistLoadTask, Parcelable
{
	// An empty placeholder; AudioCacheService swaps it for a map of its own.
	static final AudioCacheMap DEFAULT_CACHE = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap()
	{
	}

	// Finds the item of a URI, adding it when missing.
	private CacheItem item(String fromUri)
	{
		// Not synchronized itself: callers hold the map's lock, or, in read and createFromParcel,
		// the map is not yet shared.
		CacheItem item = items.get(fromUri);
		if (item == null)
		{
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	@Override
	public synchronized void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public synchronized boolean contains(String fromUri)
	{
		return items.containsKey(fromUri);
	}

	@Override
	public synchronized boolean isCached(String fromUri)
	{
		CacheItem item = items.get(fromUri);
		// An entry exists once any setter touched the URI, so contains can be true while isCached
		// stays false until setAvailable(true).
		return (item != null) && item.available;
	}

	@Override
	public synchronized CacheItem getItem(String fromUri)
	{
		CacheItem item = items.get(fromUri);
		// Missing URIs get the shared empty item, so getPath and getStatus need no null check.
		return (item != null) ? item : CacheItem.empty();
	}

	@Override
	public synchronized String getPath(String fromUri)
	{
		return getItem(fromUri).path;
	}

	@Override
	public synchronized String getName(String fromUri)
	{
		// Only the last path segment, e.g. a path ending in cache/audio/abc.mp3 gives abc.mp3.
		return new File(getPath(fromUri)).getName();
	}

	@Override
	public synchronized CacheState getStatus(String fromUri)
	{
		return getItem(fromUri).state;
	}

	@Override
	public synchronized void setProgress(String fromUri, int progress)
	{
		item(fromUri).progress = progress;
	}

	@Override
	public synchronized void setProgressAndStatus(String fromUri, int progress, CacheState status)
	{
		item(fromUri).progress = progress;
		// Progress is stored before the status, so a listener that reads the item through getItem
		// already sees it.
		setStatus(fromUri, status);
	}

	@Override
	public synchronized void setStatus(String fromUri, CacheState status)
	{
		CacheItem item = item(fromUri);
		// Setting the same state again does nothing, so the listener hears only real transitions;
		// it runs while the lock is held.
		if (item.state != status)
		{
			item.state = status;
			if (listener != null)
				listener.onStatusChanged(fromUri, status);
		}
	}

	@Override
	public synchronized void setTargetPath(String fromUri, String toPath)
	{
		item(fromUri).path = toPath;
	}

	@Override
	public String getDirectory()
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev315366.app339857/cache/audio").getPath();
	}

	@Override
	public String generatePath(String fromUri)
	{
		// A name from the URI's hash, with its extension kept so the player can tell the format
		String name = Integer.toHexString(fromUri.hashCode());
		int dot = fromUri.lastIndexOf('.');
		if ((dot > fromUri.lastIndexOf('/')) && fromUri.substring(dot + 1).matches("[A-Za-z0-9]{1,4}"))
			name += fromUri.substring(dot);
		return new File(getDirectory(), name).getPath();
	}

	@Override
	public synchronized void setAvailable(String fromUri, boolean isAvailable)
	{
		item(fromUri).available = isAvailable;
	}

	// The cache file AudioCacheSaver writes and AudioCacheLoader reads.
	final synchronized void write(DataOutputStream out) throws IOException
	{
		// The count comes first so read knows how many entries follow; entries go in HashMap
		// order, which read does not rely on.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.path);
			out.writeUTF(item.state.name());
			out.writeInt(item.progress);
			out.writeBoolean(item.available);
		}
	}

	static AudioCacheMap read(DataInputStream in) throws IOException
	{
		AudioCacheMap map = new AudioCacheMap();
		// A count of zero or less gives an empty map. An unknown state name makes
		// CacheState.valueOf throw IllegalArgumentException, which AudioCacheLoader reports as
		// ERROR. The listener is in neither form, so a copied map starts without one.
		for (int i = in.readInt(); i > 0; i--)
		{
			CacheItem item = map.item(in.readUTF());
			item.path = in.readUTF();
			item.state = CacheState.valueOf(in.readUTF());
			item.progress = in.readInt();
			item.available = in.readBoolean();
		}
		return map;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.path);
			out.writeString(item.state.name());
			out.writeInt(item.progress);
			// Availability travels as 1 or 0, and createFromParcel takes any nonzero value as
			// true.
			out.writeInt(item.available ? 1 : 0);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		public AudioCacheMap createFromParcel(Parcel in)
		{
			AudioCacheMap map = new AudioCacheMap();
			for (int i = in.readInt(); i > 0; i--)
			{
				// Fields are read in exactly the order writeToParcel wrote them.
				CacheItem item = map.item(in.readString());
				item.path = in.readString();
				item.state = CacheState.valueOf(in.readString());
				item.progress = in.readInt();
				item.available = (in.readInt() != 0);
			}
			return map;
		}

		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};
}
