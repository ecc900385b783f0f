/*
 * LOAD, EXPAND and SAVE intents are handled one at a time on the IntentService worker thread.
 * CANCEL is acted on in onStartCommand on the main thread, so it can reach the loader or expander
 * that a running intent is using. Each outcome is sent as a local broadcast whose action is the
 * prefix plus "broadcast." plus a name. Every status change is also written to shared preferences,
 * so other components can query it through readStatus. The static current playlist is replaced
 * when a load or expand succeeds, and EXPAND and SAVE read it.
 */
package com.Ixtevia.Dj2020;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provides a worker thread on which to perform the fairly long running operations involved
 * in loading, expanding and saving playlists. The actual performing of these operations is delegated
 * to <tt>PlaylistLoader</tt> and <tt>PlaylistExpander</tt> which we maintain references to,
 * so that we can cancel the operations.
 *
 * A static reference to the current playlist is maintained, so that the rest of the app can access it.
 */
public class AudioplayerPlaylistManager extends IntentService
{
	/**
	 * The incoming action literals in onHandleIntent, onStartCommand and createLoadIntent spell
	 * out this same prefix, so a change here must be made there too.
	 */
	public static String getActionPrefix()
	{
		return "com.Acmeapps.Dj2020.Audioplayer_1578124193_914c9a68b7_050953dd04.PlaylistManager.";
	}

	/**
	 * Written by broadcastPlaylistLoaded and broadcastPlaylistExpanded just before they send, so
	 * receivers calling getCurrentPlaylist see the new playlist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Obtains the current playlist.
	 *
	 * @return the current playlist maintained by the <tt>PlaylistManager</tt>
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Sets the current playlist to the specified value.
	 *
	 * @param playlist the new/updated playlist
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and not cleared in this class, so later LOAD or EXPAND intents
	 * handled by the same instance report cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the loader of the latest load or save, so cancellation can mark its state.
	 */
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistExpander expander;

	/* Constructors */

	public AudioplayerPlaylistManager()
	{
		super("Audioplayer_1578124193_914c9a68b7_050953dd04_PlaylistManager");
	}

	/* Operations */

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A busy loader is marked cancelled unless the status is SAVING, so a save in progress is
		// left to finish when the service is destroyed.
		if (status != PlaylistStatus.SAVING && store != null && (store.isReading() || store.isWriting()))
			store.state = Playlist.PlaylistLoader.FileState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;
		final String action = intent.getAction();

		if ("com.Acmeapps.Dj2020.Audioplayer_1578124193_914c9a68b7_050953dd04.PlaylistManager.action.LOAD".equals(action))
		{
			setStatus(PlaylistStatus.LOADING);

			final String path = intent.getStringExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME");
			// Without the extra, the age limit is one day; createLoadIntent passes 0, which turns
			// off the age check in loadPlaylist.
			final long ttl =
				intent.getLongExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

			if (path == null || "".equals(path))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(path, null);
				return;
			}
			final Playlist playlist = loadPlaylist(path, ttl);
			// Cancellation is checked after the load, so a playlist that was read is still neither
			// broadcast nor made current, although loadPlaylist has already passed it to
			// AudioService.
			if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(path, null);
				return;
			}
			// A null result carries the status left by loadPlaylist, so receivers can tell STALE,
			// NOT_FOUND and ERROR_LOADING apart.
			if (playlist != null)
			{
				broadcastPlaylistLoaded(playlist, path);
			}
			else
			{
				broadcastPlaylistNotLoaded(path);
			}
		}
		else if ("com.Acmeapps.Dj2020.Audioplayer_1578124193_914c9a68b7_050953dd04.PlaylistManager.action.EXPAND".equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			// The static playlist is read once; later changes to it do not affect this expansion.
			final Playlist playlist = currentPlaylist;
			if (playlist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String id = playlist.id;
			final int files =
				intent.getIntExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILES_RES_ID", 0);
			final int titles =
				intent.getIntExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.TITLES_RES_ID", 0);
			final int descriptions =
				intent.getIntExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			final int trackTypes =
				intent.getIntExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			final String filename =
				intent.getStringExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME");
			// An empty filename turns saving off whatever the boolean extra says.
			final boolean saveAfterExpanding = !"".equals(filename) &&
				intent.getBooleanExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

			final Playlist expanded;
			// Cancellation is checked once before expanding and again afterwards through the
			// expander, which CANCEL can reach while expand runs.
			if (cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
				return;
			}
			else
				expanded = expand(playlist, files, titles, descriptions, trackTypes);
			if (expander != null && expander.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
				return;
			}
			if (expanded != null)
			{
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService gets the expanded playlist. The broadcast below makes it current
				// before any save.
				AudioService.onPlaylistExpanded(expanded);
				broadcastPlaylistExpanded(expanded);
				// Saving moves the stored status on from EXPANDED to SAVING, then to SAVED or
				// ERROR_SAVING.
				if (saveAfterExpanding)
					savePlaylist(expanded, filename);
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, id);
			}
		}
		else if ("com.Acmeapps.Dj2020.Audioplayer_1578124193_914c9a68b7_050953dd04.PlaylistManager.action.SAVE".equals(action))
		{
			setStatus(PlaylistStatus.SAVING);
			String path = intent.getStringExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME");
			// savePlaylist reports ERROR_SAVING if there is no current playlist or no filename.
			savePlaylist(currentPlaylist, path);
		}
		else if ("com.Acmeapps.Dj2020.Audioplayer_1578124193_914c9a68b7_050953dd04.PlaylistManager.action.CANCEL".equals(action))
		{
			// do nothing; cancellation is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			// Acting here rather than in onHandleIntent lets the cancel reach an intent that is
			// already running, instead of waiting in the queue behind it.
			if ("com.Acmeapps.Dj2020.Audioplayer_1578124193_914c9a68b7_050953dd04.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (store != null)
					store.state = Playlist.PlaylistLoader.FileState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it when its turn comes.
		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename)
	{
		if (playlist == null)
			return;
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
		broadcastManager.sendBroadcast(intent);
	} /* end broadcastPlaylistLoaded */

	private void broadcastPlaylistNotLoaded(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra holds the status name at send time, for example STALE or NOT_FOUND.
		intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.STATUS", status.name());
		intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	} /* end broadcastPlaylistNotLoaded */

	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_EXPANDED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
		broadcastManager.sendBroadcast(intent);
	} /* end broadcastPlaylistExpanded */

	private Playlist loadPlaylist(String filename, long ttl)
	{
		Playlist playlist = null;

		store = new Playlist.PlaylistLoader();
		if (store == null)
			return null;
		try
		{
			// The time is taken before loading, so age is measured from the request. For example,
			// with ttl 86400000 and a timestamp 90000000 ms before now, age exceeds ttl and the
			// result is STALE. A timestamp in the future gives a negative age, which is also
			// stale.
			final long now = System.currentTimeMillis();
			store.load(this, filename);
			if (store.hasFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
			// A cancelled load returns with the status still LOADING; onHandleIntent then sets
			// CANCELLED_LOADING.
			if (store.isCancelled() || store.hasFailed())
				return null;

			final long age = now - store.timestamp;
			if (ttl > 0 && (age < 0 || age > ttl))
			{
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			playlist = store.readPlaylist(this);
			// FRESH is set and AudioService is notified before onHandleIntent checks for
			// cancellation.
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		}
		catch (FileNotFoundException ex)
		{
			playlist = null;
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			playlist = null;
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private Playlist expand(Playlist playlist, int files, int titles, int descriptions, int trackTypes)
	{
		if (playlist == null)
			return playlist;

		Resources resources = getResources();
		if (resources == null)
			return null;

		// The expander is stored in the field before any work starts, so CANCEL and onDestroy can
		// stop it.
		expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		if (expander == null)
			return null;
		// Each id must name a string-array resource; otherwise getStringArray throws
		// Resources.NotFoundException, which nothing here catches.
		final String files_[] = resources.getStringArray(files);
		final String titles_[] = resources.getStringArray(titles);
		final String descriptions_[] = resources.getStringArray(descriptions);
		final String trackTypes_[] = resources.getStringArray(trackTypes);
		// The author, description and category of the source playlist carry over into the expanded
		// one built below.
		expander.author =
			playlist.author;
		expander.description =
			playlist.description;
		expander.category =
			playlist.category;
		return expander.expand(files_, titles_, descriptions_, trackTypes_).build();
	}

	private void broadcastError(String filename, String id)
	{
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast." + "ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.STATUS", status.name());
		// Filename and id are optional extras, added only when not null.
		if (filename != null)
			intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME", filename);
		if (id != null)
			intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.PLAYLIST_ID", id);
		broadcastManager.sendBroadcast(intent);
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The store field now wraps the playlist being saved; onDestroy skips cancelling it while
		// the status is SAVING.
		store = new Playlist.PlaylistLoader(playlist);
		if (store == null)
			return;
		try
		{
			store.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void setStatus(PlaylistStatus newStatus)
	{
		// The field feeds the STATUS extra in broadcasts; the preference lets other components
		// read the status without a reference to the service.
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	private void saveStatus(String key, PlaylistStatus newStatus)
	{
		SharedPreferences preferences =
			getSharedPreferences("com.Acmeapps.Dj2020.Audioplayer_1578124193_914c9a68b7_050953dd04.PlaylistManager", 0);
		if (preferences == null)
			return;
		SharedPreferences.Editor editor = preferences.edit();
		if (editor == null)
			return;
		editor.putString(key, newStatus.name());
		// commit writes synchronously on the worker thread, so once setStatus returns, readStatus
		// elsewhere sees the new value.
		editor.commit();
	} /* end saveStatus */

	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences =
			ctx.getSharedPreferences("com.Acmeapps.Dj2020.Audioplayer_1578124193_914c9a68b7_050953dd04.PlaylistManager", 0);
		if (preferences != null && preferences.contains("STATUS"))
		{
			// The stored string is always written with name() in saveStatus, so valueOf maps it
			// back to the same constant.
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	} /* end readStatus */

	/**
	 * These checks read the last persisted status, not the live field, so they work from any
	 * component.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Intent createLoadIntent(Context ctx, String path)
	{
		Intent intent = new Intent("com.Acmeapps.Dj2020.Audioplayer_1578124193_914c9a68b7_050953dd04.PlaylistManager.action.LOAD", null, ctx,
			AudioplayerPlaylistManager.class);
		intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME", path);
		// A max age of 0 skips the staleness check, so the file loads however old it is.
		intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
}
