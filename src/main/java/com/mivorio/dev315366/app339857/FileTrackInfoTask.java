package com.mivorio.dev315366.app339857;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is not packaged (a local or cached file, or a remote file) off
 * the UI thread and passes them to the listener unless the task is cancelled.
 */
public final class FileTrackInfoTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask
{
	private TrackInfoListener listener;

	public FileTrackInfoTask(TrackInfoListener listener)
	{
		super();
		this.listener = listener;
	}

	@Override
	protected final TrackInfo doInBackground(String... params)
	{
		String source = params[0];
		if(source == null) return TrackInfo.empty();
		MediaMetadataRetriever metaRetr = new MediaMetadataRetriever();
		try
		{
			// Remote files need the URI form; a path (or file: URI) is opened as a local file.
			if(source.startsWith("http://") || source.startsWith("https://"))
				metaRetr.setDataSource(source, new HashMap<String, String>());
			else
				metaRetr.setDataSource(source.startsWith("file://") ? source.substring(7) : source);
			return MetadataTask.readTags(metaRetr);
		}
		catch(RuntimeException e) { e.printStackTrace(); }
		finally
		{
			try { metaRetr.release(); } catch(IOException e) { e.printStackTrace(); }
		}
		return TrackInfo.empty();
	}

	@Override
	protected final void onCancelled() { listener = null; }

	@Override
	protected final void onPostExecute(TrackInfo result)
	{
		if(!isCancelled() && listener != null) listener.onTrackInfo(result);
	}
}
