package com.mivorio.dev315366.app339857;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
	public void buildsAStationPlaylistFromItsArraysAndShowsIt()
	{
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(Playlist.isExpandable(context, R.array.Radio57085_track_types, R.array.Radio57085_track_files));
		Playlist playlist = new PlaylistBuilder(context).setPath("Radio57085/radio_playlist")
				.setTracks(context, R.array.Radio57085_track_files, R.array.Radio57085_track_titles,
						R.array.Radio57085_track_descriptions, R.array.Radio57085_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SHUFFLE)
				.setRepeatMode(RepeatMode.ALL_TRACKS).setOwner("Radio57085").build();
		// The PLAYLIST line is left for the manager to expand: the stream and the file remain.
		assertEquals(2, playlist.size());
		assertTrue(playlist.getItem(0).getSource().isLiveStream());
		assertTrue(playlist.getItem(1).isDownloadable());
		assertEquals("Radio57085", playlist.getFolder());
		assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
		assertEquals(PlaybackState.Stopped, playlist.getPlayerState());

		PlaylistAdapter adapter = new PlaylistAdapter(context, playlist, R.layout.audio_list_row_radio57085);
		FrameLayout parent = new FrameLayout(context);
		View row = adapter.getView(1, null, parent);
		assertEquals("Radio 57085 jingle", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.row_current).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.row_current).getVisibility());
		// An untitled track shows its URI; an empty description is hidden.
		adapter.setPlaylist(threeTracks());
		row = adapter.getView(2, null, parent);
		assertEquals(JINGLE.getUri(), ((TextView) row.findViewById(R.id.row_title)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.row_description).getVisibility());
	}

	@Test
	public void nextAndPreviousFollowRepeatAndShuffle()
	{
		Playlist p = threeTracks();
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
		p.moveToNext(AdvanceReason.COMPLETED);
		assertEquals(0, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.ONE_TRACK);
		p.moveToNext(AdvanceReason.COMPLETED);
		assertEquals(0, p.getCurrentIndex());
		p.moveToNext(AdvanceReason.MANUAL);
		assertEquals(1, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.OFF);
		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		for (int i = 0; i < 30; i++)
		{
			int before = p.getCurrentIndex();
			p.moveToNext(AdvanceReason.COMPLETED);
			assertTrue(p.isValidIndex(p.getCurrentIndex()));
			assertNotEquals(before, p.getCurrentIndex());
		}

		Playlist empty = new Playlist("Radio1/list", null, Arrays.<AudioItem>asList());
		empty.moveToNext(AdvanceReason.MANUAL);
		empty.previous();
		assertEquals(-1, empty.getCurrentIndex());
	}

	@Test
	public void findsTracksAndComparesPlaylists()
	{
		Playlist p = threeTracks();
		AudioItem copy = new AudioItem(TrackType.ASSET, "song.mp3", "Song", "", "", "", "");
		assertEquals(1, p.indexOf(copy));
		assertEquals(2, p.indexOfUri(JINGLE.getUri()));
		assertEquals(-1, p.indexOf(new AudioItem(TrackType.FILE, "song.mp3", "Song", "", "", "", "")));
		assertEquals(-1, p.indexOfUri("none"));
		assertEquals("song.mp3", p.getUriAt(1));
		assertNull(p.getItem(3));
		assertNull(p.getUriAt(-1));
		p.setCurrentIndex(5);
		assertTrue(p.isCurrentIndex(0));
		assertFalse(p.isCurrentIndex(1));

		Playlist reordered = new Playlist("Radio1/list", "Owner", Arrays.asList(SONG, LIVE, JINGLE));
		assertTrue(p.isSamePlaylist(reordered));
		assertFalse(p.matches(reordered));
		assertTrue(p.matches(threeTracks()));
		assertFalse(p.matches(new Playlist("Radio2/list", "Owner", Arrays.asList(LIVE, SONG, JINGLE))));
		assertFalse(p.isSamePlaylist(null));
	}

	@Test
	public void audioItemSurvivesAParcel()
	{
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(SONG, 0);
		parcel.setDataPosition(0);
		AudioItem read = parcel.readParcelable(AudioItem.class.getClassLoader());
		parcel.recycle();
		assertTrue(AudioItem.isSameItem(SONG, read));
		assertEquals(Arrays.asList("A song", "Artist", "Album", "1999"),
				Arrays.asList(read.getDescription(), read.getArtist(), read.getAlbum(), read.getYear()));
		assertTrue(read.isAsset() && read.getSource().isLocal() && !read.showsUri());
		assertFalse(AudioItem.isSameItem(read, AudioItem.empty()));
		assertFalse(AudioItem.isSameItem(null, read));
	}

	@Test
	public void formatsMillisecondsAsMinutesAndSeconds()
	{
		assertEquals("0:00", TimeFormatter.format(0));
		assertEquals("0:59", TimeFormatter.format(59999));
		assertEquals("1:01", TimeFormatter.format(61000));
		assertEquals("75:00", TimeFormatter.format(4500000));
		assertEquals("0:00", TimeFormatter.format(-5));
	}
}
