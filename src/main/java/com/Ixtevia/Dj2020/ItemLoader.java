/*
 * Resolves tracks to playable paths, answering each load through its LoadCallback either at once
 * or when the cache broadcasts a result. The constructor registers the receiver and starts
 * binding. http(s) loads made before onServiceConnected wait in a list and rerun there. downloads
 * ties each pending URL to its callback until a broadcast or a refused download answers it, and
 * close undoes both the registration and the binding.
 */
package com.Ixtevia.Dj2020;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves a track for playing through the audio cache, bound to AudioCacheService and used as
 * AudioCacheApi: a cached track plays from its file, an http(s) track is downloaded into the
 * cache first, any other path plays as it is. A download that cannot start answers onError with
 * code -1; one that fails or is cancelled, with -3.
 */
final class ItemLoader implements ServiceConnection
{
	static final String CACHE_FILENAME = "audio_cache";

	private final Context context;
	private AudioCacheApi cache;
	private final List<Runnable> waiting = new ArrayList<Runnable>();
	/**
	 * Keyed by URL, so a second load of the same URL before an answer replaces the first callback.
	 */
	private final Map<String, Callbacks.LoadCallback> downloads = new HashMap<String, Callbacks.LoadCallback>();
	private final BroadcastReceiver cacheReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			// STATUS_CHANGE is answered only for ERROR and CANCELLED, and other statuses pass.
			// DOWNLOADED and ALREADY_IN_CACHE take the else branch, matched by FROM_URI and
			// answered with TO_PATH.
			if (action.endsWith(".STATUS_CHANGE"))
			{
				final String status = intent.getStringExtra("com.example.Dj2020.extra.STATUS");
				final String url = intent.getStringExtra("com.example.Dj2020.extra.FILE");
				// Removing the callback before calling onError means a later broadcast for the URL
				// finds no callback.
				if ((CacheItem.Status.ERROR.name().equals(status) || CacheItem.Status.CANCELLED.name().equals(status))
						&& downloads.containsKey(url))
					downloads.remove(url).onError(url, -3);
			}
			else
			{
				final Callbacks.LoadCallback callback = downloads.remove(intent.getStringExtra("com.example.Dj2020.extra.FROM_URI"));
				if (callback != null)
					callback.onLoaded(new ItemResult(intent.getStringExtra("com.example.Dj2020.extra.TO_PATH")));
			}
		}
	};

	ItemLoader(Context context)
	{
		this.context = context;
		final IntentFilter filter = new IntentFilter();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String name : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "STATUS_CHANGE"})
			filter.addAction("com.example.Dj2020.AudioCache.broadcast." + name);
		LocalBroadcastManager.getInstance(context).registerReceiver(cacheReceiver, filter);
		context.bindService(new Intent(context, AudioCacheService.class), this, Context.BIND_AUTO_CREATE);
	}

	void load(final AudioItem item, final Callbacks.LoadCallback callback)
	{
		final String url = item.path;
		// Local paths such as "/sdcard/a.mp3" are answered at once, even before binding. A URL
		// needs the bound service. Once bound, the cached flag alone is not enough: a cached entry
		// whose file is gone is downloaded again.
		if (!url.startsWith("http:") && !url.startsWith("https:"))
			callback.onLoaded(new ItemResult(url));
		else if (cache == null)
			waiting.add(() -> load(item, callback));
		else if (cache.isCached(url) && new File(cache.getItemPath(url)).exists())
			callback.onLoaded(new ItemResult(cache.getItemPath(url)));
		else
		{
			downloads.put(url, callback);
			// A refused start, such as when offline, is answered with -1 and its entry is dropped.
			if (!cache.downloadItem(url, false, false, null))
				downloads.remove(url).onError(url, -1);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		cache = ((ServiceBinder<AudioCacheService>) binder).getService();
		// Switched before the waiting loads run, so they resolve against the audio_cache cache.
		cache.switchCache(CACHE_FILENAME);
		for (Runnable load : waiting)
			load.run();
		// The reruns find cache set and do not add to waiting again, so clearing after the loop
		// loses nothing.
		waiting.clear();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		cache = null;
	}

	void close()
	{
		LocalBroadcastManager.getInstance(context).unregisterReceiver(cacheReceiver);
		context.unbindService(this);
	}
}
