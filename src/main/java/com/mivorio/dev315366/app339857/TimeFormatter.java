package com.mivorio.dev315366.app339857;

public final class TimeFormatter
{
	private TimeFormatter()
	{
	}

	// Milliseconds as "m:ss"; minutes are not split into hours.
	public static String format(int millis)
	{
		int seconds = Math.max(millis, 0) / 1000;
		int s = seconds % 60;
		return (seconds / 60) + (s < 10 ? ":0" : ":") + s;
	}
}
