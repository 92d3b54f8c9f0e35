package com.mivorio.dev315366.app339857;

/**
 * A stream server's status as its Shoutcast status page gives it. Callers compare against empty()
 * by reference to tell "no status" from a server that answered.
 */
public final class StreamInfo
{
	private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle)
	{
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	public static StreamInfo empty() { return EMPTY; }

	/** 1 while the source is on the air, 0 when it is off. */
	public int getStatus() { return status; }

	public String getSongTitle() { return songTitle; }

	public int getCurrentListeners() { return currentListeners; }

	public int getUniqueListeners() { return uniqueListeners; }

	public int getPeakListeners() { return peakListeners; }

	public int getMaxListeners() { return maxListeners; }

	/** In kbit/s. */
	public int getBitrate() { return bitrate; }
}
