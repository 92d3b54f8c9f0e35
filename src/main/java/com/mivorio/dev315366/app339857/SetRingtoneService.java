package com.mivorio.dev315366.app339857;

import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track to the app's storage and makes it the ringtone, notification or alarm sound
 * (RINGTONE_TYPE 1, 2 or 4, RingtoneManager's numbers), then broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService
{
	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String result = "com.mivorio.dev315366.app339857.SetRingtoneService.ERROR";
		final AudioItem item = intent != null ? intent.<AudioItem>getParcelableExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_ITEM") : null;
		if (item != null)
		{
			try
			{
				setSound(item, intent.getStringExtra("com.mivorio.dev315366.app339857.SetRingtoneService.AUDIO_FOLDER"),
						intent.getIntExtra("com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE));
				result = "com.mivorio.dev315366.app339857.SetRingtoneService.RINGTONE_SET";
			}
			catch (IOException | RuntimeException e)
			{
				// reported as ERROR below
			}
		}
		sendBroadcast(new Intent(result));
	}

	private void setSound(AudioItem item, String folder, int type) throws IOException
	{
		final String uri = item.getUri();
		final InputStream in;
		// Packaged tracks lie under assets/<playlist folder>/; others are fetched or read by path.
		if (item.isAsset())
			in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
		else if (uri.contains("://"))
			in = new URL(uri).openStream();
		else
			in = new FileInputStream(uri);
		// The copy goes into the app's Ringtones, Notifications or Alarms folder.
		File dir = getExternalFilesDir(type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES
				: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_ALARMS);
		if (dir == null)
			dir = getFilesDir();
		final File file;
		try
		{
			file = new File(dir, Uri.parse(uri).getLastPathSegment());
			final OutputStream out = new FileOutputStream(file);
			try
			{
				final byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; )
					out.write(buffer, 0, n);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
		RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(file));
	}
}
