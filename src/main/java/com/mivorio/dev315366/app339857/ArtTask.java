package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status of a live stream's server off the UI thread and passes it to the listener
 * unless the task is cancelled. The status is the Shoutcast page /7.html on the stream's host and
 * port: "current,status,peak,max,unique,bitrate,song" inside HTML tags.
 */
public final class ArtTask extends AsyncTask<String, Void, StreamInfo> implements TrackInfoTask
{
	// The page is one short line; a server that answers with the stream itself is cut off here.
	private static final int MAX_PAGE = 4096;

	private StreamInfoListener listener;

	public ArtTask(StreamInfoListener listener)
	{
		super();
		this.listener = listener;
	}

	/** An unreachable server or a page that is not a status line gives StreamInfo.empty(). */
	static StreamInfo readStatus(String streamUrl)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(new URL(streamUrl), "/7.html").openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Shoutcast serves the status page only to browsers; other clients get the stream.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) return StreamInfo.empty();
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			char[] page = new char[MAX_PAGE];
			int length = 0;
			int read;
			while(length < MAX_PAGE && (read = reader.read(page, length, MAX_PAGE - length)) != -1) length += read;
			return parseStatus(new String(page, 0, length));
		}
		catch(IOException e) { e.printStackTrace(); }
		finally
		{
			if(connection != null) connection.disconnect();
		}
		return StreamInfo.empty();
	}

	static StreamInfo parseStatus(String page)
	{
		// Only the song may hold commas, so the line splits into at most seven fields.
		String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if(fields.length < 7) return StreamInfo.empty();
		try
		{
			return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
		}
		catch(NumberFormatException e) { return StreamInfo.empty(); }
	}

	@Override
	protected final StreamInfo doInBackground(String... params)
	{
		return readStatus(params[0]);
	}

	@Override
	protected final void onCancelled() { listener = null; }

	@Override
	protected final void onPostExecute(StreamInfo result)
	{
		if(!isCancelled() && listener != null) listener.onStreamInfo(result);
	}
}
