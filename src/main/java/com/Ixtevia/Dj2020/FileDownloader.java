/*
 * Downloads one URL per request into a file on the IntentService worker thread, handling requests
 * in the order they arrive. onStartCommand runs on the main thread and records a CANCEL's URL in a
 * shared concurrent set. onHandleIntent checks that set before connecting and after each buffer
 * read, so a cancel reaches a queued or a running download. Data goes to a .part file that is
 * renamed into place at the end, and every broadcast copies the request's extras.
 */
package com.Ixtevia.Dj2020;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a URL over HTTP into a file, one at a time, and tells how it goes with the
 * DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED and ERROR broadcasts, each carrying the request's
 * extras. An answer of an unacceptable MIME type is an error. CANCEL stops the URL's download,
 * running or queued.
 */
public class FileDownloader extends IntentService
{
	private static final String PREFIX = "com.example.Dj2020.";
	private static final String CANCEL = PREFIX + "FileDownloader.action.CANCEL";
	private static final long PROGRESS_INTERVAL_MILLIS = 250L;

	/**
	 * The main thread adds to this set and the worker removes from it, hence a concurrent set; a
	 * mark stays until a request for that URL consumes it.
	 */
	private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

	public FileDownloader()
	{
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// CANCEL acts here, on the main thread, as the download it stops runs on the worker.
		if (intent != null && CANCEL.equals(intent.getAction()))
			cancelled.add(intent.getStringExtra(PREFIX + "extra.FROM_URI"));
		// The CANCEL intent is still queued to the worker, where onHandleIntent returns on it at
		// once.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null || CANCEL.equals(intent.getAction()))
			return;
		final String url = intent.getStringExtra(PREFIX + "extra.FROM_URI");
		final File to = new File(intent.getStringExtra(PREFIX + "extra.TO_PATH"));
		final File part = new File(to.getPath() + ".part");
		// remove both tests for the mark and clears it, so a later request for the same URL
		// downloads normally.
		if (cancelled.remove(url))
		{
			broadcast("CANCELLED", intent);
			return;
		}
		// Without OVERWRITE, an existing file is reported DOWNLOADED and no connection is made.
		if (!intent.getBooleanExtra(PREFIX + "extra.OVERWRITE", false) && to.exists())
		{
			broadcast("DOWNLOADED", intent);
			return;
		}
		broadcast("DOWNLOADING", intent);
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			final String accept = intent.getStringExtra(PREFIX + "extra.ACCEPT_HEADER");
			if (accept != null)
				connection.setRequestProperty("Accept", accept);
			final int code = connection.getResponseCode();
			// Integer division keeps only 2xx codes: 200 and 206 give 2 and pass, while 404 gives
			// 4 and throws.
			if (code / 100 != 2)
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + url);
			final String type = connection.getContentType();
			// Drops any parameters, so "audio/mpeg; charset=x" becomes "audio/mpeg". A missing
			// type becomes the empty string, which is rejected only if the list holds it.
			final String mimeType = type == null ? "" : type.split(";")[0].trim();
			final List<String> unacceptable = intent.getStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES");
			if (unacceptable != null && unacceptable.contains(mimeType))
				throw new IOException("Not audio (" + mimeType + "): " + url);
			// This is -1 when the length is unknown, and the progress broadcast then sends 0.
			final long total = connection.getContentLengthLong();
			to.getParentFile().mkdirs();
			long done = 0, reported = 0;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part))
			{
				final byte[] buffer = new byte[16384];
				for (int count; (count = in.read(buffer)) > 0; )
				{
					if (cancelled.remove(url))
					{
						part.delete();
						broadcast("CANCELLED", intent);
						return;
					}
					out.write(buffer, 0, count);
					done += count;
					// reported starts at 0, so the first buffer always sends PROGRESS; after that
					// there is at most one every 250 ms.
					if (System.currentTimeMillis() - reported >= PROGRESS_INTERVAL_MILLIS)
					{
						reported = System.currentTimeMillis();
						LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent("PROGRESS", intent)
								.putExtra(PREFIX + "extra.PROGRESS_BYTES", done)
								.putExtra(PREFIX + "extra.TOTAL_BYTES", Math.max(total, 0L)));
					}
				}
			}
			// The file appears at TO_PATH only once it is complete.
			if (!part.renameTo(to))
				throw new IOException("Unable to write " + to);
			broadcast("DOWNLOADED", intent);
		}
		catch (IOException | RuntimeException e)
		{
			// Any failure removes the partial file. String.valueOf turns a null message into
			// "null", so the extra is always present.
			part.delete();
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent("ERROR", intent)
					.putExtra(PREFIX + "extra.ERROR_MESSAGE", String.valueOf(e.getMessage())));
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	private Intent broadcastIntent(String name, Intent request)
	{
		return new Intent(PREFIX + "FileDownloader.broadcast." + name).addCategory(Intent.CATEGORY_DEFAULT)
				.putExtras(request.getExtras());
	}

	private void broadcast(String name, Intent request)
	{
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent(name, request));
	}
}
