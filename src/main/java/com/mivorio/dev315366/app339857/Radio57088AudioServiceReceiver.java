/*
 * Turns AudioService broadcasts into screen updates on Radio57088: state changes adjust buttons,
 * the time blink and the title; position updates move the seek bar and time; now-playing text and
 * error messages replace the title. Every broadcast is ignored unless the service holds the
 * activity's own playlist.
 */
package com.mivorio.dev315366.app339857;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio57088AudioServiceReceiver extends BroadcastReceiver {
	final Radio57088 radio;

	public Radio57088AudioServiceReceiver(Radio57088 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean isPlayingPlaylist = radio.isPlayingPlaylist();
		if (isPlayingPlaylist) {
			if ("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent
						.getStringExtra("com.mivorio.dev315366.app339857.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev315366.app339857.extra.PLAYER_TYPE", 0);
				// Paused starts the time blink, while Playing, Preparing and Stopped stop it
				// through showTimeDisplay. Stopped also clears the title unless it already reads
				// no_track, and the list is redrawn after every state change.
				PlaybackState state = PlaybackState.valueOf(stateText);
				switch (state) {
				case Paused:
					radio.updatePlayButtons(false);
					radio.blinkTimeDisplay();
					break;
				case Playing:
					radio.refreshPlaybackUi();
					radio.updatePlayButtons(true);
					radio.showTimeDisplay();
					break;
				case Preparing:
					if (radio.audioService != null) {
						String text = radio.audioService.getNowPlayingText();
						radio.setTrackTitle(text);
					}
					radio.updatePlayButtons(true);
					radio.showTimeDisplay();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Stopped:
					radio.resetProgress();
					radio.updatePlayButtons(false);
					radio.showTimeDisplay();
					String ntt = radio.statusText;
					if (ntt != null
							&& !ntt.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				default:
					break;
				}

				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED".equals(action)) {
				// The time text is updated in both branches; the seek bar moves only once the
				// activity has looked it up.
				if (radio.seekBar != null) {
					int position = intent.getIntExtra(
							"com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					String elapsedTime = TimeFormatter.format(position);
					radio.setTimeText(elapsedTime);
				} else {
					int position = intent.getIntExtra(
							"com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0);
					String elapsedTime = TimeFormatter.format(position);
					radio.setTimeText(elapsedTime);
				}
			} else if ("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent
						.getStringExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track; non-empty text is blanked while the service is
				// stopped unless the title is null or already reads no_track.
				if (text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else {
					if (radio.audioService != null) {
						if (radio.audioService.getState() == PlaybackState.Stopped) {
							if (radio.statusText != null
									&& !radio.statusText
											.equals(radio.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				radio.setTrackTitle(text);
			} else if ("com.mivorio.dev315366.app339857.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE");
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
