/*
 * Mutable record tied to a MediaLibrary: title, artist, album and path start as empty strings, and
 * entries starts as an empty raw list; the byte argument is ignored.
 */
package com.mivorio.dev315366.app339857;

import java.util.ArrayList;
import java.util.List;

final class IconInfo
{
	final MediaLibrary parent;
	String title;
	String artist;
	String album;
	String path;
	List entries;
	
	private IconInfo(final MediaLibrary libraryParent)
	{
		parent = libraryParent;
		title = "";
		artist = "";
		album = "";
		path = "";
		entries = new ArrayList();
	}
	
	IconInfo(final MediaLibrary libraryParent, final byte unused) { this(libraryParent); }
}
