/*
 * Handles the link to the audio service. On connect it stores the service, marks the activity
 * bound and refreshes the now-playing display. It starts the time blink if this playlist is
 * paused, then reconciles the activity's playlist with the service's. On disconnect only the bound
 * flag is cleared.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2
    implements ServiceConnection
{

    PlayerServiceConnection2(Radio57099 activity)
    {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.bound = true;
        Radio57099.ensureServiceReady();
        radio.updateNowPlaying();
        // The blink starts only when the service is paused on this activity's own playlist.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
        {
            Radio57099.startTimeBlink(radio);
        }
        Playlist playlist;
        if(radio.playlist != null && radio.audioService != null)
        {
            // A missing or empty service playlist receives this activity's playlist. A matching
            // one replaces this activity's, so both share the service's playlist.
            if((playlist = radio.audioService.getPlaylist()) == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                // setAutoResume receives whatever Radio57099.autoResume() returns, after the
                // playlist has been synced.
                radio.audioService.setAutoResume(Radio57099.autoResume());
            } else
            if(radio.playlist.matches(playlist))
            {
                // The activity adopts the service's playlist object, and the adapter below gets
                // the same object, so the rows show the service's state.
                radio.playlist = playlist;
                radio.audioService.syncPlaylist();
                radio.audioService.setAutoResume(Radio57099.autoResume());
                Radio57099.autoResume();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            // Also reached when both playlists are non-empty and do not match; in that case
            // neither playlist is changed.
            Radio57099.autoResume();
            // Pending auto-play runs only when both playlist and service exist, with playFirstTrack
            // before clearPendingRefresh.
            if(radio.listNeedsUpdate)
            {
                Radio57099.playFirstTrack(radio);
                Radio57099.clearPendingRefresh(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.bound = false;
    }

    final Radio57099 radio;
}
