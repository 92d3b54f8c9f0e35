package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;

/** Type of Radio57094's cache task field: the station only cancels it, nothing starts one. */
final class LoadTask extends AsyncTask<Void, Void, Void> {
    protected final Void doInBackground(Void... params) {
        return null;
    }
}
