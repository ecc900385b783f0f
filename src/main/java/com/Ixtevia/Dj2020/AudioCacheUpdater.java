package com.Ixtevia.Dj2020;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a download made for a cache file other than the current one: marks its item
 * downloaded in that file's map, read from the file if it is not registered, and writes the file.
 * Answers SAVED or ERROR with the download's extras.
 */
public class AudioCacheUpdater extends IntentService
{
	public AudioCacheUpdater()
	{
		super("AudioCacheUpdater");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		AudioCacheSaver.startInForeground(this);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		final String filename = intent.getStringExtra("com.example.Dj2020.extra.AUDIO_CACHE_FILENAME");
		final String key = intent.getStringExtra("com.example.Dj2020.extra.KEY");
		AudioCacheMap map = AudioCacheService.getCacheMap(filename);
		boolean saved = false;
		try
		{
			if (map == null)
			{
				map = new AudioCacheMap(AudioCacheService.getCacheCapacity(), null);
				try (DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename))))
				{
					map.read(in);
				}
				catch (FileNotFoundException e)
				{
					// a cache file not saved yet starts empty
				}
				AudioCacheService.putCacheMap(filename, map);
			}
			map.setFlag(key, true);
			map.setStatus(key, CacheItem.Status.DOWNLOADED);
			saved = AudioCacheSaver.write(this, filename, map);
		}
		catch (IOException | RuntimeException e)
		{
			saved = false;
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("com.example.Dj2020.AudioCacheUpdater.broadcast." + (saved ? "SAVED" : "ERROR"))
						.addCategory(Intent.CATEGORY_DEFAULT)
						.putExtras(intent.getExtras()));
	}
}
