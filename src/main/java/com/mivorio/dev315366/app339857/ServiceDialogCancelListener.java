/*
 * Resets showingTrackInfo on the Radio57099 activity when the dialog this listener is attached to
 * is cancelled.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class ServiceDialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    ServiceDialogCancelListener(Radio57099 activity)
    {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio57099 radio;
}
