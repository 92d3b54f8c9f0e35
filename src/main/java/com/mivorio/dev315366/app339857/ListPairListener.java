package com.mivorio.dev315366.app339857;

import java.util.List;

/**
 * Both lists are delivered together in a single call, as raw List types.
 */
public interface ListPairListener {
	/**
	 * Receives two lists together.
	 */
	void onListsReady(List keysList, List valuesList);
}
