package com.Ixtevia.Dj2020;

/**
 * One remote audio file in the cache: where its copy is, whether the copy is complete, and how
 * its download stands.
 */
public final class CacheItem
{
	public enum Status {READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR}

	private static final CacheItem EMPTY = new CacheItem("", "");

	final String key;
	String path;
	String tempPath;
	boolean cached;
	int progress;
	Status status = Status.READY;

	CacheItem(String key, String path)
	{
		this.key = key;
		this.path = path;
	}

	/** The item of a URL the cache does not hold */
	static CacheItem empty()
	{
		return EMPTY;
	}
}
