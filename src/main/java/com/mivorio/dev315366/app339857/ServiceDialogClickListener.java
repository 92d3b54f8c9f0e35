/*
 * Resets showingTrackInfo on the Radio57099 activity when any button of its dialog is clicked,
 * whichever button index it is.
 */
package com.mivorio.dev315366.app339857;

import android.content.DialogInterface;

final class ServiceDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    ServiceDialogClickListener(Radio57099 activity)
    {
        radio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio57099 radio;
}
