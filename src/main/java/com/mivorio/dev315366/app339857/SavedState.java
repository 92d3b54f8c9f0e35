/*
 * Carries one int through View state saving. writeToParcel appends it after the base state, and
 * the Parcel constructor reads it back in that order, with CREATOR rebuilding instances.
 */
package com.mivorio.dev315366.app339857;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SavedState extends View.BaseSavedState
{
    int value;

    private SavedState(Parcel in)
    {
        super(in);
        // Read only after super(in) has consumed the base state, matching the write order.
        value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeInt(value);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<SavedState>()
	{
        public SavedState createFromParcel(Parcel in)
        {
            return new SavedState(in);
        }

        public SavedState[] newArray(int size)
        {
            return new SavedState[size];
        }
	};
}
