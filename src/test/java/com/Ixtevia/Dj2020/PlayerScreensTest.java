/*
 * Opens every launcher screen through Host and drives it as a user would. @Before starts a local
 * TrackServer, empties the audio cache directory and primes Robolectric's media shadows: a
 * playable entry for the cached copy of the first track, tags for that track and a read failure
 * for the second. The single test opens each row, checks the playlist, taps a track to play it,
 * long-presses tracks for their info and feeds load errors to the screen. The helpers track,
 * awaitInfo and dialogText read the results back from views. The server's request count spans all
 * screens.
 */
package com.Ixtevia.Dj2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/**
 * The jobs of every screen the launcher lists, each opened as the launcher opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest
{
	/**
	 * Tapping this track must download it, and its tags are the ones a long-press must show.
	 */
	private static final String OPENING = "http://localhost:8000/tracks/opening.mp3";
	/**
	 * Reading this track's tags is made to throw, which the screen must report with a toast.
	 */
	private static final String NIGHT_DRIVE = "http://localhost:8000/tracks/night_drive.mp3";

	/**
	 * JUnit makes a new test instance for each test, so this Host's constructor clears the
	 * process-wide state before the test runs.
	 */
	private final Host host = new Host();
	private TrackServer server;
	private String cachedOpening;

	@Before
	public void media() throws Exception
	{
		// the playlist arrays' tracks are served on this machine
		server = new TrackServer(8000);
		// Used only to find the cache directory and the file a track URL maps to. Emptying the
		// directory first means the first tap must download, and that download is the one request
		// asserted at the end.
		final AudioCacheMap map = new AudioCacheMap(1, null);
		deleteAll(new java.io.File(map.getDirectory()));
		cachedOpening = map.getFilePath(OPENING);
		// Robolectric's player only plays sources it has been given info for. Here that is a 60000
		// ms track with no preparation delay, keyed by the cached path rather than the URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cachedOpening), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaMetadataRetriever.addMetadata(OPENING, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tagged Artist");
		ShadowMediaMetadataRetriever.addMetadata(OPENING, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tagged Album");
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(NIGHT_DRIVE), new IllegalArgumentException("unreadable"));
	}

	@After
	public void stop()
	{
		server.close();
	}

	/**
	 * Depth first: File.delete fails on a directory that still has entries, so children go first.
	 * listFiles returns null for a plain file or a missing path, which ends the recursion.
	 */
	static void deleteAll(java.io.File file)
	{
		final java.io.File[] files = file.listFiles();
		if (files != null)
			for (java.io.File child : files)
				deleteAll(child);
		file.delete();
	}

	private static TextView track(AudioPlayerActivity screen, int index)
	{
		final RecyclerView tracks = (RecyclerView) screen.findViewById(R.id.tracks);
		// The RecyclerView is not laid out by itself here. Measuring and laying it out in a 1000
		// by 1000 area binds holders for its first rows, and without that the lookup below returns
		// null.
		tracks.measure(0, 0);
		tracks.layout(0, 0, 1000, 1000);
		return (TextView) tracks.findViewHolderForAdapterPosition(index).itemView.findViewById(android.R.id.text1);
	}

	private static String status(AudioPlayerActivity screen)
	{
		return ((TextView) screen.findViewById(R.id.status)).getText().toString();
	}

	/** Waits for the tags read off the UI thread to reach a dialog or a toast */
	private static Dialog awaitInfo() throws InterruptedException
	{
		// Polls up to 500 times at 10 ms, about five seconds. Each pass idles the main looper so
		// work posted from the reading thread can run. ProgressDialog extends AlertDialog, so a
		// loading spinner does not end the wait. A toast ends it as well, and then the latest
		// dialog is returned as it is.
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			final Dialog dialog = ShadowDialog.getLatestDialog();
			if ((dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
					|| ShadowToast.getLatestToast() != null)
				return dialog;
			Thread.sleep(10);
		}
		throw new AssertionError("no track info shown");
	}

	private static String dialogText(Dialog dialog)
	{
		final StringBuilder text = new StringBuilder();
		// Breadth-first walk of the dialog's view tree. It gathers one line per visible TextView,
		// so hidden title or message views add nothing.
		final java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<android.view.View>();
		views.add(dialog.getWindow().getDecorView());
		while (!views.isEmpty())
		{
			final android.view.View view = views.poll();
			if (view instanceof TextView && view.isShown())
				text.append(((TextView) view).getText()).append('\n');
			if (view instanceof android.view.ViewGroup)
				for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
					views.add(((android.view.ViewGroup) view).getChildAt(i));
		}
		return text.toString();
	}

	@Test
	public void everyScreenShowsPlaysAndTellsTrackInfo() throws Exception
	{
		// One launcher serves every row, so the cache and the host's service instances carry over
		// from screen to screen. That is why only the first screen's tap may reach the server.
		final MainActivity launcher = host.launch();
		for (int row = 0; row < MainActivity.SCREENS.length; row++)
		{
			final String name = MainActivity.SCREENS[row].getSimpleName();

			// the playlist: expanded from the arrays and saved the first time, loaded after
			AudioPlayerActivity screen = host.open(launcher, row);
			// The playlist arrays yield three tracks, and the file is named after the screen
			// class.
			assertEquals(name, 3, ((RecyclerView) screen.findViewById(R.id.tracks)).getAdapter().getItemCount());
			assertEquals(name, "Opening", track(screen, 0).getText().toString());
			assertTrue(name, screen.getFileStreamPath(name + ".playlist").exists());

			// a tapped track is downloaded into the cache, then plays in AudioService under its title
			((android.view.View) track(screen, 0).getParent()).performClick();
			// The click queues services: runServices runs the download into the cache and then
			// AudioService, idling the looper between them.
			host.runServices();
			final AudioService service = (AudioService) host.services.get(AudioService.class);
			// The service keeps its MediaPlayer in a private field, read here by reflection to
			// check its shadow's state and data source.
			final Field playerField = AudioService.class.getDeclaredField("player");
			playerField.setAccessible(true);
			final MediaPlayer player = (MediaPlayer) playerField.get(service);
			assertEquals(name, ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
			assertEquals(name, DataSource.toDataSource(cachedOpening), shadowOf(player).getDataSource());
			assertEquals(name, "Opening",
					shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));

			// The row is reopened, so this screen takes the path that reads the saved playlist.
			screen = host.open(launcher, row);
			assertEquals(name, "Live Set", track(screen, 2).getText().toString());

			// track info, read from the tags
			ShadowToast.reset();
			((android.view.View) track(screen, 0).getParent()).performLongClick();
			// The tags are read off the UI thread, so the dialog is awaited rather than read at
			// once.
			String info = dialogText(awaitInfo());
			assertTrue(name + ": " + info, info.contains("Tagged Artist") && info.contains("Tagged Album"));

			// a track without tags
			ShadowDialog.getLatestDialog().dismiss();
			((android.view.View) track(screen, 2).getParent()).performLongClick();
			info = dialogText(awaitInfo());
			// For a track without tags, either its title or its path may stand in. No tag text
			// from the earlier track may remain.
			assertTrue(name + ": " + info, (info.contains("Live Set") || info.contains("/live/stream"))
					&& !info.contains("Tagged"));

			// a read that fails
			ShadowDialog.getLatestDialog().dismiss();
			((android.view.View) track(screen, 1).getParent()).performLongClick();
			// The failed read ends in a toast, not a dialog. awaitInfo returns once the toast
			// exists.
			awaitInfo();
			assertEquals(name, screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());

			// load errors: codes -1 and -3 are shown, others not
			final AudioItem item = screen.playlist.tracks.get(1);
			screen.loadCallbackFor(item).onError("other error", -2);
			assertTrue(name, !status(screen).contains("other error"));
			screen.loadCallbackFor(item).onError("not downloaded", -1);
			assertEquals(name, "not downloaded", status(screen));
			screen.loadCallbackFor(item).onError("not in the cache", -3);
			assertEquals(name, "not in the cache", status(screen));
		}
		// downloaded once, then played from the cache by every screen
		assertEquals(1, server.requests);
	}
}
