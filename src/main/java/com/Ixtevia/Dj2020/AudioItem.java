/*
 * Holds one playlist track's title, description, source path and track type, all set once at
 * construction.
 */
package com.Ixtevia.Dj2020;

/**
 * One track of a playlist.
 */
class AudioItem
{
	final String title;
	final String description;
	final String path;
	final String trackType;

	AudioItem(String title, String description, String path, String trackType)
	{
		this.title = title;
		this.description = description;
		this.path = path;
		this.trackType = trackType;
	}
}
