package com.mivorio.dev315366.app339857;

// Why the playlist moves on: the user asked, or the track finished playing.
public enum AdvanceReason
{
	MANUAL, COMPLETED
}
