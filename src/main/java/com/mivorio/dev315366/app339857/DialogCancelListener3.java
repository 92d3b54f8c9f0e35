/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, for
 * example with the back key.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class DialogCancelListener3
    implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelListener3(Radio57098 activity)
    {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio57098 radio;
}
