package com.mivorio.dev315366.app339857;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a station's playlist from its four resource arrays for the playlist managers. Each
 * PLAYLIST line is fetched over HTTP and replaced by the streams its .pls or .m3u lists; the
 * other lines become tracks as they are. build() runs on the manager's worker thread, cancel()
 * comes from the main thread.
 */
public class PlaylistExpander
{
	private static final int TIMEOUT_MILLIS = 15000;
	private static final Pattern PLS_LINE = Pattern.compile("(?i)(file|title)([0-9]+)=(.*)");

	private final String id;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private String owner;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private int currentIndex;
	private String[] files = new String[0];
	private String[] titles;
	private String[] descriptions;
	private String[] trackTypes;
	private volatile boolean started;
	private volatile boolean finished;
	private volatile boolean cancelled;

	/** The title is the last part of the id, which the Playlist derives itself. */
	public PlaylistExpander(String id, String title)
	{
		this.id = id;
	}

	/** Tracks already in the playlist; the ones built from the arrays come after them. */
	public PlaylistExpander withTracks(List<AudioItem> tracks)
	{
		this.tracks.addAll(tracks);
		return this;
	}

	/** The playlist's owner class name. */
	public PlaylistExpander with(String owner)
	{
		this.owner = owner;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistExpander setShuffle(PlaylistMode playlistMode)
	{
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistExpander setCurrentIndex(int currentIndex)
	{
		this.currentIndex = currentIndex;
		return this;
	}

	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes)
	{
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.trackTypes = trackTypes;
		return this;
	}

	/**
	 * The expanded playlist, or null when cancelled or when a playlist URL can't be fetched (the
	 * managers then report ERROR_EXPANDING).
	 */
	public Playlist build()
	{
		started = true;
		try
		{
			List<AudioItem> items = new ArrayList<AudioItem>(tracks);
			for (int i = 0; i < files.length && !cancelled; i++)
			{
				TrackType type = TrackType.valueOf(trackTypes[i]);
				if (type == TrackType.PLAYLIST)
					items.addAll(fetch(files[i], titles[i], descriptions[i]));
				else
					items.add(new AudioItem(type, files[i], titles[i], descriptions[i], "", "", ""));
			}
			if (cancelled)
				return null;
			Playlist playlist = new Playlist(id, owner, items);
			playlist.setRepeatMode(repeatMode);
			playlist.setPlaylistMode(playlistMode);
			playlist.setCurrentIndex(currentIndex);
			return playlist;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			finished = true;
		}
	}

	private List<AudioItem> fetch(String url, String title, String description) throws IOException
	{
		URL playlistUrl = new URL(url);
		URLConnection opened = playlistUrl.openConnection();
		if (!(opened instanceof HttpURLConnection))
			throw new IOException("Not an HTTP URL: " + url);
		HttpURLConnection connection = (HttpURLConnection) opened;
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try
		{
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			List<String> lines = new ArrayList<String>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
				lines.add(line.trim());
			reader.close();
			return parse(playlistUrl, lines, title, description);
		}
		finally
		{
			connection.disconnect();
		}
	}

	/**
	 * .pls: FileN= and TitleN= lines under "[playlist]"; .m3u: one URL a line, each optionally
	 * after "#EXTINF:length,title". An entry without a title takes the PLAYLIST line's title.
	 */
	private static List<AudioItem> parse(URL playlistUrl, List<String> lines, String title, String description)
			throws IOException
	{
		boolean pls = false;
		for (String line : lines)
			pls |= "[playlist]".equalsIgnoreCase(line);
		List<String[]> entries = new ArrayList<String[]>();
		if (pls)
		{
			Map<Integer, String[]> numbered = new TreeMap<Integer, String[]>();
			for (String line : lines)
			{
				Matcher m = PLS_LINE.matcher(line);
				if (!m.matches())
					continue;
				Integer n = Integer.valueOf(m.group(2));
				if (!numbered.containsKey(n))
					numbered.put(n, new String[2]);
				numbered.get(n)["file".equalsIgnoreCase(m.group(1)) ? 0 : 1] = m.group(3).trim();
			}
			entries.addAll(numbered.values());
		}
		else
		{
			String entryTitle = null;
			for (String line : lines)
			{
				if (line.startsWith("#EXTINF:") && line.indexOf(',') >= 0)
					entryTitle = line.substring(line.indexOf(',') + 1).trim();
				else if (line.length() > 0 && !line.startsWith("#"))
				{
					entries.add(new String[] { line, entryTitle });
					entryTitle = null;
				}
			}
		}
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (String[] entry : entries)
		{
			if (!TextUtils.isEmpty(entry[0]))
				items.add(new AudioItem(TrackType.STREAM, new URL(playlistUrl, entry[0]).toString(),
						TextUtils.isEmpty(entry[1]) ? title : entry[1], description, "", "", ""));
		}
		return items;
	}

	public boolean isPending()
	{
		return !started && !cancelled;
	}

	public boolean isRunning()
	{
		return started && !finished;
	}

	public void cancel()
	{
		cancelled = true;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}
}
