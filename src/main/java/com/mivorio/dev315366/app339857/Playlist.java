package com.mivorio.dev315366.app339857;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class Playlist
{
	private static final Random random = new Random();

	private final String id;
	private final String owner;
	private final List<AudioItem> items;
	private int currentIndex;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState playerState = PlaybackState.Stopped;

	/** id is "<folder>/<title>"; the folder holds the playlist's packaged tracks under assets. */
	public Playlist(String id, String owner, List<AudioItem> items)
	{
		this.id = id != null ? id : "";
		this.owner = owner;
		this.items = new ArrayList<AudioItem>(items);
		this.currentIndex = this.items.isEmpty() ? -1 : 0;
	}

	/**
	 * True when some line of the types array is a PLAYLIST with a file to fetch, i.e. the playlist
	 * manager has something to expand.
	 */
	public static boolean isExpandable(Context context, int typesResId, int filesResId)
	{
		Resources r = context.getResources();
		String[] types = r.getStringArray(typesResId);
		String[] files = r.getStringArray(filesResId);
		for (int i = 0; i < types.length && i < files.length; i++)
		{
			if (TrackType.valueOf(types[i]) == TrackType.PLAYLIST && !TextUtils.isEmpty(files[i]))
				return true;
		}
		return false;
	}

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return id.substring(id.lastIndexOf('/') + 1);
	}

	public String getFolder()
	{
		int slash = id.lastIndexOf('/');
		return slash < 0 ? "" : id.substring(0, slash);
	}

	public String getOwner()
	{
		return owner;
	}

	public List<AudioItem> getTracks()
	{
		return new ArrayList<AudioItem>(items);
	}

	public int size()
	{
		return items.size();
	}

	public boolean isValidIndex(int index)
	{
		return index >= 0 && index < items.size();
	}

	public AudioItem getItem(int index)
	{
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getUriAt(int index)
	{
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	public AudioItem getCurrentItem()
	{
		return isValidIndex(currentIndex) ? items.get(currentIndex) : AudioItem.empty();
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public void setCurrentIndex(int index)
	{
		if (isValidIndex(index))
			currentIndex = index;
	}

	public boolean isCurrentIndex(int index)
	{
		return isValidIndex(index) && index == currentIndex;
	}

	public int indexOf(AudioItem item)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (AudioItem.isSameItem(items.get(i), item))
				return i;
		}
		return -1;
	}

	public int indexOfUri(String uri)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).getUri().equals(uri))
				return i;
		}
		return -1;
	}

	/**
	 * A finished track is played again under ONE_TRACK. Shuffle picks another track at random
	 * and never runs out. In order, the end wraps to the first track under ALL_TRACKS or when the
	 * user asks; a finished last track under OFF leaves no current track, so playback stops.
	 */
	public void moveToNext(AdvanceReason reason)
	{
		int size = items.size();
		if (size == 0 || (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK))
			return;
		if (playlistMode == PlaylistMode.SHUFFLE && size > 1)
		{
			// Drawn from the other tracks, so the current one never repeats.
			int next = random.nextInt(currentIndex < 0 ? size : size - 1);
			currentIndex = currentIndex >= 0 && next >= currentIndex ? next + 1 : next;
		}
		else if (currentIndex + 1 < size)
		{
			currentIndex++;
		}
		else if (repeatMode == RepeatMode.ALL_TRACKS || reason == AdvanceReason.MANUAL)
		{
			currentIndex = 0;
		}
		else
		{
			currentIndex = -1;
		}
	}

	/** Previous always steps back in list order, wrapping from the first track to the last. */
	public void previous()
	{
		int size = items.size();
		if (size > 0)
			currentIndex = currentIndex > 0 ? currentIndex - 1 : size - 1;
	}

	public PlaylistMode getPlaylistMode()
	{
		return playlistMode;
	}

	public void setPlaylistMode(PlaylistMode mode)
	{
		playlistMode = mode;
	}

	public RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode)
	{
		repeatMode = mode;
	}

	public PlaybackState getPlayerState()
	{
		return playerState;
	}

	public void setPlaybackState(PlaybackState state)
	{
		playerState = state;
	}

	/** The same station playlist, whatever its tracks. */
	public boolean isSamePlaylist(Playlist other)
	{
		return other != null && id.equals(other.id);
	}

	/**
	 * The same station playlist in the same state: the same tracks in the same order, at the same
	 * current track.
	 */
	public boolean matches(Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof Playlist) || !isSamePlaylist((Playlist) o) || ((Playlist) o).currentIndex != currentIndex)
			return false;
		List<AudioItem> others = ((Playlist) o).items;
		if (others.size() != items.size())
			return false;
		for (int i = 0; i < items.size(); i++)
		{
			if (!AudioItem.isSameItem(items.get(i), others.get(i)))
				return false;
		}
		return true;
	}
}
