/*
 * Any button of its dialog clears the radio's showingTrackInfo flag; which is ignored, so every
 * button acts alike.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class Radio57102PlaybackClickListener implements DialogInterface.OnClickListener {
  final Radio57102 radio;

  Radio57102PlaybackClickListener(Radio57102 radio) {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
