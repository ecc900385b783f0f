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

/**
 * Handles LOAD, SAVE, EXPAND and CANCEL intents one at a time on the IntentService worker thread.
 * Each outcome goes out as a local broadcast, and each status change is also written to shared
 * preferences so other components can read it through readStatus.
 */
public class Audioplayer_1578125611_1eb36683a6_ab6b19ff23_PlaylistManager extends IntentService
{
	private LocalBroadcastManager broadcastManager;
	/**
	 * The volatile fields are written by onStartCommand on the main thread and read by
	 * onHandleIntent on the worker thread.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so the playlist outlives each service instance and can be read through
	 * getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader fileLoader;

	// Intent action/extra strings
	private static final String ACTION_PREFIX = "com.Acmeapps.Dj2020.Audioplayer_1578125611_1eb36683a6_ab6b19ff23.PlaylistManager.";

	private static final String PREFS_NAME = "com.Acmeapps.Dj2020.Audioplayer_1578125611_1eb36683a6_ab6b19ff23.PlaylistManager";
	private static final String LOAD = "com.Acmeapps.Dj2020.Audioplayer_1578125611_1eb36683a6_ab6b19ff23.PlaylistManager.action.LOAD";
	private static final String SAVE = "com.Acmeapps.Dj2020.Audioplayer_1578125611_1eb36683a6_ab6b19ff23.PlaylistManager.action.SAVE";
	private static final String EXPAND = "com.Acmeapps.Dj2020.Audioplayer_1578125611_1eb36683a6_ab6b19ff23.PlaylistManager.action.EXPAND";
	private static final String CANCEL = "com.Acmeapps.Dj2020.Audioplayer_1578125611_1eb36683a6_ab6b19ff23.PlaylistManager.action.CANCEL";
	private static final String PLAYLIST_LOADED = "com.Acmeapps.Dj2020.Audioplayer_1578125611_1eb36683a6_ab6b19ff23.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = "com.Acmeapps.Dj2020.Audioplayer_1578125611_1eb36683a6_ab6b19ff23.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED = "com.Acmeapps.Dj2020.Audioplayer_1578125611_1eb36683a6_ab6b19ff23.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = "com.Acmeapps.Dj2020.Audioplayer_1578125611_1eb36683a6_ab6b19ff23.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_ERROR = "com.Acmeapps.Dj2020.Audioplayer_1578125611_1eb36683a6_ab6b19ff23.PlaylistManager.broadcast.ERROR";
	private static final String FILENAME = "com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME";
	private static final String PLAYLIST_ID = "com.Acmeapps.Dj2020.PlaylistManager.extra.PLAYLIST_ID";

	private static final String STATUS = "STATUS";

	private static final String MAX_AGE = "com.Acmeapps.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// One day
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000*60*60*24;

	private static final String RES_FILES = "com.Acmeapps.Dj2020.PlaylistManager.extra.FILES_RES_ID";
	private static final String RES_TITLES = "com.Acmeapps.Dj2020.PlaylistManager.extra.TITLES_RES_ID";
	private static final String RES_DESCRIPTIONS = "com.Acmeapps.Dj2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String RES_TRACK_TYPES = "com.Acmeapps.Dj2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String SAVE_AFTER_EXPANDING = "com.Acmeapps.Dj2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String STATUS_EXTRA = "com.Acmeapps.Dj2020.PlaylistManager.extra.STATUS";

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	public Audioplayer_1578125611_1eb36683a6_ab6b19ff23_PlaylistManager()
	{
		super("Audioplayer_1578125611_1eb36683a6_ab6b19ff23_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Creates an intent to load the playlist stored in fileName.
	 * @param context
	 * @param fileName
	 * @return an intent that can be fired to cause this IntentService to load the playlist.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(LOAD, null, context, Audioplayer_1578125611_1eb36683a6_ab6b19ff23_PlaylistManager.class);
		intent.putExtra(FILENAME, fileName);
		// A max age of 0 turns the age check off, because loadPlaylist enforces it only when
		// positive. The one-day default applies only when the extra is absent.
		intent.putExtra(MAX_AGE, 0L);
		return intent;
	}

	/**
	 * @param context
	 * @return the most recently read status of this IntentService from a prior run (or default if none found)
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		// Restore preferences
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);

		if (settings != null && settings.contains(STATUS))
		{
			// Stored names must stay valid PlaylistStatus constant names; valueOf throws
			// IllegalArgumentException for any other string.
			result = PlaylistStatus.valueOf(settings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	/**
	 * @param context
	 * @return true if a playlist is being expanded
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * @param context
	 * @return true if a playlist is being loaded or expanded
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as both loading and saving, since an expansion can end in a save.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * @param context
	 * @return true if a playlist is being saved or expanded.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if (LOAD.equals(action)) {
				// LOADING is recorded before the name is checked; an empty or null name then
				// replaces it with ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(FILENAME);
				final long maxAge = intent.getLongExtra(MAX_AGE, DEFAULT_MAX_AGE_MILLISECS);

				if (fileName ==  null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
				else {
					handleLoad(fileName, maxAge);
				}
			} else if (EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					// The id is captured first because broadcastExpanded replaces currentPlaylist
					// with the expanded list.
					final String playlistId = currentPlaylist.id;
					final int filesResId = intent.getIntExtra(RES_FILES, 0);
					final int titlesResId = intent.getIntExtra(RES_TITLES, 0);
					final int descriptionsResId = intent.getIntExtra(RES_DESCRIPTIONS, 0);
					final int trackTypesResId = intent.getIntExtra(RES_TRACK_TYPES, 0);
					final String fileName = intent.getStringExtra(FILENAME);
					// A null file name passes this test; savePlaylist then rejects it with
					// ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(fileName)
							&&  intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
					Playlist expandedList =
							handleExpand(filesResId, titlesResId,
									descriptionsResId, trackTypesResId);

					// Cancellation is checked before the result, so a cancelled expansion reports
					// CANCELLED_EXPANDING even if a list came back.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedList != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded list; currentPlaylist is swapped
						// inside broadcastExpanded.
						AudioService.onPlaylistExpanded(expandedList);
						broadcastExpanded(currentPlaylist, expandedList);

						if (saveAfterExpanding) {
							savePlaylist(expandedList, fileName);
						}
					}
					else if (!this.cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}

			} else if (SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String fileName = intent.getStringExtra(FILENAME);
				// Saves whatever currentPlaylist holds; if it is null, the save reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, fileName);
			} else if (CANCEL.equals(action)) {
				// Take no action here (the action was performed in onStartCommand)
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			final String action = intent.getAction();

			// CANCEL is acted on here, on the calling thread, because onHandleIntent runs intents
			// in order and would see it only after the running work finished.
			if (CANCEL.equals(action)) {
				this.cancelled = true;

				if (this.fileLoader != null) {
					this.fileLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}

				stopSelf();
			}
		}

		// The CANCEL intent is still queued by super, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Stop any loading/expanding.  We don't bother to cancel saving.
	 */
	@Override
	public void onDestroy()
	{
		// A running save is left to finish; only pending or running loads and expansions are
		// cancelled.
		if (this.status != PlaylistStatus.SAVING && this.fileLoader != null
				&& (this.fileLoader.isReading() || this.fileLoader.isWriting())) {
			this.fileLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Reads the playlist with filename fileName and broadcasts the outcome.
	 * @param fileName The name of the file containing playlist info that was
	 * saved via PlaylistLoader
	 * @param maxAgeMilliSecs The maximum age of the playlist file in milliseconds. A playlist file which is older than
	 * maxAge cannot be loaded.  If not positive, then maximum age is not enforced.
	 */
	private void handleLoad(String fileName, long maxAgeMilliSecs) {
		// A new loader per load lets a CANCEL from onStartCommand reach this load.
		this.fileLoader = new Playlist.PlaylistLoader();
		Playlist result = loadPlaylist(fileName, maxAgeMilliSecs);

		// Any of the three cancel flags turns the outcome into CANCELLED_LOADING, whatever
		// loadPlaylist returned.
		if (this.cancelled ||
				(this.fileLoader != null && this.fileLoader.isCancelled()) ||
				(this.expander != null && this.expander.isCancelled())) {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(fileName, null);
		}
		else {
			// A null result covers stale, missing and failed files; the status set in loadPlaylist
			// travels with the not-loaded broadcast.
			if (result != null) {
				broadcastLoaded(fileName, result);
			}
			else {
				broadcastNotLoaded(fileName);
			}
		}
	}

	/**
	 * @param fileName The name of the file containing playlist info that was
	 * saved via PlaylistLoader
	 * @param maxAgeMilliSecs The maximum age of the playlist file in milliseconds. A playlist file which is older than
	 * maxAge cannot be loaded.  If not positive, then maximum age is not enforced.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
		Playlist result = null;

		if (this.fileLoader != null) {

			try {
				final long nowMs = System.currentTimeMillis();
				this.fileLoader.load(this, fileName);
				// On cancel the status is left unchanged, on a loader error it is ERROR_LOADING,
				// and null is returned.
				if (this.fileLoader.isCancelled() || this.fileLoader.hasFailed()) {
					if (this.fileLoader.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else {
					final long ageMs = nowMs - this.fileLoader.timestamp;
					// A negative elapsed time, meaning the file timestamp is after now, counts as
					// stale. Example: with maxAge 86,400,000 and a file saved 90,000,000 ms ago,
					// the status is STALE. With maxAge 0, a file is never stale.
					if ((maxAgeMilliSecs > 0) && (ageMs < 0 || ageMs > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						result = this.fileLoader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Sends a message to anyone waiting that the playlist named fileName was loaded.
	 * @param fileName The name of the file that was loaded.
	 * @param loadedPlaylist The playlist that was loaded.
	 */
	private void broadcastLoaded(String fileName, Playlist loadedPlaylist) {

		if (loadedPlaylist != null) {
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Loading replaces currentPlaylist only here, when a broadcast is actually sent.
			currentPlaylist = loadedPlaylist;
			intent.putExtra(FILENAME, fileName);
			intent.putExtra(PLAYLIST_ID, loadedPlaylist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Sends a message to anyone waiting that the playlist named fileName could not be loaded.
	 * @param fileName The name of the file that was not loaded.
	 */
	private void broadcastNotLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
		intent.putExtra(STATUS_EXTRA, this.status.name());
		intent.putExtra(FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sends a message to anyone waiting that a playlist was expanded.
	 * @param playlist The playlist that was expanded.
	 * @param expandedList The playlist that results from expanding playlist.
	 */
	private void broadcastExpanded(Playlist playlist, Playlist expandedList) {
		if (expandedList != null) {
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The expanded list becomes the current playlist before receivers are told.
			currentPlaylist = expandedList;
			intent.putExtra(PLAYLIST_ID, expandedList.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Sends a message to anyone waiting that the playlist named fileName was saved.
	 * @param fileName The name of the file that was saved.
	 */
	private void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Expands the current playlist with the files listed in the string array resource resFiles,
	 * described by the corresponding title/description/trackType string array resources.
	 *
	 * @param resFiles the resource id of a string array to obtain files from.
	 * @param resTitles the resource id of a string array that contains titles describing each file
	 * @param resDesc the resource id of a string array that contains descriptions describing each file
	 * @param resTrackTypes the resource id of a string array representing each track type.
	 * @return the playlist that was expanded (or null if it cannot be expanded)
	 */
	private Playlist handleExpand(int resFiles, int resTitles, int resDesc, int resTrackTypes) {
		Playlist results = null;

		if (this.cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, currentPlaylist.id);
		}
		else if (currentPlaylist != null) {
			final Resources resources = getResources();

			if (resources != null) {
				// A new expander per run lets CANCEL reach this expansion.
				this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);

				if (this.expander != null) {

					// The four arrays are read as parallel lists. A missing extra gives id 0, for
					// which getStringArray throws Resources.NotFoundException.
					String[] files = resources.getStringArray(resFiles);
					String[] titles = resources.getStringArray(resTitles);
					String[] description = resources.getStringArray(resDesc);
					String[] trackTypes = resources.getStringArray(resTrackTypes);
					// Playlist metadata is copied across so the expanded list keeps it.
					this.expander.description = currentPlaylist.description;
					this.expander.imageUrl = currentPlaylist.imageUrl;
					this.expander.author = currentPlaylist.author;
					this.expander.category = currentPlaylist.category;
					results = expander.expand(files, titles, description, trackTypes).build();
				}
			}
		}

		return results;
	}

	/**
	 * Saves the given playlist to the file fileName, so that the playlist can be
	 * restored in the future.
	 * @param playlist The playlist to save.
	 * @param fileName the filename to save the playlist to.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {

		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// This replaces any loader left from an earlier load. onDestroy will not cancel it
			// while the status is SAVING.
			this.fileLoader = new Playlist.PlaylistLoader(playlist);

			if (this.fileLoader == null) {
				return;
			}

			try {
				fileLoader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
		}
	}

	/*
	 * Record that the current IntentService is in status s by putting it in
	 * status and in persistent preferences.
	 */
	private void setStatus(PlaylistStatus s) {
		// Kept in the field for this instance's broadcasts, and in preferences for readStatus
		// callers.
		this.status = s;
		writeStatusPref(STATUS, s);
	}

	/**
	 * Write the status to key
	 */
	private void writeStatusPref(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);

		if (settings != null) {
			// We need an Editor object to make preference changes
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				// commit writes synchronously, so readStatus sees the new value once this returns;
				// the blocking happens on the worker thread.
				editor.putString(key, status.name());

				// commit edits
				editor.commit();
			}
		}
	}

	/*
	 * Broadcast that a problem occurred with the list whose name is fileName.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is always included; the file name and playlist id are added only when known.
		intent.putExtra(STATUS_EXTRA, this.status.name());

		if (fileName != null) {
			intent.putExtra(FILENAME, fileName);
		}

		if (playlistId != null) {
			intent.putExtra(PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}
}
