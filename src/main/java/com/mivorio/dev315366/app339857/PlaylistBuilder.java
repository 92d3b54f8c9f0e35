package com.mivorio.dev315366.app339857;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/** Builds a station's playlist from its resource arrays. */
public final class PlaylistBuilder
{
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private String path;
	private String owner;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;

	/** The stations pass their context again to setTracks, which is where it is needed. */
	public PlaylistBuilder(Context context)
	{
	}

	public PlaylistBuilder setPath(String path)
	{
		this.path = path;
		return this;
	}

	public PlaylistBuilder setOwner(String owner)
	{
		this.owner = owner;
		return this;
	}

	/**
	 * One item per line of the four arrays. PLAYLIST lines are skipped: they are not playable,
	 * and the playlist manager replaces them by their entries when it expands the playlist.
	 */
	public PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId)
	{
		Resources r = context.getResources();
		String[] files = r.getStringArray(filesResId);
		String[] titles = r.getStringArray(titlesResId);
		String[] descriptions = r.getStringArray(descriptionsResId);
		String[] types = r.getStringArray(typesResId);
		for (int i = 0; i < files.length; i++)
		{
			TrackType type = TrackType.valueOf(types[i]);
			if (type != TrackType.PLAYLIST)
				items.add(new AudioItem(type, files[i], titles[i], descriptions[i], "", "", ""));
		}
		return this;
	}

	public PlaylistBuilder setPlaylistMode(PlaylistMode mode)
	{
		playlistMode = mode;
		return this;
	}

	/** AUTOMATIC is the only load mode, so there is nothing to keep. */
	public PlaylistBuilder setLoadMode(PlaylistLoadMode mode)
	{
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode mode)
	{
		repeatMode = mode;
		return this;
	}

	public Playlist build()
	{
		Playlist playlist = new Playlist(path, owner, items);
		playlist.setPlaylistMode(playlistMode);
		playlist.setRepeatMode(repeatMode);
		return playlist;
	}
}
