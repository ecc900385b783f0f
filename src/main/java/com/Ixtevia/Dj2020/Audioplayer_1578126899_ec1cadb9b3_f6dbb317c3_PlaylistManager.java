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
 * Runs LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread. Results go
 * out as local broadcasts, and each status change is also written to private preferences so other
 * components can read it.
 */
public class Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3_PlaylistManager extends IntentService {
	/**
	 * getActionPrefix() is a static method, so it can be called in these static initializers
	 * whatever their order.
	 */
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD"; //$NON-NLS-1$
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE"; //$NON-NLS-1$
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND"; //$NON-NLS-1$
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL"; //$NON-NLS-1$

	private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED"; //$NON-NLS-1$
	private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";   //$NON-NLS-1$
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED"; //$NON-NLS-1$
	private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED"; //$NON-NLS-1$
	private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";   //$NON-NLS-1$

	private static final String STATUS = "STATUS"; //$NON-NLS-1$

	private static final String EXTRA_FILENAME = "com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME"; //$NON-NLS-1$
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.Acmeapps.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$
	private static final String EXTRA_FILES_RES_ID = "com.Acmeapps.Dj2020.PlaylistManager.extra.FILES_RES_ID"; //$NON-NLS-1$
	private static final String EXTRA_TITLES_RES_ID = "com.Acmeapps.Dj2020.PlaylistManager.extra.TITLES_RES_ID"; //$NON-NLS-1$
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Acmeapps.Dj2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.Acmeapps.Dj2020.PlaylistManager.extra.TRACK_TYPES_RES_ID"; //$NON-NLS-1$
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Acmeapps.Dj2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; //$NON-NLS-1$
	private static final String EXTRA_STATUS = "com.Acmeapps.Dj2020.PlaylistManager.extra.STATUS"; //$NON-NLS-1$

	private static final String EXTRA_PLAYLIST_ID = "com.Acmeapps.Dj2020.PlaylistManager.extra.PLAYLIST_ID"; //$NON-NLS-1$

	private static final String PREFERENCES_NAME = "com.Acmeapps.Dj2020.Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3.PlaylistManager"; //$NON-NLS-1$

	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	private static Playlist currentPlaylist;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Create a playlist loading intent and set standard parameters
	 * 
	 * @param context
	 * @param filename
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent result = new Intent(ACTION_LOAD, null, context, 
				Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		// A maxAge of 0 turns off the freshness check in loadPlaylist. Without this extra,
		// onHandleIntent would fall back to one day.
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}
	
	/**
	 * Load a playlist from file synchronously
	 * 
	 * @param filename
	 * @param maxAge
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so time spent reading the file is not counted
				// in the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);

				if ( loader.isCancelled() || loader.hasFailed() ) {
					// Nothing usable was loaded; result stays null
					if (loader.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
				} 
				else {
					// Verify if the loaded data is "fresh" relative to maxAge, if maxAge is set
					long age = now - loader.timestamp;
					// A negative age means the stored timestamp lies in the future, and it is
					// treated as stale. For example, with maxAge 86400000 and data saved 90000000
					// ms ago, age > maxAge, so the status is STALE and null is returned.
					if (maxAge > 0 && (age < 0 || age > maxAge) ) {
						// Too old - don't use loader to create list. Just set status accordingly
						setStatus(PlaylistStatus.STALE);
					} 
					else {
						// Not too old or there is no maxAge set - generate a Playlist instance 
						// from the loaded data, and mark as "FRESH"
						result = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						AudioService.onPlaylistLoaded(result);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch must come before IOException because FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Read the PlaylistStatus name from a store
	 * 
	 * @param context
	 * @return UNKNOWN if no status value could be found
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			// valueOf throws if the stored name matches no PlaylistStatus constant.
			result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * Get the string to prefix to every startService intent or
	 * broadcast that this Service uses
	 */
	public static String getActionPrefix() {
		// The trailing dot lets names such as "action.LOAD" be appended directly.
		return "com.Acmeapps.Dj2020.Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3.PlaylistManager."; //$NON-NLS-1$
	}

	/**
	 * Set the current playlist object. 
	 * <p> Can only be called from
	 * within the package
	 * 
	 * @param playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// This is a static field shared by every instance and by the package callers of
		// getCurrentPlaylist().
		currentPlaylist = playlist;
	}
	
	/**
	 * Save a playlist to the user-saved location
	 * 
	 * @param playlist
	 * @param filename
	 *            to save as
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Only save when there is a playlist and a non-empty filename
		if (playlist != null && filename != null && !("".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning here skips the error path below, which every other outcome
					// reaches.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		}
		// This is reached when the playlist is null, the filename is null or empty, or the save
		// threw.
		setStatus(PlaylistStatus.ERROR_SAVING);
		// Failed to save for some reason
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// The field feeds broadcasts and onDestroy. The stored copy is what readStatus() and the
		// is... checks see.
		saveStatus(STATUS, newStatus);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Save one of the PlaylistStatus codes to a local store
	 * 
	 * @param key
	 * @param status
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so a readStatus() right after setStatus() sees
				// the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast errors. Supply playlist id and filename when applicable, or null
	 * 
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This reports the status set just before the call, so callers must call setStatus first.
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	@SuppressWarnings("boxing")
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	/**
	 * Check if a playlist load or expansion is in progress.
	 * 
	 * @param context
	 */
	@SuppressWarnings("boxing")
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	
	@SuppressWarnings("boxing")
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	public Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3_PlaylistManager() {
		super("Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3_PlaylistManager"); //$NON-NLS-1$
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast depends on this, and onCreate runs before any intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Interrupts a running load or expand, if any
		// Do not do this if currently saving
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isReading() || loader.isWriting()) {
				loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel(); 
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		if (workIntent == null) {
			return;
		}
		final String action = workIntent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = workIntent
					.getStringExtra(EXTRA_FILENAME);
			// Freshness is checked only when maxAge > 0.
			final long maxAge = workIntent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, 86400000L);
			
			if (filename == null || "".equals(filename)) { //$NON-NLS-1$
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
			else {
				final Playlist playlist = loadPlaylist(filename, maxAge);
				
				// A cancel takes priority even when a playlist was loaded.
				if (cancelled || (loader != null && loader.isCancelled()) || 
						(expander != null && expander.isCancelled()) ) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else {
					if (playlist != null) {
						// Broadcast that the playlist has been loaded
						Intent intent = new Intent();
						intent.setAction(BROADCAST_PLAYLIST_LOADED);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
							
						// New Playlist created. Mark it as current
						setCurrentPlaylist(playlist);
							
						intent.putExtra(EXTRA_FILENAME, filename);
						intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(intent);
					} 
					else {
						// Could not load
						Intent intent = new Intent();
						intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						// This can be STALE, NOT_FOUND or ERROR_LOADING.
						intent.putExtra(EXTRA_STATUS, status.name());
						intent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(intent);
					}
				}
			}
		} 
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = currentPlaylist;
			Playlist newPlaylist = null;
			if (playlist != null) {
				String id = playlist.id;
					
				// All four resource ids must be supplied. With the default 0, getStringArray
				// throws Resources.NotFoundException.
				final int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test because "".equals(null) is false. savePlaylist
				// then rejects it with ERROR_SAVING.
				final boolean saveAfterExpanding = !("".equals(filename)) && workIntent.getBooleanExtra( //$NON-NLS-1$
						EXTRA_SAVE_AFTER_EXPANDING, false);


				// This flag is set from onStartCommand on the main thread while this thread may be
				// working.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else if (playlist != null) {
					Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							String[] filenames = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);

							// Copy the parent playlist's settings to the expander
							expander.imageUrl = playlist.imageUrl;
							expander.category = playlist.category;
							newPlaylist = expander.expand(filenames, titles, descriptions, trackTypes).build();
						}
					}
				}
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
				}
				else if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// The service receives the expanded playlist here.
					AudioService.onPlaylistExpanded(newPlaylist);

					// Broadcast that the playlist has been expanded
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
						
					// Mark the new playlist as current
					currentPlaylist = newPlaylist;
						
					intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					broadcastManager.sendBroadcast(intent);

					// In that case the status goes from EXPANDED to SAVING, then to SAVED or
					// ERROR_SAVING.
					if ( saveAfterExpanding ) {
						// Save only after the expanded playlist has been broadcast
						// as the current one
						savePlaylist(newPlaylist, filename);
					}
				} 
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// This id belongs to the parent playlist.
					broadcastError(null, id);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}			
		} 

		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Save the current playlist to the supplied filename
			final Playlist playlist = currentPlaylist;
			String destFilename = workIntent
					.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, destFilename);
		} 

		else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if (intent != null) {
			String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// reaches a load or expand still in progress. onHandleIntent would only see it after
			// that work ends.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// onDestroy also cancels the loader and expander, unless a save is running.
				stopSelf();
			}

	    }
	    // The cancel intent is still queued, but onHandleIntent ignores it.
	    return super.onStartCommand(intent, flags, startId);
	}
}
