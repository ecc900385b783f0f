/*
 * Runs playlist loading, expanding and saving as queued requests on an IntentService worker
 * thread, and reports each outcome to the rest of the app by local broadcast. Callers send LOAD,
 * EXPAND, SAVE or CANCEL intents, and onHandleIntent dispatches them to loadPlaylist, the expander
 * or savePlaylist. Each status change goes through setStatus into a volatile field and into shared
 * preferences, so static helpers can check progress from any context. A static playlist field is
 * set when a load or expansion is broadcast, and EXPAND and SAVE work on it. CANCEL is acted on at
 * once in onStartCommand by flagging the loader or expander in progress, and the worker checks
 * those flags when its step returns.
 */
package com.Ixtevia.Dj2020;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PlaylistManager extends IntentService
{
	/**
	 * Shared across the process. It is replaced just before PLAYLIST_LOADED or PLAYLIST_EXPANDED
	 * is sent, so receivers that read it see the new list.
	 */
	static private Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
	 * them on the worker thread. cancelled is only ever set to true, so once set it holds for
	 * every later intent this instance handles.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Hold the loader or expander most recently started, so a cancel on the main thread or
	 * onDestroy can reach the one in progress.
	 */
	private volatile Playlist.PlaylistLoader storage;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so this load succeeds however
	 * old the file is. Without this extra the worker would use one day.
	 */
	static Intent newLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(Action.LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public PlaylistManager()
	{
		super("Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Cancel is handled here and not in onHandleIntent because IntentService runs queued
		// intents one at a time. A queued CANCEL would only be seen after the work it should stop
		// had finished. The intent is still passed to super and queued, where onHandleIntent
		// ignores it.
		final String action = (intent != null ? intent.getAction() : null);
		if (Action.CANCEL.equals(action))
		{
			cancelled = true;
			if (storage != null)
				storage.state = Playlist.PlaylistLoader.FileState.CANCELLED;
			if (expander != null)
				expander.cancel();
			// Asks the service to stop. onDestroy then cancels any loader or expander that is
			// still active.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (Action.LOAD.equals(action))
		{
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// defaults to one day
			long lMaxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			// A missing or empty name fails at once with ERROR_LOADING. When the name is null, the
			// error broadcast has no filename extra.
			if (filename == null || filename.equals(""))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, lMaxAgeMillis);
			// Cancellation is checked after loadPlaylist returns and wins over its result. A
			// playlist that was read before the cancel landed is still reported as
			// CANCELLED_LOADING.
			if (cancelled
					|| (storage != null && storage.isCancelled())
					|| (expander != null && expander.isCancelled())
					)
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// A null result covers stale, missing and unreadable files. The NOT_LOADED broadcast
			// carries the status loadPlaylist set, such as STALE or NOT_FOUND, so receivers can
			// tell these cases apart.
			if (playlist != null)
				broadcastPlaylistLoaded(playlist, filename);
			else
				broadcastPlaylistNotLoaded(filename);
		}
		else if (Action.EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = PlaylistManager.getCurrentPlaylist(),
					expandedPlaylist = null;
			if (playlist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// Captured before expanding so that error broadcasts name the playlist that was being
			// expanded.
			String sLoadingId = playlist.id;
			final int iFileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
					iTitleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
					iDescrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
					iTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename still passes this test, since only the empty string is excluded.
			// savePlaylist then rejects it with ERROR_SAVING and an error broadcast.
			boolean saveAfterExpanding = !"".equals(filename)
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			if (cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			}
			else
			{
				final Resources resources = getResources();
				if (resources != null)
				{
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (expander != null)
					{
						// The four arrays come from resource ids passed in the intent and go to
						// the expander together. The expander is built from the source playlist's
						// id and title and also gets its image and category.
						final String[] asFiles = resources.getStringArray(iFileResId),
								asTitles = resources.getStringArray(iTitleResId),
								asDescrs = resources.getStringArray(iDescrResId),
								asTypes = resources.getStringArray(iTypeResId);
						expander.imageUrl = playlist.imageUrl;
						expander.category = playlist.category;
						expandedPlaylist = expander.expand(asFiles, asTitles, asDescrs, asTypes)
								.build();
					}
				}
			}
			// Cancellation is checked before the null result, so a cancelled expansion reports
			// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
			if (expander != null && expander.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sLoadingId);
				return;
			}
			if (expandedPlaylist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, sLoadingId);
				return;
			}
			// AudioService gets the expanded list first, then listeners are told, and only then is
			// the list optionally saved. A failed save afterwards overwrites the stored status
			// with ERROR_SAVING.
			setStatus(PlaylistStatus.EXPANDED);
			AudioService.onPlaylistExpanded(expandedPlaylist);
			broadcastPlaylistExpanded(expandedPlaylist);
			if (saveAfterExpanding)
				savePlaylist(expandedPlaylist, filename);
		}
		else if (Action.SAVE.equals(action))
		{
			setStatus(PlaylistStatus.SAVING);
			// Saves the shared current playlist. A null playlist or a missing filename ends in
			// ERROR_SAVING.
			savePlaylist(PlaylistManager.getCurrentPlaylist(),
					intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (Action.CANCEL.equals(action))
			;
	}

	@Override
	public void onDestroy()
	{
		// While the status is SAVING the loader is left running. Otherwise a loader still reading
		// or writing is marked cancelled, as is an expander that is running or pending.
		if (status != PlaylistStatus.SAVING
				&& storage != null
				&& (storage.isReading() || storage.isWriting()))
			storage.state = Playlist.PlaylistLoader.FileState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Each action is the shared base string followed by PREFIX, ".action." and the verb, so it
	 * ends in ".PlaylistManager.action.LOAD" and so on.
	 */
	static public abstract class Action
	{
		public final static String LOAD = "com.Exampleco.Dj2020.Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b"
				+ PREFIX + ".action.LOAD";
		public final static String EXPAND = "com.Exampleco.Dj2020.Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b"
				+ PREFIX + ".action.EXPAND";
		public final static String SAVE = "com.Exampleco.Dj2020.Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b"
				+ PREFIX + ".action.SAVE";
		public final static String CANCEL = "com.Exampleco.Dj2020.Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b"
				+ PREFIX + ".action.CANCEL";
	}

	/**
	 * Reads the file with a new loader, then judges freshness from the loader's timestamp. With a
	 * max age of 86400000 and a file stamped 90000000 ms before now, the age exceeds the limit, so
	 * the status becomes STALE and null is returned. A timestamp in the future also counts as
	 * stale, and a max age of 0 or less skips the check. Exceptions map to NOT_FOUND or
	 * ERROR_LOADING and return null.
	 */
	private Playlist loadPlaylist(String filename, long lMaxAgeMilliseconds)
	{
		Playlist playlist = null;
		storage = new Playlist.PlaylistLoader();
		if (storage == null)
			return null;
		try
		{
			// Taken before the load, so time spent reading counts toward the file's age.
			final long now = System.currentTimeMillis();
			storage.load(PlaylistManager.this, filename);
			if (!storage.isCancelled() && !storage.hasFailed())
			{
				final long lAgeMilliseconds = now - storage.timestamp;
				if (lMaxAgeMilliseconds > 0L
						&& (lAgeMilliseconds < 0L
						|| lAgeMilliseconds > lMaxAgeMilliseconds)
						)
				{
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				playlist = storage.readPlaylist(PlaylistManager.this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			}
			else if (storage.hasFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
		}
		catch (FileNotFoundException e)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Wraps the playlist in a new loader kept in storage, so cancel and onDestroy can see it.
	 * SAVED and PLAYLIST_SAVED follow only when save returns without an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		storage = new Playlist.PlaylistLoader(playlist);
		if (storage == null)
		{
			return;
		}
		try
		{
			storage.save(PlaylistManager.this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field feeds this instance's broadcasts. The preference copy is what readStatus returns
	 * to other components, even after the service is gone.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		storeStatus(STATUS, status);
	}

	static boolean isLoading(ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * True for SAVING and also for EXPANDING.
	 */
	static boolean isSaving(ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {return readStatus(context) == PlaylistStatus.EXPANDING;}

	static private final String STATUS = "STATUS";

	static public abstract class Broadcast
	{
		/**
		 * This PREFIX shadows the outer one and extends it, so broadcast actions end in
		 * ".PlaylistManager.broadcast." plus the event name.
		 */
		static private final String PREFIX = PlaylistManager.PREFIX + ".broadcast.";
		static public final String PLAYLIST_LOADED = "com.Exampleco.Dj2020.Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b"
				+ PREFIX + "PLAYLIST_LOADED";
		static public final String PLAYLIST_NOT_LOADED = "com.Exampleco.Dj2020.Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b"
				+ PREFIX + "PLAYLIST_NOT_LOADED";
		static public final String PLAYLIST_EXPANDED = "com.Exampleco.Dj2020.Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b"
				+ PREFIX + "PLAYLIST_EXPANDED";
		static public final String PLAYLIST_SAVED = "com.Exampleco.Dj2020.Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b"
				+ PREFIX + "PLAYLIST_SAVED";
		static public final String ERROR = "com.Exampleco.Dj2020.Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b"
				+ PREFIX + "ERROR";
	}

	static public abstract class Extra
	{
		/**
		 * Extras use their own prefix. The same FILENAME key is read from incoming intents and
		 * written into outgoing broadcasts.
		 */
		static private final String PREFIX = "com.Exampleco.Dj2020.PlaylistManager.extra.";
		static public final String FILENAME = PREFIX + "FILENAME";
		static public final String STATUS = PREFIX + "STATUS";
		static public final String PLAYLIST_ID = PREFIX + "PLAYLIST_ID";
	}

	static public String getPrefix()
	{
		return PREFERENCES_NAME + ".";
	}

	/**
	 * Returns UNKNOWN until a status has been stored. After that it parses the enum name written
	 * by storeStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, 0);
		if (preferences == null)
			return status;
		if (preferences.contains(STATUS))
			status = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	private void storeStatus(String key, PlaylistStatus status)
	{
		final SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, 0);
		if (preferences == null)
			return;
		final SharedPreferences.Editor editor = preferences.edit();
		if (editor == null)
			return;
		editor.putString(key, status.name());
		// commit writes synchronously, so a readStatus right after setStatus sees the new value.
		editor.commit();
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String sFilename)
	{
		if (playlist != null)
		{
			final Intent intent = new Intent();
			intent.setAction(Broadcast.PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(Extra.FILENAME, sFilename);
			intent.putExtra(Extra.PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		if (playlist != null)
		{
			final Intent intent = new Intent();
			intent.setAction(Broadcast.PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(Extra.PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(Broadcast.PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Extra.FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(Broadcast.PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Extra.STATUS, status.name());
		intent.putExtra(Extra.FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Always carries the status current at send time, so receivers learn which failure or cancel
	 * occurred. The filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String loadingPlaylistId)
	{
		final Intent intent = new Intent();
		intent.setAction(Broadcast.ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Extra.STATUS, status.name());
		if (filename != null)
			intent.putExtra(Extra.FILENAME, filename);
		if (loadingPlaylistId != null)
			intent.putExtra(Extra.PLAYLIST_ID, loadingPlaylistId);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Also forms the preferences file name, which getPrefix returns with a trailing dot.
	 */
	private final static String PREFIX = ".PlaylistManager";
	static private final String PREFERENCES_NAME = "com.Exampleco.Dj2020.Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b"
			+ PREFIX;
	static private final String EXTRA_PREFIX = PlaylistManager.Extra.PREFIX;

	static private final String EXTRA_FILENAME = Extra.FILENAME;

	static private final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
			EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
			EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
			EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
			EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS",
			EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
}
