package com.mivorio.dev315366.app339857;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist as JSON in the app's files dir, with the time it was saved, and reads it
 * back. The playlist managers run it on their worker thread and cancel it from the main thread
 * by setting state to TaskState.CANCELLED.
 */
public class PlaylistStore
{
	private static final int PENDING = 0, RUNNING = 1, DONE = 2, FAILED = 3;

	// Set by the managers to cancel; null while the job is not cancelled.
	public volatile TaskState state;
	// When the playlist was saved, in ms since the epoch.
	public long timestamp;

	private Playlist playlist;
	private volatile int progress = PENDING;

	public PlaylistStore()
	{
	}

	public PlaylistStore(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/**
	 * FileNotFoundException when the file does not exist; IOException when it can't be read or
	 * parsed. A cancelled load returns without a playlist.
	 */
	public void load(Context context, String filename) throws IOException
	{
		if (isCancelled())
			return;
		progress = RUNNING;
		try
		{
			InputStream in = new FileInputStream(new File(context.getFilesDir(), filename));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try
			{
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1 && !isCancelled())
					bytes.write(buffer, 0, n);
			}
			finally
			{
				in.close();
			}
			if (isCancelled())
				return;
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			JSONArray tracks = json.getJSONArray("tracks");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < tracks.length(); i++)
			{
				JSONObject t = tracks.getJSONObject(i);
				items.add(new AudioItem(TrackType.valueOf(t.getString("type")), t.getString("uri"), t.getString("title"),
						t.getString("description"), t.getString("artist"), t.getString("album"), t.getString("year")));
			}
			playlist = new Playlist(json.getString("id"), json.optString("owner", null), items);
			timestamp = json.getLong("timestamp");
			progress = DONE;
		}
		catch (JSONException | IllegalArgumentException e)
		{
			// Not JSON as saved here, or an unknown track type.
			progress = FAILED;
			throw new IOException(e);
		}
		catch (IOException e)
		{
			progress = FAILED;
			throw e;
		}
	}

	public void save(Context context, String filename) throws IOException
	{
		if (isCancelled())
			return;
		progress = RUNNING;
		try
		{
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks())
			{
				tracks.put(new JSONObject().put("type", item.getSource().name()).put("uri", item.getUri())
						.put("title", item.getTitle()).put("description", item.getDescription())
						.put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
			}
			timestamp = System.currentTimeMillis();
			JSONObject json = new JSONObject().put("id", playlist.getId()).put("owner", playlist.getOwner())
					.put("timestamp", timestamp).put("tracks", tracks);
			OutputStream out = new FileOutputStream(new File(context.getFilesDir(), filename));
			try
			{
				out.write(json.toString().getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
			progress = DONE;
		}
		catch (JSONException e)
		{
			progress = FAILED;
			throw new IOException(e);
		}
		catch (IOException e)
		{
			progress = FAILED;
			throw e;
		}
	}

	public Playlist getPlaylist(Context context)
	{
		return playlist;
	}

	public boolean isPending()
	{
		return progress == PENDING && !isCancelled();
	}

	public boolean isRunning()
	{
		return progress == RUNNING && !isCancelled();
	}

	public boolean isCancelled()
	{
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed()
	{
		return progress == FAILED;
	}
}
