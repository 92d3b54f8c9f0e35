/*
 * Runs downloads through an IntentService, so each intent is handled in turn on one worker thread.
 * A download is fetched over HTTP into its target file and reported by DOWNLOADING, DOWNLOADED,
 * CANCELLED or ERROR broadcasts. A cancel crosses threads through the synchronized set:
 * onStartCommand adds the URI, fetch removes it when it checks, and the queued cancel intent
 * clears any mark left unused. Failed and cancelled downloads delete their file.
 */
package com.mivorio.dev315366.app339857;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CancellationException;

/**
 * Downloads extra.FROM_URI to extra.TO_PATH, one file at a time, and broadcasts how it goes.
 * FileDownloader.action.CANCEL stops the download of its extra.FROM_URI.
 */
public class FileDownloader extends IntentService
{
	// URIs to stop: added on the main thread, so a running download sees them at once
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader()
	{
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The mark is recorded here on the main thread, because onHandleIntent would reach the
		// cancel only after the running download ends.
		if ((intent != null) && "com.mivorio.dev315366.app339857.FileDownloader.action.CANCEL".equals(intent.getAction()))
			cancelled.add(intent.getStringExtra("com.mivorio.dev315366.app339857.extra.FROM_URI"));
		// The cancel intent is still queued, so onHandleIntent can clear the mark once the earlier
		// downloads are done.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;
		String fromUri = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.FROM_URI");
		if ("com.mivorio.dev315366.app339857.FileDownloader.action.CANCEL".equals(intent.getAction()))
		{
			// every download queued before this cancel is over by now
			cancelled.remove(fromUri);
			return;
		}

		String toPath = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.TO_PATH");
		boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false);
		File file = new File(toPath);
		// Without OVERWRITE, an existing file counts as already downloaded and no request is made.
		if (!intent.getBooleanExtra("com.mivorio.dev315366.app339857.extra.OVERWRITE", false) && file.exists())
		{
			// a file is left at its path only when complete
			broadcast("com.mivorio.dev315366.app339857.FileDownloader.broadcast.DOWNLOADED", fromUri, toPath, autoPlay);
			return;
		}

		String error;
		try
		{
			error = fetch(intent, fromUri, toPath, file);
		}
		catch (CancellationException e)
		{
			// A cancel can come after bytes were written, so the partial file is removed before
			// CANCELLED is sent.
			file.delete();
			broadcast("com.mivorio.dev315366.app339857.FileDownloader.broadcast.CANCELLED", fromUri, toPath, autoPlay);
			return;
		}
		catch (IOException e)
		{
			// Timeouts and connection failures all end in this one generic message.
			error = getString(R.string.cache_error_download);
		}
		if (error == null)
			broadcast("com.mivorio.dev315366.app339857.FileDownloader.broadcast.DOWNLOADED", fromUri, toPath, autoPlay);
		else
		{
			// no part file is left behind
			file.delete();
			broadcastError(fromUri, toPath, error);
		}
	}

	// Returns null once the file is complete, else why it is not.
	private String fetch(Intent intent, String fromUri, String toPath, File file) throws IOException
	{
		// This check comes before connecting, so a download cancelled while still queued makes no
		// request.
		if (cancelled.remove(fromUri))
			throw new CancellationException();
		HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
		OutputStream out = null;
		try
		{
			// The limits are 15 s to connect and 30 s between reads. A stall longer than these
			// raises an IOException, which is reported as a download error.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			String accept = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.ACCEPT_HEADER");
			if (accept != null)
				connection.setRequestProperty("Accept", accept);

			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				return getString(R.string.cache_error_http, code);
			String type = connection.getContentType();
			// For example, "Audio/MPEG; charset=x" becomes "audio/mpeg", and a missing header
			// gives "". The rejected list is matched against this lower-case form.
			String mimeType = (type == null) ? "" : type.split(";")[0].trim().toLowerCase(Locale.US);
			ArrayList<String> badMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev315366.app339857.extra.UNACCEPTABLE_MIME_TYPES");
			if ((badMimeTypes != null) && badMimeTypes.contains(mimeType))
				return getString(R.string.cache_error_type, mimeType);

			InputStream in = connection.getInputStream();
			out = new FileOutputStream(file);
			// This is sent only after the status and type checks pass and the file is open. It
			// always carries autoPlay false.
			broadcast("com.mivorio.dev315366.app339857.FileDownloader.broadcast.DOWNLOADING", fromUri, toPath, false);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				// The check runs after each read of up to 8192 bytes, so a cancel takes effect
				// within one buffer. remove() also uses up the mark.
				if (cancelled.remove(fromUri))
					throw new CancellationException();
				out.write(buffer, 0, count);
			}
			return null;
		}
		finally
		{
			// The finally block closes the file and disconnects on every exit, including the error
			// returns and a thrown cancel.
			if (out != null)
				out.close();
			connection.disconnect();
		}
	}

	private void broadcast(String action, String fromUri, String toPath, boolean autoPlay)
	{
		Intent out = new Intent();
		out.setAction(action);
		out.addCategory(Intent.CATEGORY_DEFAULT);
		out.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", fromUri);
		out.putExtra("com.mivorio.dev315366.app339857.extra.TO_PATH", toPath);
		out.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", autoPlay);
		sendBroadcast(out);
	}

	private void broadcastError(String fromUri, String toPath, String message)
	{
		Intent out = new Intent();
		out.setAction("com.mivorio.dev315366.app339857.FileDownloader.broadcast.ERROR");
		out.addCategory(Intent.CATEGORY_DEFAULT);
		out.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", fromUri);
		out.putExtra("com.mivorio.dev315366.app339857.extra.TO_PATH", toPath);
		out.putExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE", message);
		sendBroadcast(out);
	}
}
