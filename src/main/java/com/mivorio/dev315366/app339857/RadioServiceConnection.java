/*
 * Handles Radio57085's binding to the playback service. On connect it stores the service,
 * refreshes the now-playing display and starts the time blink if this playlist is paused. It then
 * reconciles playlists: a matching non-empty playlist in the service replaces the activity's own
 * and is set on the adapter, while a missing or empty one is replaced by the activity's playlist.
 * restoringPlaylist then triggers playing the first track and clearing the pending refresh.
 * Disconnect only clears serviceBound.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection {
    final Radio57085 radio;

    RadioServiceConnection(Radio57085 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        Radio57085.access$3700();
        radio.refreshNowPlaying();
        if (radio.audioService != null) {
            if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                Radio57085.startTimeBlink(radio);
            }

            if (radio.playlist != null && radio.audioService != null) {
                Playlist hasNewPlaylist = radio.audioService.getPlaylist();
                if (hasNewPlaylist != null && hasNewPlaylist.size() != 0) {
                    // A non-empty service playlist that does not match is left in place, and the
                    // activity keeps its own playlist.
                    if (radio.playlist.matches(hasNewPlaylist)) {
                        // Adopting the service's instance makes the activity and the service share
                        // one Playlist object.
                        radio.playlist = hasNewPlaylist;
                        radio.audioService.syncPlaylist();
                        radio.audioService.setAutoResume(Radio57085.autoResume());
                        Radio57085.autoResume();
                        PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(hasNewPlaylist);
                        }
                    }
                } else {
                    // The service gets the activity's playlist when it has none or an empty one.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                    radio.audioService.setAutoResume(Radio57085.autoResume());
                }

                Radio57085.autoResume();
                // Checked on every connect with a non-null playlist, so the first track plays only
                // when the flag was set before binding.
                if (radio.restoringPlaylist) {
                    Radio57085.playFirstTrack(radio);
                    Radio57085.clearPendingRefresh(radio);
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.serviceBound = false;
    }
}
