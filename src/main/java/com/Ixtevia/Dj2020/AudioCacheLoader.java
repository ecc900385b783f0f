/*
 * Reads one named cache file on the service's worker thread into a fresh map sized by
 * AudioCacheService.getCacheCapacity(), and registers that map under the file's name only if the
 * whole read succeeds. Every request ends in one local broadcast, which carries the filename and
 * the MERGE_AND_DELETE flag (false when it is absent) so the receiver can match it to its request.
 */
package com.Ixtevia.Dj2020;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache file of the app's files by name into a map, registers the map under the name
 * with AudioCacheService and answers LOADED, FILE_NOT_FOUND or ERROR.
 */
public class AudioCacheLoader extends IntentService
{
	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		final String filename = intent.getStringExtra("com.example.Dj2020.extra.FILENAME");
		String result = "LOADED";
		// The map has no delete listener, but reading more entries than the capacity still evicts
		// the oldest ones and deletes their files when they are marked cached.
		final AudioCacheMap map = new AudioCacheMap(AudioCacheService.getCacheCapacity(), null);
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename))))
		{
			map.read(in);
			AudioCacheService.putCacheMap(filename, map);
		}
		catch (FileNotFoundException e)
		{
			result = "FILE_NOT_FOUND";
		}
		catch (IOException | RuntimeException e)
		{
			// This also catches RuntimeException, so a status name that CacheItem.Status.valueOf
			// rejects ends in ERROR, and the partly read map is never registered.
			result = "ERROR";
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("com.example.Dj2020.AudioCacheLoader.broadcast." + result)
						.addCategory(Intent.CATEGORY_DEFAULT)
						.putExtra("com.example.Dj2020.extra.FILENAME", filename)
						.putExtra("com.example.Dj2020.extra.MERGE_AND_DELETE",
								intent.getBooleanExtra("com.example.Dj2020.extra.MERGE_AND_DELETE", false)));
	}
}
