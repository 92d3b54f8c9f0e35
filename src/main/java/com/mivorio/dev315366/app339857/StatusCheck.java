package com.mivorio.dev315366.app339857;

/**
 * A single yes-or-no test; each implementation decides what check() reports.
 */
public interface StatusCheck
{

	public abstract boolean check();
}
