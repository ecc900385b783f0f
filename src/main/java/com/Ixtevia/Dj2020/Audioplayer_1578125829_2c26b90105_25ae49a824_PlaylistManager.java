/*
 * Runs playlist jobs on an IntentService worker thread and reports each outcome by local
 * broadcast. onHandleIntent dispatches on the action: LOAD reads a file through a PlaylistLoader
 * and rejects it if too old, EXPAND builds a larger playlist from string-array resources with a
 * PlaylistExpander seeded from the held playlist, and SAVE writes the held playlist. The held
 * playlist sits in a static field filled by the loaded and expanded broadcasts or by
 * setLoadedPlaylist, so EXPAND and SAVE need one of those first. Each status change goes both to a
 * volatile field and to shared preferences, where the static helpers read it. CANCEL is caught on
 * the main thread in onStartCommand so it can reach a job already running.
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

public class Audioplayer_1578125829_2c26b90105_25ae49a824_PlaylistManager extends IntentService
{
	/**
	 * Written by the worker thread and read from main-thread callbacks such as onDestroy, hence
	 * volatile; stays UNKNOWN until the first setStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set only by a CANCEL in onStartCommand and checked by the worker between steps.
	 */
	private volatile boolean cancelled;

	/**
	 * Replaced by each load and each save; kept in a field so onStartCommand and onDestroy can
	 * mark the running one cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static so the playlist outlives this service instance and is shared with the static
	 * accessors at the end of the class.
	 */
	private static Playlist loadedPlaylist;

	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1578125829_2c26b90105_25ae49a824_PlaylistManager()
	{
		super("Audioplayer_1578125829_2c26b90105_25ae49a824_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// Close any open streams, etc
		if (status != PlaylistStatus.SAVING)
		{
			// A save in progress is left to finish; otherwise the loader gets the same CANCELLED
			// state that onStartCommand sets.
			if (loader != null)
			{
				if (loader.isReading() || loader.isWriting()) loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
			}
		}
		if (expander != null)
		{
			// Unlike the loader, the expander is cancelled whatever the current status.
			if (expander.isPending() || expander.isRunning()) expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.sampleapps.Dj2020.Audioplayer_1578125829_2c26b90105_25ae49a824.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String fileName = intent.getStringExtra("com.sampleapps.Dj2020.PlaylistManager.extra.FILENAME");
				// With no extra the limit is 86400000 ms, which is 24 hours; createLoadIntent
				// passes 0 instead, which turns the age check in loadPlaylist off.
				final long maxAgeMillis = intent.getLongExtra("com.sampleapps.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// No load is tried for a null or empty name; with null, broadcastError adds no
				// FILENAME extra.
				if (fileName == null || "".equals(fileName))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
				else
				{
					// This local hides the static field, which is only updated inside
					// broadcastPlaylistLoaded.
					final Playlist loadedPlaylist = this.loadPlaylist(fileName, maxAgeMillis);
					// Cancellation can show up in the flag, in the loader or in a leftover
					// expander; any of them drops the result, even though loadPlaylist has already
					// handed a read playlist to AudioService.
					final boolean loadingCancelled = cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled());

					if (loadingCancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (loadedPlaylist != null)
					{
						// The status stays FRESH here, as set by loadPlaylist.
						broadcastPlaylistLoaded(loadedPlaylist, fileName);
					}
					else
					{
						// Notify listeners that no playlist could be loaded from the file indicated by fileName.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.sampleapps.Dj2020.Audioplayer_1578125829_2c26b90105_25ae49a824.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Here the status is whatever loadPlaylist left: STALE, NOT_FOUND,
						// ERROR_LOADING, or still LOADING if the load was cancelled.
						broadcastIntent.putExtra("com.sampleapps.Dj2020.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.sampleapps.Dj2020.PlaylistManager.extra.FILENAME", fileName);
				        broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			}
			else if ("com.sampleapps.Dj2020.Audioplayer_1578125829_2c26b90105_25ae49a824.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Taken into a local once, so a setLoadedPlaylist call during the job cannot swap
				// the playlist halfway through.
				final Playlist playlistToExpand = loadedPlaylist;
				String playlistId = null;
				if (playlistToExpand != null)
				{
					playlistId = playlistToExpand.id;
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					// playlistId is still null here, so the error broadcast carries neither
					// FILENAME nor PLAYLIST_ID.
					return;
				}

				// These four extras must name string-array resources, because each one is passed
				// to getStringArray below.
				final int fileNamesResId = intent.getIntExtra("com.sampleapps.Dj2020.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResId = intent.getIntExtra("com.sampleapps.Dj2020.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResId = intent.getIntExtra("com.sampleapps.Dj2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResId = intent.getIntExtra("com.sampleapps.Dj2020.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String fileName = intent.getStringExtra("com.sampleapps.Dj2020.PlaylistManager.extra.FILENAME");
				// A missing name gives !"".equals(null) == true, so a save can be requested with a
				// null name; savePlaylist then rejects it and broadcasts ERROR_SAVING.
				final boolean requestedSave = (!"".equals(fileName) && intent.getBooleanExtra("com.sampleapps.Dj2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

				Playlist expandedPlaylist = null;

				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				else if (playlistToExpand != null)
				{
					final Resources resources = this.getResources();
					if (resources != null)
					{
						// Stored in the field before expanding so that CANCEL or onDestroy can
						// cancel it while expand runs.
						expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
						if (expander != null)
						{
							final String[] filenamesToAdd = resources.getStringArray(fileNamesResId);
							final String[] titlesToAdd = resources.getStringArray(titlesResId);
							final String[] descriptionsToAdd = resources.getStringArray(descriptionsResId);
							final String[] trackTypesToAdd = resources.getStringArray(trackTypesResId);
							// Id and title go to the constructor; the remaining metadata is copied
							// here so the built playlist keeps all of it.
							expander.description = playlistToExpand.description;
							expander.category = playlistToExpand.category;
							expander.author = playlistToExpand.author;
							expander.imageUrl = playlistToExpand.imageUrl;
							expandedPlaylist = expander.expand(filenamesToAdd, titlesToAdd, descriptionsToAdd, trackTypesToAdd).build();
						}
					}
				}

				// expand can be cancelled from the main thread while it runs, so this is
				// checked after the build.
				final boolean expandingCancelled = (expander != null && expander.isCancelled());

				// Checked after build so a cancel that lands during expand still wins over the
				// result.
				if (expandingCancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (expandedPlaylist != null)
				{
					// Let the audio service know that the playlist has been expanded
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told before the broadcast, and the broadcast also makes this
					// the held playlist.
					AudioService.onPlaylistExpanded(expandedPlaylist);

					broadcastPlaylistExpanded(expandedPlaylist);

					// Saving moves the status on from EXPANDED to SAVING and then SAVED or
					// ERROR_SAVING, each with its own broadcast.
					if (requestedSave)
					{
						// Save expanded playlist
						savePlaylist(expandedPlaylist, fileName);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if ("com.sampleapps.Dj2020.Audioplayer_1578125829_2c26b90105_25ae49a824.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				// With nothing held, savePlaylist reports ERROR_SAVING rather than writing.
				final Playlist playlistToSave = loadedPlaylist;
				final String fileName = intent.getStringExtra("com.sampleapps.Dj2020.PlaylistManager.extra.FILENAME");

				savePlaylist(playlistToSave, fileName);
			}
			else if ("com.sampleapps.Dj2020.Audioplayer_1578125829_2c26b90105_25ae49a824.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Called on the main thread for each start request before it is queued, so CANCEL takes effect
	 * at once instead of waiting behind the running job; it is still passed to super and later
	 * reaches the empty CANCEL branch.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && "com.sampleapps.Dj2020.Audioplayer_1578125829_2c26b90105_25ae49a824.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			cancelled = true;

			if (loader != null) loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
			if (expander != null) expander.cancel();

			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Leaves the status at FRESH, STALE, NOT_FOUND or ERROR_LOADING, or at LOADING when cancelled,
	 * and returns a playlist only for FRESH.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeMillis)
	{
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// The time is taken before loading, so the time spent loading does not count toward
				// the file's age.
				final long nowTimestampMillis = System.currentTimeMillis();
				loader.load(this, fileName);

				// A failed load returns with ERROR_LOADING, a cancelled one with the status still
				// LOADING.
				if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (loader.isCancelled() || loader.hasFailed()) return null;

				// Example: limit 86400000, file stamped 90000000 ms before now gives age 90000000,
				// which is over the limit, so STALE; a stamp in the future gives a negative age
				// and is also STALE; a limit of 0 or less skips the check.
				final long fileAgeMillis = (nowTimestampMillis - loader.timestamp);
				if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis))
				{
					setStatus(PlaylistStatus.STALE);
					return null;
				}

				// FRESH is set only once reading returns; any IOException in this block ends in
				// the ERROR_LOADING catch below.
				Playlist playlist = loader.readPlaylist(this);
				setStatus(PlaylistStatus.FRESH);

				// Hand the loaded playlist to the audio service
				AudioService.onPlaylistLoaded(playlist);

				return playlist;
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
				return null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Ends in exactly one broadcast: saved on success, or error for a null playlist, a null or
	 * empty name, or an IOException, with FILENAME only when the name is non-null.
	 */
	private void savePlaylist(final Playlist playlist, final String fileName)
	{
		if (playlist != null && fileName != null && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field while status is SAVING, which makes onDestroy leave this save
			// running.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
			{
				try
				{
					loader.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
				    // Returning here skips the error tail below, which each failure path falls
				    // through to.
				    return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * Field and preference are updated together so readStatus in other components matches what
	 * this service sees.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		// Save status to shared prefs so it can be read with readStatus
		saveStatusPref("STATUS", status);
	}
	
	/**
	 * Builds an explicit intent for this service with a max age of 0, so the loaded file is never
	 * rejected as stale.
	 */
	static Intent createLoadIntent(final Context context, final String fileName)
	{
		Intent intent = new Intent("com.sampleapps.Dj2020.Audioplayer_1578125829_2c26b90105_25ae49a824.PlaylistManager.action.LOAD", null, context, Audioplayer_1578125829_2c26b90105_25ae49a824_PlaylistManager.class);
    	intent.putExtra("com.sampleapps.Dj2020.PlaylistManager.extra.FILENAME", fileName);
    	intent.putExtra("com.sampleapps.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		
		return intent;
	}

	private void saveStatusPref(final String key, final PlaylistStatus value)
	{
		final SharedPreferences prefs = getSharedPreferences("com.sampleapps.Dj2020.Audioplayer_1578125829_2c26b90105_25ae49a824.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, value.name());
				// commit writes synchronously, so a readStatus right after this call sees the new
				// value.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename)
    {
        if (playlist != null)
        {
            // Send local broadcast
			Intent intent = new Intent();
            intent.setAction("com.sampleapps.Dj2020.Audioplayer_1578125829_2c26b90105_25ae49a824.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            
            // The held playlist is replaced here, so a later EXPAND or SAVE works on what was just
            // loaded.
            loadedPlaylist = playlist;
            intent.putExtra("com.sampleapps.Dj2020.PlaylistManager.extra.FILENAME", filename);
            intent.putExtra("com.sampleapps.Dj2020.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            
            broadcastManager.sendBroadcast(intent);
        }
    }
	
	private void broadcastPlaylistExpanded(final Playlist expandedPlaylist)
    {
        if (expandedPlaylist != null)
        {
            // Send local broadcast
        	Intent i = new Intent();
            
            i.setAction("com.sampleapps.Dj2020.Audioplayer_1578125829_2c26b90105_25ae49a824.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            
            loadedPlaylist = expandedPlaylist;
            i.putExtra("com.sampleapps.Dj2020.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            
            broadcastManager.sendBroadcast(i);
        }
    }
	
	private void broadcastPlaylistSaved(final String fileName)
    {
		Intent intent = new Intent();
		intent.setAction("com.sampleapps.Dj2020.Audioplayer_1578125829_2c26b90105_25ae49a824.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sampleapps.Dj2020.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }
	
	private void broadcastError(final String fileName, final String playlistId)
    {
		Intent intent = new Intent();
		intent.setAction("com.sampleapps.Dj2020.Audioplayer_1578125829_2c26b90105_25ae49a824.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the current status, which is why each caller sets the status before calling
		// this.
		intent.putExtra("com.sampleapps.Dj2020.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) intent.putExtra("com.sampleapps.Dj2020.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null) intent.putExtra("com.sampleapps.Dj2020.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(intent);
    }
	
	/**
	 * These helpers read the stored preference rather than the field, so they need no service
	 * instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static PlaylistStatus readStatus(ContextWrapper context)
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	final SharedPreferences prefs = context.getSharedPreferences("com.sampleapps.Dj2020.Audioplayer_1578125829_2c26b90105_25ae49a824.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{
			// The stored string is always written by value.name(), so valueOf finds a matching
			// constant.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

    	return status;
    }
	
	/**
	 * Lets other code supply the playlist that EXPAND and SAVE act on without a LOAD.
	 */
	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}
	
	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}
	
	/**
	 * Every action and broadcast name in this class starts with this prefix; the extra keys use a
	 * different one.
	 */
	public static String getActionPrefix()
	{
		return "com.sampleapps.Dj2020.Audioplayer_1578125829_2c26b90105_25ae49a824.PlaylistManager.";
	}
}
