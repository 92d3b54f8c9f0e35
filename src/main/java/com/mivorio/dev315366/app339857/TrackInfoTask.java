package com.mivorio.dev315366.app339857;

/**
 * The running track-info task (MetadataTask, FileTrackInfoTask or ArtTask) as a station holds it,
 * so that it can be cancelled when the dialog goes away.
 */
public interface TrackInfoTask
{
	boolean cancel(boolean mayInterruptIfRunning);
}
