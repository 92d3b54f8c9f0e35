package com.mivorio.dev315366.app339857;

import android.os.AsyncTask;

import java.io.File;

// Deletes a cached file off the main thread, then tells its callback.
final class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	final DeleteCallback callback;

	FileDeleteTask(DeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected final Boolean doInBackground(String... paths)
	{
		return Boolean.valueOf(new File(paths[0]).delete());
	}

	@Override
	protected final void onPostExecute(Boolean deleted)
	{
		callback.onDeleted(deleted.booleanValue());
	}
}
