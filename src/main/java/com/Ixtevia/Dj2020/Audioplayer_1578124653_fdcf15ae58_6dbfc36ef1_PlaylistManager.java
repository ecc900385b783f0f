/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and reports each outcome
 * as a local broadcast. Callers build intents whose actions start with ACTION_PREFIX.
 * onHandleIntent dispatches on the action, while onStartCommand catches cancel requests on the
 * main thread so it can flag the running loader or expander. Each step records a PlaylistStatus in
 * a volatile field and in private shared preferences, so the static helpers can read it from any
 * context. The last loaded or expanded playlist sits in a static field, which expand and save
 * read, so they depend on an earlier load, expansion or setLoadedPlaylist call.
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

public class Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager extends IntentService {
	/**
	 * This name is both the shared-preferences file and the root of the action and reply strings,
	 * so changing it renames the stored status and the intent protocol together.
	 */
	private static final String PREFERENCES_NAME = "com.Ixtevia.Dj2020.Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1.PlaylistManager";

	private static final String ACTION_PREFIX = PREFERENCES_NAME + ".";
	private static final String REPLY_PREFIX = PREFERENCES_NAME + ".broadcast.";
	/**
	 * Extra keys use their own root rather than one derived from PREFERENCES_NAME.
	 */
	private static final String EXTRA_PREFIX = "com.Ixtevia.Dj2020.PlaylistManager.extra.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String REPLY_PLAYLIST_LOADED = REPLY_PREFIX + "PLAYLIST_LOADED";
	private static final String REPLY_PLAYLIST_NOT_LOADED = REPLY_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String REPLY_PLAYLIST_EXPANDED = REPLY_PREFIX + "PLAYLIST_EXPANDED";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String REPLY_PLAYLIST_SAVED = REPLY_PREFIX + "PLAYLIST_SAVED";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String ERROR_BROADCAST = REPLY_PREFIX + "ERROR";
	/**
	 * Preference key under which setStatus stores the status name.
	 */
	private static final String STATUS = "STATUS";

	private LocalBroadcastManager broadcastManager;
	/**
	 * Broadcasts copy this value's name into EXTRA_STATUS, so it must be set before broadcastError
	 * or broadcastPlaylistNotLoaded is called. It is volatile because onStartCommand and onDestroy
	 * read it on the main thread while onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The worker thread assigns loader and expander, and the main thread reads them to cancel work
	 * in progress.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set on the main thread by a CANCEL intent and checked on the worker thread during load and
	 * expand.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives this service instance, which IntentService stops once its
	 * queue is empty.
	 */
	private static Playlist loadedPlaylist;

	public Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager() {
		super("Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so the saved file is accepted
	 * however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager.class);
		i.putExtra(Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager.EXTRA_FILENAME, filename);
		i.putExtra(Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

		return i;
	}

	/**
	 * Reads the persisted value, so the result reflects the last step of any instance, even after
	 * the service has stopped. It returns UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

		if (prefs != null) {
			if (prefs.contains(STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return(status);
	}

	/**
	 * These predicates read the persisted status afresh on every call, and EXPANDING satisfies
	 * both combined checks.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return(getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Playlist getLoadedPlaylist() {
		return(loadedPlaylist);
	}

	static void setLoadedPlaylist(Playlist p) {
		loadedPlaylist = p;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper sends through this manager, so it must be set before
		// onHandleIntent runs.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running load is marked cancelled unless the status is SAVING, which lets a save in
		// progress finish. A pending or running expansion is always cancelled.
		if ((status != PlaylistStatus.SAVING) &&
						(loader != null) && (loader.isReading() || loader.isWriting())) {
			loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
		}

		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before IntentService queues the intent, so CANCEL
		// reaches a loader or expander still busy in onHandleIntent instead of waiting behind it.
		// The intent is still passed to super, and the queued copy reaches the empty CANCEL
		// branch.
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}

		return(super.onStartCommand(intent, flags, startId));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			// LOAD sets the status to LOADING first. A null or empty filename fails at once with
			// ERROR_LOADING.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, the limit is 86400000 ms, which is one day.
				long maxAgeMilliSecs =
								intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

					// A cancellation from the flag, the loader or the expander overrides whatever
					// status and result loadPlaylist produced.
					if ((cancelled) || ((loader != null) && (loader.isCancelled())) ||
									((expander != null) && (expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					} else {
						// The reply carries the status loadPlaylist left behind, such as STALE or
						// NOT_FOUND.
						broadcastPlaylistNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// EXPAND builds a new playlist from the loaded one, plus four string-array
				// resources whose ids come from the extras.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist basePlaylist = getLoadedPlaylist();

				if (basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				String playlistIdStr = null;

				if (basePlaylist != null) {
					playlistIdStr = basePlaylist.id;
				}

				int filesResourceId =
								intent.getIntExtra(Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager.EXTRA_FILES_RES_ID, 0);
				int titlesResourceId =
								intent.getIntExtra(Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
				int descsResourceId =
								intent.getIntExtra(Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResourceId =
								intent.getIntExtra(Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
												0);
				// The save-after-expanding flag is read only when the filename is not the empty
				// string. A null filename passes this test, and savePlaylist then reports
				// ERROR_SAVING.
				String filename = intent
								.getStringExtra(Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager.EXTRA_FILENAME);
				boolean saveOnExpansion = false;

				if (!"".equals(filename)) {
					saveOnExpansion = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}

				Playlist playlist = null;

				// A cancellation that arrives before expansion starts returns early with
				// CANCELLED_EXPANDING.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylist.id);
					return;
				} else if (basePlaylist != null) {
					Resources resources = getResources();

					if (resources != null) {
						// The expander starts from the base playlist's id and title, copies its
						// description, category and author, then expands the four arrays before
						// build returns the result.
						expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);

						if (expander != null) {
							String files[] = resources.getStringArray(filesResourceId);
							String titles[] = resources.getStringArray(titlesResourceId);
							String descriptions[] = resources.getStringArray(descsResourceId);
							String trackTypes[] = resources.getStringArray(trackTypesResourceId);

							expander.description = basePlaylist.description;
							expander.category = basePlaylist.category;
							expander.author = basePlaylist.author;

							playlist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// Expander cancellation takes precedence. On success, AudioService hears of the
				// playlist before the broadcast, and the broadcast replaces loadedPlaylist, so a
				// later SAVE writes the expanded playlist.
				if ((expander != null) && (expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistIdStr);
				} else {
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(playlist);

						if (saveOnExpansion) {
							// savePlaylist moves the status on to SAVED or ERROR_SAVING, so the
							// persisted status ends up describing the save, not EXPANDED.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistIdStr);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist itself handles a null playlist or filename by reporting
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getLoadedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * The age check uses the time taken before the file is read. For example, with a limit of
	 * 86400000 and a file stamped 90000000 ms earlier, the age exceeds the limit, so the status
	 * becomes STALE and null is returned. A negative age, meaning a timestamp later than now, is
	 * also stale, and a limit of 0 skips the check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;

		// The loader is stored in the field so that onStartCommand and onDestroy can cancel it
		// mid-load.
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				long now = System.currentTimeMillis();

				loader.load(this, filename);

				if ((!loader.isCancelled()) && (!loader.hasFailed())) {
					long age = (now - loader.timestamp);

					if ((maxAgeMilliSecs > 0) && ((age < 0) || (age > maxAgeMilliSecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.readPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
						// AudioService is told of the playlist before onHandleIntent broadcasts it
						// and stores it as loadedPlaylist.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return(playlist);
	}

	/**
	 * The playlist is stored before the broadcast is sent, so receivers that call
	 * getLoadedPlaylist see it. A null playlist sends nothing.
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();

			intent.setAction(REPLY_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setLoadedPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();

		intent.setAction(REPLY_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The status is always included, while the filename and playlist id are added only when they
	 * are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();

		intent.setAction(ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();

			intent.setAction(REPLY_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setLoadedPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Replacing the loader field with the saving loader lets a CANCEL intent reach it, while
	 * onDestroy leaves it alone because the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null) {
				try {
					loader.save(this, filename);

					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();

		intent.setAction(REPLY_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously, so getStatus elsewhere sees the new value before the next
	 * broadcast goes out.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(STATUS, newStatus);
	}

	private void saveStatus(String name, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();

			if (edit != null) {
				edit.putString(name, value.name());
				edit.commit();
			}
		}
	}
}
