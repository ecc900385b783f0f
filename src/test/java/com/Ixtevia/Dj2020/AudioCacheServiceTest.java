/*
 * Robolectric tests of AudioCacheService, FileDownloader, ItemLoader and AudioCacheMap against a
 * local TrackServer. start launches the services through Host and registers a receiver that logs
 * each AudioCache broadcast by name, or by its status for STATUS_CHANGE. Each test then compares
 * the logged sequence as a string such as "[READY, SAVED]". host.runServices is called after each
 * step so started work runs before the assertions, and settle polls for work done off the main
 * thread.
 */
package com.Ixtevia.Dj2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The audio cache's jobs, its downloads served by an HTTP server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
	private static final String PREFIX = "com.example.Dj2020.";

	private final Host host = new Host();
	/**
	 * Parallel to intents: entry i of each list comes from the same broadcast.
	 */
	private final List<String> broadcasts = new ArrayList<String>();
	private final List<Intent> intents = new ArrayList<Intent>();
	private Application application;
	private AudioCacheService cache;
	private TrackServer server;

	@Before
	public void start() throws Exception
	{
		application = RuntimeEnvironment.getApplication();
		server = new TrackServer(0);
		// Clears the cache directory left by earlier tests, so file checks start from empty.
		PlayerScreensTest.deleteAll(new File(new AudioCacheMap(1, null).getDirectory()));
		host.launch();
		cache = (AudioCacheService) host.services.get(AudioCacheService.class);
		final IntentFilter filter = new IntentFilter();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String name : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED",
				"LOADED", "CANCELLED", "ERROR", "STATUS_CHANGE"})
			filter.addAction(PREFIX + "AudioCache.broadcast." + name);
		LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Strips the common prefix, so "...AudioCache.broadcast.SAVED" is logged as SAVED.
				final String name = intent.getAction().substring((PREFIX + "AudioCache.broadcast.").length());
				broadcasts.add(name.equals("STATUS_CHANGE") ? intent.getStringExtra(PREFIX + "extra.STATUS") : name);
				intents.add(intent);
			}
		}, filter);
	}

	@After
	public void stop()
	{
		server.close();
	}

	/**
	 * Clears both logs first, so the returned string holds only what this command caused, e.g.
	 * "[LOADED]".
	 */
	private String command(String action, String extra, String value) throws Exception
	{
		broadcasts.clear();
		intents.clear();
		cache.onStartCommand(new Intent(PREFIX + "AudioCache.action." + action).putExtra(PREFIX + "extra." + extra, value), 0, 1);
		host.runServices();
		return broadcasts.toString();
	}

	/** Runs what the services started, waiting for a delete task off the UI thread */
	private String settle(int expected) throws Exception
	{
		// At most 200 rounds of 10 ms, about two seconds, ending early once the expected number of
		// broadcasts has arrived; the caller's assertion then shows what came.
		for (int i = 0; i < 200 && broadcasts.size() < expected; i++)
		{
			Thread.sleep(10);
			host.runServices();
		}
		return broadcasts.toString();
	}

	@Test
	public void downloadsIntoTheCacheWithProgressNotification() throws Exception
	{
		final String url = server.url("/tracks/a.mp3");
		// Running services and then clearing keeps the switch's own broadcasts out of the expected
		// list.
		cache.switchCache("cache");
		host.runServices();
		broadcasts.clear();
		assertTrue(cache.downloadItem(url, false, false, null));
		assertEquals(application.getString(R.string.status_downloading),
				shadowOf(cache).getLastForegroundNotification().extras.getString("android.title"));
		host.runServices();
		// The exact sequence is asserted, duplicates included, so any change in what the service
		// sends, or in its order, fails here.
		assertEquals("[QUEUED, DOWNLOADING, DOWNLOADING, DOWNLOADED, DOWNLOADED, SAVED]", broadcasts.toString());
		assertTrue(cache.isCached(url));
		assertEquals(TrackServer.AUDIO_BYTES, new File(cache.getItemPath(url)).length());
		assertTrue(shadowOf(cache).isForegroundStopped());
		// finished: the cache file saved
		assertTrue(application.getFileStreamPath("cache").exists());

		// A second DOWNLOAD is answered from the cache, so server.requests stays at 1.
		assertEquals("[READY, ALREADY_IN_CACHE]", command("DOWNLOAD", "FROM_URI", url));
		assertEquals(1, server.requests);
		assertTrue(shadowOf(cache).isForegroundStopped());
	}

	@Test
	public void offlineQueuesNothing() throws Exception
	{
		shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network the request is refused and no service is started.
		assertFalse(cache.downloadItem(server.url("/tracks/a.mp3"), false, false, null));
		assertNull(shadowOf(application).getNextStartedService());
	}

	@Test
	public void aPageIsNoAudio() throws Exception
	{
		final String url = server.url("/page.html");
		assertEquals("[QUEUED, DOWNLOADING, DOWNLOADING, ERROR, ERROR]", command("DOWNLOAD", "FROM_URI", url));
		// Index 4 is the second ERROR, whose FILE extra names the rejected type.
		assertTrue(intents.get(4).getStringExtra(PREFIX + "extra.FILE").contains("text/html"));
		assertFalse(cache.isCached(url));
	}

	@Test
	public void cancelledDownloadStops() throws Exception
	{
		final String url = server.url("/tracks/a.mp3");
		assertTrue(cache.downloadItem(url, false, false, null));
		// Keeps the queued download intent, then feeds the cancel to a downloader's onStartCommand
		// first, so the URL is marked before the download runs.
		final Intent download = shadowOf(application).getNextStartedService();
		cache.cancelDownload(url);
		final Intent cancel = shadowOf(application).getNextStartedService();
		final FileDownloader downloader = org.robolectric.Robolectric.buildService(FileDownloader.class).create().get();
		downloader.onStartCommand(cancel, 0, 1);
		host.services.put(FileDownloader.class, downloader);
		broadcasts.clear();
		shadowOf(application).clearStartedServices();
		cache.startService(download);
		host.runServices();
		assertEquals("[CANCELLED]", broadcasts.toString());
		assertEquals(CacheItem.Status.CANCELLED, cache.getItem(url).status);
		// No request reached the server: onHandleIntent's first check found the mark before any
		// connection was made.
		assertEquals(0, server.requests);
	}

	@Test
	public void deletesACachedFile() throws Exception
	{
		final String url = server.url("/tracks/a.mp3");
		command("DOWNLOAD", "FROM_URI", url);
		final String path = cache.getItemPath(url);
		// a file already gone: the item is only made ready again
		new File(path).delete();
		// With the file already gone, DELETE only resets the status, and no DELETED broadcast is
		// sent.
		assertEquals("[READY]", command("DELETE", "FROM_URI", url));

		command("DOWNLOAD", "FROM_URI", url);
		// deleting needs no network
		shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		command("DELETE", "FROM_URI", url);
		// settle(2) is needed because the deletion runs off the UI thread and DELETED arrives
		// later.
		assertEquals("[READY, DELETED]", settle(2));
		assertFalse(new File(path).exists());
		assertFalse(cache.isCached(url));
	}

	@Test
	public void savesLoadsSwitchesAndMerges() throws Exception
	{
		final String url = server.url("/tracks/a.mp3");
		cache.switchCache("first");
		command("DOWNLOAD", "FROM_URI", url);
		// saved when the download finished: only a change is saved again
		final Intent onlyIfChanged = new Intent(PREFIX + "AudioCache.action.SAVE_CACHE")
				.putExtra(PREFIX + "extra.ONLY_IF_CHANGED", true);
		broadcasts.clear();
		cache.onStartCommand(onlyIfChanged, 0, 1);
		host.runServices();
		// Nothing has changed since the save, so nothing is saved or broadcast.
		assertEquals("[]", broadcasts.toString());
		// Sleeps 2 ms so the status change happens after the save by the millisecond clock.
		Thread.sleep(2);
		cache.setItemStatus(url, CacheItem.Status.READY);
		broadcasts.clear();
		cache.onStartCommand(onlyIfChanged, 0, 1);
		host.runServices();
		assertEquals("[READY, SAVED]", broadcasts.toString());

		assertEquals("[LOADED]", command("LOAD_CACHE", "FILENAME", "first"));
		assertTrue(cache.isCached(url));
		// A name with no file answers ERROR.
		assertEquals("[ERROR]", command("LOAD_CACHE", "FILENAME", "unknown"));

		// switching saves the old cache under its name and opens the new one without its items
		cache.switchCache("second");
		host.runServices();
		// The new cache starts without the first cache's items.
		assertFalse(cache.isCached(url));
		// merging takes the first cache's items in and deletes its file
		broadcasts.clear();
		cache.mergeAndDeleteCache("first");
		assertEquals("[LOADED]", settle(1));
		assertTrue(cache.isCached(url));
		// The file is deleted after LOADED, so the test polls up to 200 times, idling the main
		// looper between checks.
		for (int i = 0; i < 200 && application.getFileStreamPath("first").exists(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(application.getFileStreamPath("first").exists());
	}

	@Test
	public void aDownloadForAnotherCacheFileIsRecordedThere() throws Exception
	{
		final String url = server.url("/tracks/other.mp3");
		cache.switchCache("current");
		host.runServices();
		final AudioCacheMap other = new AudioCacheMap(1, null);
		broadcasts.clear();
		// Started directly, naming a cache file other than the current one.
		cache.startService(new Intent(cache, FileDownloader.class)
				.putExtra(PREFIX + "extra.FROM_URI", url)
				.putExtra(PREFIX + "extra.TO_PATH", other.getFilePath(url))
				.putExtra(PREFIX + "extra.AUDIO_CACHE_FILENAME", "other"));
		host.runServices();
		assertTrue(broadcasts.contains("DOWNLOADED"));
		// The item is recorded in the other cache's map and file, not in the current cache.
		assertFalse(cache.hasItem(url));
		assertTrue(AudioCacheService.getCacheMap("other").hasCachedFile(url));
		assertTrue(application.getFileStreamPath("other").exists());
	}

	@Test
	public void itemLoaderAnswersFailuresWithTheirCodes() throws Exception
	{
		final List<String> answers = new ArrayList<String>();
		final Callbacks.LoadCallback callback = new Callbacks.LoadCallback()
		{
			@Override
			public void onLoaded(ItemResult result)
			{
				answers.add(result.path);
			}

			@Override
			public void onError(String message, int code)
			{
				answers.add(message + " " + code);
			}
		};
		final ItemLoader loader = new ItemLoader(application);
		final String missing = server.url("/tracks/missing.ogg");
		// A failed download is answered with -3 through STATUS_CHANGE, and the message is the URL.
		loader.load(new AudioItem("Missing", "", missing, "mp3"), callback);
		host.runServices();
		assertEquals("[" + missing + " -3]", answers.toString());

		answers.clear();
		// Offline, downloadItem refuses, so the load answers -1 at once.
		shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		loader.load(new AudioItem("Offline", "", server.url("/tracks/b.mp3"), "mp3"), callback);
		host.runServices();
		assertEquals("[" + server.url("/tracks/b.mp3") + " -1]", answers.toString());
	}

	@Test
	public void aFullMapEvictsItsOldestItemAndDeletesItsFile() throws Exception
	{
		final List<String> deleted = new ArrayList<String>();
		final AudioCacheMap map = new AudioCacheMap(2, (url, path, done) -> deleted.add(url + " " + done));
		// Each item gets its flag and a real file, so eviction has a file to delete.
		for (String url : new String[] {"http://h/1.mp3", "http://h/2.mp3"})
		{
			map.setFlag(url, true);
			new File(map.getDirectory()).mkdirs();
			new File(map.getFilePath(url)).createNewFile();
		}
		// Reading the status of 1 leaves 2 as the oldest, so adding 3 evicts 2 and the listener
		// gets its URL with done true.
		map.getStatus("http://h/1.mp3");
		map.setStatus("http://h/3.mp3", CacheItem.Status.QUEUED);
		assertEquals("[http://h/2.mp3 true]", deleted.toString());
		assertFalse(map.hasItem("http://h/2.mp3"));
		assertTrue(map.hasItem("http://h/1.mp3"));
	}
}
