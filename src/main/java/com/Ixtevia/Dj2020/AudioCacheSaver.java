/*
 * Saves the map that AudioCacheService has registered under the FILENAME extra to the app-private
 * file of that name, then sends one local broadcast: SAVED, or ERROR when no map is registered or
 * the write fails. The service runs in the foreground while it works, and AudioCacheUpdater reuses
 * both of its static helpers.
 */
package com.Ixtevia.Dj2020;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the map that AudioCacheService registered under a name into the app's file of that
 * name and answers SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService
{
	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Goes to the foreground as soon as the service is created, before any intent is handled.
		startInForeground(this);
	}

	/** AudioCacheService starts the saver and updater as foreground services */
	static void startInForeground(Service service)
	{
		service.startForeground(R.id.audio_cache_file_notification,
				new NotificationCompat.Builder(service, "audio_cache").setSmallIcon(android.R.drawable.stat_sys_download)
						.setContentTitle(service.getString(R.string.app_name)).build());
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		final String filename = intent.getStringExtra("com.example.Dj2020.extra.FILENAME");
		final AudioCacheMap map = AudioCacheService.getCacheMap(filename);
		// The && stops a missing map from ever reaching write.
		final boolean saved = map != null && write(this, filename, map);
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("com.example.Dj2020.AudioCacheSaver.broadcast." + (saved ? "SAVED" : "ERROR"))
						.addCategory(Intent.CATEGORY_DEFAULT)
						.putExtra("com.example.Dj2020.extra.FILENAME", filename));
	}

	static boolean write(Context context, String filename, AudioCacheMap map)
	{
		// MODE_PRIVATE replaces what the file held before. The map stays locked for the whole
		// write, and an IOException from writing or closing returns false.
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
				context.openFileOutput(filename, Context.MODE_PRIVATE))))
		{
			map.write(out);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
