/*
 * Checks Playlist navigation and lookup over three fixed items of different types. It covers index
 * movement under each repeat mode and under shuffle, the -1 index of a finished playlist, lookups
 * by item and by URI, and the two ways of comparing playlists.
 */
package com.mivorio.dev315366.app339857;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest
{
	private static final AudioItem LIVE = new AudioItem(TrackType.STREAM, "http://localhost/live", "Live", "", "", "", "");
	private static final AudioItem SONG = new AudioItem(TrackType.ASSET, "song.mp3", "Song", "A song", "Artist", "Album", "1999");
	private static final AudioItem JINGLE = new AudioItem(TrackType.FILE, "http://localhost/jingle.mp3", "", "", "", "", "");

	private static Playlist threeTracks()
	{
		return new Playlist("Radio1/list", "Owner", Arrays.asList(LIVE, SONG, JINGLE));
	}

	@Test
	public void nextAndPreviousFollowRepeatAndShuffle()
	{
		Playlist p = threeTracks();
		// From a fresh list previous() wraps to the last index, 2, and a MANUAL move from 2 wraps
		// to 0 even with repeat off.
		p.previous();
		assertEquals(2, p.getCurrentIndex());
		p.moveToNext(AdvanceReason.MANUAL);
		assertEquals(0, p.getCurrentIndex());
		// Repeat off: a finished last track ends the playlist.
		p.setCurrentIndex(2);
		p.moveToNext(AdvanceReason.COMPLETED);
		assertEquals(-1, p.getCurrentIndex());
		assertSame(AudioItem.empty(), p.getCurrentItem());
		p.previous();
		assertEquals(2, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		// From index 2, a COMPLETED move under ALL_TRACKS wraps to 0, while ONE_TRACK keeps the
		// index on a COMPLETED move but not on a MANUAL one.
		p.moveToNext(AdvanceReason.COMPLETED);
		assertEquals(0, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.ONE_TRACK);
		p.moveToNext(AdvanceReason.COMPLETED);
		assertEquals(0, p.getCurrentIndex());
		p.moveToNext(AdvanceReason.MANUAL);
		assertEquals(1, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.OFF);
		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		// Each of thirty COMPLETED moves under shuffle must land on a valid index other than the
		// one before, so staying put fails the test.
		for (int i = 0; i < 30; i++)
		{
			int before = p.getCurrentIndex();
			p.moveToNext(AdvanceReason.COMPLETED);
			assertTrue(p.isValidIndex(p.getCurrentIndex()));
			assertNotEquals(before, p.getCurrentIndex());
		}

		Playlist empty = new Playlist("Radio1/list", null, Arrays.<AudioItem>asList());
		// An empty list keeps index -1 through both moves.
		empty.moveToNext(AdvanceReason.MANUAL);
		empty.previous();
		assertEquals(-1, empty.getCurrentIndex());
	}

	@Test
	public void findsTracksAndComparesPlaylists()
	{
		Playlist p = threeTracks();
		AudioItem copy = new AudioItem(TrackType.ASSET, "song.mp3", "Song", "", "", "", "");
		// The copy differs only in its text fields and is still found, but the same URI and title
		// under type FILE is not.
		assertEquals(1, p.indexOf(copy));
		assertEquals(2, p.indexOfUri(JINGLE.getUri()));
		assertEquals(-1, p.indexOf(new AudioItem(TrackType.FILE, "song.mp3", "Song", "", "", "", "")));
		assertEquals(-1, p.indexOfUri("none"));
		assertEquals("song.mp3", p.getUriAt(1));
		assertNull(p.getItem(3));
		assertNull(p.getUriAt(-1));
		// After setting 5 on a three-item list, index 0 counts as current and index 1 does not.
		p.setCurrentIndex(5);
		assertTrue(p.isCurrentIndex(0));
		assertFalse(p.isCurrentIndex(1));

		Playlist reordered = new Playlist("Radio1/list", "Owner", Arrays.asList(SONG, LIVE, JINGLE));
		// isSamePlaylist holds for the same name and owner with the items reordered; matches also
		// requires the same order and the same name.
		assertTrue(p.isSamePlaylist(reordered));
		assertFalse(p.matches(reordered));
		assertTrue(p.matches(threeTracks()));
		assertFalse(p.matches(new Playlist("Radio2/list", "Owner", Arrays.asList(LIVE, SONG, JINGLE))));
		assertFalse(p.isSamePlaylist(null));
	}
}
