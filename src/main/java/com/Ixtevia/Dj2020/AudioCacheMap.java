/*
 * Keeps cache items in a LinkedHashMap in access order, so reads and writes through it move an
 * entry to the newest end, and inserting past capacity evicts the oldest. Every accessor locks on
 * the map; mergeFrom also locks the other map. setStatus calls its listener after it lets go of
 * the lock. write and read use the same layout, so a map that is saved and then reloaded keeps its
 * entries in the same order. Progress and temp paths are never written, so they start unset after
 * a reload.
 */
package com.Ixtevia.Dj2020;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache's items by remote URL, least recently used first. Past its capacity the least
 * recently used item is dropped, and its file is deleted and reported to the delete listener.
 * Each status change is told to the status listener.
 */
public class AudioCacheMap
{
	/** Told the outcome of deleting an evicted item's file */
	public interface DeleteListener
	{
		void onDeleted(String url, String path, boolean deleted);
	}

	/**
	 * With capacity 0, each put evicts the entry it has just added (size 1 > 0), so EMPTY never
	 * holds an item.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

	volatile AudioCacheApi.StatusListener statusListener;
	volatile DeleteListener deleteListener;
	private final LinkedHashMap<String, CacheItem> items;

	public AudioCacheMap(final int capacity, DeleteListener deleteListener)
	{
		this.deleteListener = deleteListener;
		// The third argument, true, selects access order: a get or a put on a present URL moves
		// that entry to the newest end, while containsKey does not move it.
		items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true)
		{
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest)
			{
				// This runs after each insert. With capacity 2, putting a third URL gives size 3 >
				// 2, so the least recently used entry is removed.
				if (size() <= capacity)
					return false;
				final CacheItem item = eldest.getValue();
				final DeleteListener listener = AudioCacheMap.this.deleteListener;
				// Only items that are marked cached and whose file exists get a delete attempt and
				// a listener call. The entry is dropped either way, even when the delete fails.
				if (item.cached && new File(item.path).exists())
				{
					final boolean deleted = new File(item.path).delete();
					if (listener != null)
						listener.onDeleted(eldest.getKey(), item.path, deleted);
				}
				return true;
			}
		};
	}

	/** Where the cached files are: the app's temporary folder */
	String getDirectory()
	{
		return new File(System.getProperty("java.io.tmpdir"), "audio_cache").getPath();
	}

	/** The cached file's name for a URL: a digest of the URL, with its extension */
	synchronized String getKey(String url)
	{
		// This get counts as an access, so asking for the key of a known URL moves it to the
		// newest end.
		final CacheItem item = items.get(url);
		if (item != null)
			return item.key;
		try
		{
			// The SHA-1 of the UTF-8 bytes is written as hex and zero-padded to 40 characters. The
			// name is the text after the last '/', or the whole URL if there is no '/'.
			final String digest = String.format("%040x", new BigInteger(1,
					MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8))));
			final String name = url.substring(url.lastIndexOf('/') + 1);
			final int dot = name.lastIndexOf('.');
			// A trailing suffix of at most 5 characters, dot included, is kept. "song.mp3" has its
			// dot at 4 in a name of length 8, and 8 − 4 = 4, so ".mp3" is appended. In
			// "clip.aiffc" the suffix is 6 long, so only the digest is used.
			return dot >= 0 && name.length() - dot <= 5 ? digest + name.substring(dot) : digest;
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	synchronized boolean hasItem(String url)
	{
		return url != null && items.containsKey(url);
	}

	synchronized CacheItem getItem(String url)
	{
		final CacheItem item = url == null ? null : items.get(url);
		return item != null ? item : CacheItem.empty();
	}

	private CacheItem item(String url)
	{
		// Unlike getItem, this creates the entry for an unknown URL. Callers hold the lock, and
		// the put can evict another item.
		CacheItem item = items.get(url);
		if (item == null)
		{
			final String key = getKey(url);
			items.put(url, item = new CacheItem(key, new File(getDirectory(), key).getPath()));
		}
		return item;
	}

	synchronized CacheItem.Status getStatus(String url)
	{
		return getItem(url).status;
	}

	void setStatus(String url, CacheItem.Status status)
	{
		synchronized (this)
		{
			item(url).status = status;
		}
		// The listener is read once, so it cannot be swapped out between the null check and the
		// call.
		final AudioCacheApi.StatusListener listener = statusListener;
		if (listener != null)
			listener.onStatusChanged(url, status);
	}

	synchronized void setFlag(String url, boolean cached)
	{
		item(url).cached = cached;
	}

	synchronized void setProgress(String url, int progress)
	{
		item(url).progress = progress;
	}

	void setProgressState(String url, int progress, CacheItem.Status status)
	{
		// These take the lock twice, one call after the other, so a reader between them can see
		// the new progress with the old status.
		setProgress(url, progress);
		setStatus(url, status);
	}

	/** Whether the URL's file has been downloaded whole */
	synchronized boolean hasCachedFile(String url)
	{
		final CacheItem item = url == null ? null : items.get(url);
		return item != null && item.cached && item.path != null && item.path.length() > 0;
	}

	synchronized String getFilePath(String url)
	{
		final CacheItem item = items.get(url);
		// For an unknown URL the path is computed but no entry is added, so this never evicts
		// anything.
		return item != null ? item.path : new File(getDirectory(), getKey(url)).getPath();
	}

	synchronized String getTempPath(String url)
	{
		// For example, ".../audio_cache/<digest>.mp3" becomes ".../audio_cache/<digest>.mp3.part".
		return getFilePath(url) + ".part";
	}

	synchronized void setTempPath(String url, String path)
	{
		item(url).tempPath = path;
	}

	/** Takes in the other map's items that this one lacks */
	synchronized void mergeFrom(AudioCacheMap other)
	{
		synchronized (other)
		{
			// The other map's own CacheItem objects are inserted, so later changes through either
			// map show in both. URLs already present here keep this map's item.
			for (Map.Entry<String, CacheItem> entry : other.items.entrySet())
				if (!items.containsKey(entry.getKey()))
					items.put(entry.getKey(), entry.getValue());
		}
	}

	synchronized void write(DataOutputStream out) throws IOException
	{
		// Layout: an int count, then for each entry its URL, key and path as writeUTF strings, the
		// cached flag and the status name, from the least to the most recently used. writeUTF
		// fails on a string longer than 65535 encoded bytes.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			final CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.key);
			out.writeUTF(item.path);
			out.writeBoolean(item.cached);
			out.writeUTF(item.status.name());
		}
	}

	synchronized void read(DataInputStream in) throws IOException
	{
		// Entries are put in file order, which rebuilds the saved access order. A count of zero or
		// less reads nothing.
		for (int i = in.readInt(); i > 0; i--)
		{
			final String url = in.readUTF();
			final CacheItem item = new CacheItem(in.readUTF(), in.readUTF());
			item.cached = in.readBoolean();
			item.status = CacheItem.Status.valueOf(in.readUTF());
			items.put(url, item);
		}
	}
}
