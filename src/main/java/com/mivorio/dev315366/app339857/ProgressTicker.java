package com.mivorio.dev315366.app339857;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable once a second on the main thread between start() and stop(): the stations blink
 * the elapsed time with it while paused, the playback service sends its position.
 */
final class ProgressTicker implements Runnable
{
	static final long INTERVAL_MILLIS = 1000L;

	final Runnable task;
	final Handler handler = new Handler(Looper.getMainLooper());

	ProgressTicker(Runnable task)
	{
		this.task = task;
	}

	void start()
	{
		handler.removeCallbacks(this);
		handler.postDelayed(this, INTERVAL_MILLIS);
	}

	void stop()
	{
		handler.removeCallbacks(this);
	}

	@Override
	public void run()
	{
		task.run();
		handler.postDelayed(this, INTERVAL_MILLIS);
	}
}
