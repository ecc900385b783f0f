package com.Ixtevia.Dj2020;

import android.app.PendingIntent;

/**
 * The audio cache as its bound clients use it.
 */
public interface AudioCacheApi
{
	/** Told each change of an item's status */
	interface StatusListener
	{
		void onStatusChanged(String key, CacheItem.Status status);
	}

	void switchCache(String filename);

	boolean isCached(String remoteUri);

	String getItemPath(String remoteUri);

	boolean downloadItem(String remoteUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);
}
