package com.Ixtevia.Dj2020;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * A track's tags, read from its file or URL with MediaMetadataRetriever. The retriever has no key
 * for a comment, so comment stays null.
 */
final class TrackInfo
{
	String title;
	String artist;
	String album;
	String genre;
	String year;
	String comment;

	/**
	 * @throws RuntimeException when the path cannot be read
	 */
	static TrackInfo read(String path) throws IOException
	{
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			if (path.startsWith("http:") || path.startsWith("https:"))
				retriever.setDataSource(path, new HashMap<String, String>());
			else
				retriever.setDataSource(path);
			final TrackInfo info = new TrackInfo();
			info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
			info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
			return info;
		}
		finally
		{
			retriever.release();
		}
	}
}
