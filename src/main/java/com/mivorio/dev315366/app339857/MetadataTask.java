/*
 * Reads a track's tags off the UI thread. doInBackground hands the first AssetFileDescriptor to a
 * MediaMetadataRetriever, and readTags turns the retriever's fields into a TrackInfo through
 * MetadataBuilder. onPostExecute then passes the result to the listener on the UI thread.
 * Cancelling the task drops the listener, so a cancelled task reports nothing.
 */
package com.mivorio.dev315366.app339857;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements TrackInfoTask
{	
	private TrackInfoListener listener;
	
	public MetadataTask(TrackInfoListener listener)
	{
		super();
		this.listener = listener;
	}
	
	/**
	 * Returns TrackInfo.empty() when the first descriptor is null or the retriever rejects it;
	 * only the first element is read, so any extra descriptors are ignored.
	 */
	private static TrackInfo extractMetadata(AssetFileDescriptor... source)
	{
		MediaMetadataRetriever metaRetr = new MediaMetadataRetriever();
		if(source[0] != null)
		{
            try
            {
            	FileDescriptor fd = source[0].getFileDescriptor();
            	long offset = source[0].getStartOffset();
                long length = source[0].getLength();
                // The start offset and length confine the retriever to this asset's slice of the
                // descriptor, which can span more than the asset.
                metaRetr.setDataSource(fd, offset, length);
                return readTags(metaRetr);
            }
            catch(IllegalArgumentException e) { e.printStackTrace(); }
            catch(RuntimeException e) { e.printStackTrace(); }
            finally
            {
                // The finally block releases the retriever on every path out of the try, including
                // after readTags has already produced the result.
                try { metaRetr.release(); } catch(IOException e) { e.printStackTrace(); }
            }
    	}
		return TrackInfo.empty();
	}

	/** Reads the tags from a retriever whose data source is set; FileTrackInfoTask shares it. */
	static TrackInfo readTags(MediaMetadataRetriever metaRetr)
	{
		String metaTrackTitle = metaRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		String metaTrackArtist = null;
		String metaTrackAlbum = null;
		String metaTrackYear = null;
		String metaTrackDuration = null;
		String metaTrackGenre = null;
		metaTrackArtist = metaRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		// A missing artist tag falls back to the album artist; any other missing tag stays null
		// and reaches the builder as null.
		if(metaTrackArtist == null) metaTrackArtist = metaRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
		metaTrackAlbum = metaRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		metaTrackYear = metaRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		metaTrackDuration = metaRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		metaTrackGenre = metaRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
		return new MetadataBuilder().
				title(metaTrackTitle).
				artist(metaTrackArtist).
				album(metaTrackAlbum).
				year(metaTrackYear).
				duration(metaTrackDuration).
				genre(metaTrackGenre).
				build();
	}

	@Override
	protected final TrackInfo doInBackground(AssetFileDescriptor... params)
	{
		return extractMetadata(params);
	}
	
	@Override
	protected final void onCancelled() { listener = null; }
	
	@Override
	protected final void onPostExecute(TrackInfo result)
	{
		// isCancelled covers a cancel that came after the background work finished, and the
		// listener is null after onCancelled or if null was passed in.
		if(!isCancelled() && listener != null) listener.onTrackInfo(result);
	}
}
