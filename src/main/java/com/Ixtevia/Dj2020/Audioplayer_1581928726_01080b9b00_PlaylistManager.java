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
 * Background service that intercepts {@code Intents} to manage {@link Playlist}s.
 */
public class Audioplayer_1581928726_01080b9b00_PlaylistManager extends IntentService {
	private static final String PACKAGE_NAME = Audioplayer_1581928726_01080b9b00_PlaylistManager.class.getPackage().getName();

	/**
	 * This serves both as the SharedPreferences file name and as the prefix of every action and
	 * broadcast name.
	 */
	private static final String PREFS_NAME = PACKAGE_NAME + ".Audioplayer_1581928726_01080b9b00.PlaylistManager";

	// Intent actions
	public static final String ACTION_LOAD = PREFS_NAME + ".action.LOAD";

	public static final String ACTION_SAVE = PREFS_NAME + ".action.SAVE";

	public static final String ACTION_EXPAND = PREFS_NAME + ".action.EXPAND";

	public static final String ACTION_CANCEL = PREFS_NAME + ".action.CANCEL";

	// Intent extras
	public static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";

	public static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";

	// Broadcast actions
	public static final String BROADCAST_PLAYLIST_LOADED = PREFS_NAME + ".broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFS_NAME + ".broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_PLAYLIST_EXPANDED = PREFS_NAME + ".broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_PLAYLIST_SAVED = PREFS_NAME + ".broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR = PREFS_NAME + ".broadcast.ERROR";

	/**
	 * Empty constructor
	 */
	public Audioplayer_1581928726_01080b9b00_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Audioplayer_1581928726_01080b9b00_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Creates an {@code Intent} used to load a {@link Playlist}
	 * 
	 * @param context
	 *                The source context
	 * @param fileName
	 *                Name of file containing a {@link Playlist} definition
	 * 
	 * @return The created {@code Intent}
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581928726_01080b9b00_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A maximum age of 0 loads the file however old it is. When this extra is absent,
		// onHandleIntent uses 24 hours instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * The current {@link Playlist}
	 */
	private static Playlist currentPlaylist;

	/**
	 * The object used to load and save a playlist file
	 */
	private volatile Playlist.PlaylistLoader fileIo;

	/**
	 * The object used to expand a playlist from string array resources
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * The {@code LocalBroadcastManager} used to broadcast messages within the application
	 */
	private LocalBroadcastManager broadcaster;

	/**
	 * A flag indicating that the service has been cancelled
	 */
	private volatile boolean cancelled;

	/**
	 * Load a current {@link Playlist} from cached data
	 * 
	 * @param fileName
	 *                The name of the content file to load
	 * @param maxAgeMillis
	 *                The maximum age of the playlist in milliseconds. If the age of the playlist
	 *                exceeds this value, it will be considered stale and it will not be loaded
	 * 
	 * @return The loaded object, or {@code null} if it could not be loaded or is stale
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
		Playlist playlist = null;
		PlaylistStatus newStatus = null;
		fileIo = new Playlist.PlaylistLoader();

		if (fileIo == null)
			return playlist;

		try {
			// The time is read before loading so that the time spent reading the file is not
			// counted in the playlist's age.
			long now = System.currentTimeMillis();
			fileIo.load(this, fileName);

			// If the loader is cancelled without throwing, newStatus stays null. The status then
			// stays LOADING and null is returned. A failure without throwing is ERROR_LOADING.
			if (!fileIo.isCancelled() && !fileIo.hasFailed()) {
				long timestamp = fileIo.timestamp;
				long age = now - timestamp;
				// A maxAgeMillis of 0 or less turns the staleness check off, as createLoadIntent
				// does. A timestamp later than now gives a negative age and counts as stale.
				// Example: a maximum of 86,400,000 and an age of 90,000,000 makes the playlist
				// STALE.
				boolean isStale = (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis));

				if (!isStale) {
					playlist = fileIo.readPlaylist(this);
					// FRESH is stored and AudioService is notified before onHandleIntent makes
					// this the current playlist.
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
				else {
					newStatus = PlaylistStatus.STALE;
				}
			}
			else if (fileIo.hasFailed())
				newStatus = PlaylistStatus.ERROR_LOADING;
		} catch (FileNotFoundException e) {
			newStatus = PlaylistStatus.NOT_FOUND;
		} catch (IOException e) {
			e.printStackTrace();
			newStatus = PlaylistStatus.ERROR_LOADING;
		}

		if (newStatus != null) {
			setStatus(newStatus);
		}

		return playlist;
	}

	/**
	 * The status of the current or last {@link Playlist} operation
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Reads the {@link PlaylistStatus} from persisted storage
	 * 
	 * @param context
	 *                The source context
	 * 
	 * @return The status of the current or last {@link Playlist} operation
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	/**
	 * Gets the name of the persisted preferences object followed by a dot
	 */
	public static String getPrefsName() {
		return (PREFS_NAME + ".");
	}

	/**
	 * Sets the current {@link Playlist}
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		Audioplayer_1581928726_01080b9b00_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Saves a {@link Playlist} to persisted storage
	 * 
	 * @param playlist
	 *                The {@code Playlist} to save locally
	 * @param fileName
	 *                The name of the file to save
	 */
	private void savePlaylist(final Playlist playlist, final String fileName) {
		// An empty or null filename is rejected before any file access and is reported as
		// ERROR_SAVING.
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		fileIo = new Playlist.PlaylistLoader(playlist);

		if (fileIo == null)
			return;

		try {
			fileIo.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * Sets the status of the {@link Playlist} operation in progress
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		// The status is persisted, not just held in the field, so the static isExpanding,
		// isLoadingOrExpanding and isSavingOrExpanding helpers can read it through any context.
		// commit() writes synchronously on this worker thread.
		storeStatus("STATUS", status);
	}

	/**
	 * Broadcasts a message notifying clients that a playlist has been saved
	 * 
	 * @param fileName
	 *                The file name to which the playlist was saved
	 */
	private void broadcastPlaylistSaved(final String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Stores the {@link PlaylistStatus} in a persisted collection of preferences
	 * 
	 * @param key
	 *                The name of the preference to store
	 * @param status
	 *                The status value to store
	 */
	private void storeStatus(final String key, final PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs == null)
			return;

		SharedPreferences.Editor editor = prefs.edit();

		if (editor != null) {
			editor.putString(key, status.name());
			editor.commit();
		}
	}

	/**
	 * Broadcasts an error message carrying the current status
	 * 
	 * @param filename
	 *                The filename of the {@link Playlist} operation, may be {@code null}
	 * @param playlistId
	 *                The {@link Playlist} id of the operation, may be {@code null}
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status field is read here, so callers must call setStatus before broadcastError.
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);

		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Gets the currently loaded {@link Playlist}
	 * 
	 * @return The current {@code Playlist}, may be {@code null} if there is no current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Determines whether the playlist is in the process of expanding
	 * 
	 * @param context
	 * 
	 * @return {@code true} if the playlist background service is currently expanding a playlist,
	 *         {@code false} otherwise
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return Audioplayer_1581928726_01080b9b00_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Determines whether the playlist is in the process of loading
	 * 
	 * @param context
	 * 
	 * @return {@code true} if the playlist background service is either loading or expanding
	 *         a playlist, {@code false} otherwise
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1581928726_01080b9b00_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Determines whether the playlist is either saving or expanding
	 * 
	 * @param context
	 * 
	 * @return {@code true} if the playlist background service is either saving or expanding a
	 *         playlist, {@code false} otherwise
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1581928726_01080b9b00_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A save in progress is not cancelled here. Only loads and saves are interrupted, and only
		// while no SAVING status is set.
		if (status != PlaylistStatus.SAVING
			&& fileIo != null
			&& (fileIo.isReading() || fileIo.isWriting()))
			fileIo.state = Playlist.PlaylistLoader.FileState.CANCELLED;

		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();

		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		String filename = null;
		Intent playlistIntent = null;

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			filename = intent.getStringExtra(EXTRA_FILENAME);

			// 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. It is used only when the
			// intent carries no maximum-age extra.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// This is checked after the load, so a cancel that arrives after a successful load
			// still reports CANCELLED_LOADING. In that case currentPlaylist is left unchanged,
			// even though AudioService was already told.
			boolean isCancelled = (cancelled
				|| (fileIo != null && fileIo.isCancelled()) || (expander != null && expander
				.isCancelled()));

			if (!isCancelled) {
				if (playlist != null) {
					playlistIntent = new Intent();
					playlistIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
					Audioplayer_1581928726_01080b9b00_PlaylistManager.currentPlaylist = playlist;
					playlistIntent.putExtra(EXTRA_FILENAME, filename);
					playlistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(playlistIntent);
				}
				else {
					playlistIntent = new Intent();
					playlistIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistIntent.putExtra(EXTRA_STATUS, status.name());
					playlistIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(playlistIntent);
				}
			}
			else {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist newPlaylist = null;
			Playlist curPlaylist = Audioplayer_1581928726_01080b9b00_PlaylistManager.currentPlaylist;

			if (curPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			String playlistId = curPlaylist.id;
			// Missing resource-id extras default to 0, and getStringArray rejects 0 with
			// Resources.NotFoundException. All four extras are therefore required.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			filename = intent.getStringExtra(EXTRA_FILENAME);
			boolean saveExpandedPlaylist = false;

			// A null filename passes this test, so the save flag is still honoured and
			// savePlaylist then reports ERROR_SAVING.
			if (!"".equals(filename))
				saveExpandedPlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, curPlaylist.id);
				return;
			}
			else {
				Resources res = getResources();

				if (res != null) {
					expander = new Playlist.PlaylistExpander(
						curPlaylist.id,
						curPlaylist.title);

					if (expander != null) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descrResId);
						String[] trackTypes = res.getStringArray(typesResId);
						// The expander starts from the current playlist's lists. expand then
						// supplies the arrays read from resources.
						expander.imageUrl = curPlaylist.imageUrl;
						expander.description = curPlaylist.description;
						expander.author = curPlaylist.author;
						expander.category = curPlaylist.category;

						newPlaylist = expander.expand(files, titles, descriptions, trackTypes)
							.build();
					}
				}
			}

			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			if (newPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is given the expanded playlist; currentPlaylist is replaced with
				// it below.
				AudioService.onPlaylistExpanded(newPlaylist);

				playlistIntent = new Intent();
				playlistIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
				Audioplayer_1581928726_01080b9b00_PlaylistManager.currentPlaylist = newPlaylist;
				playlistIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
				broadcaster.sendBroadcast(playlistIntent);

				// The EXPANDED broadcast goes out before saving starts. The save sends its own
				// SAVED or ERROR broadcast and sets its own status.
				if (saveExpandedPlaylist) {
					savePlaylist(newPlaylist, filename);
				}

				return;
			}

			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, playlistId);
		}
		else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again, or ERROR_SAVING if there is no current playlist or
			// no filename.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(
				Audioplayer_1581928726_01080b9b00_PlaylistManager.currentPlaylist,
				intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action)) {
			// no-op
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				// Cancel is handled here rather than in onHandleIntent because IntentService runs
				// intents one at a time on its worker thread, so a queued cancel would only be
				// seen after the running load or expand ended. The cancel intent is still passed
				// to super, so it is queued too and reaches the no-op branch below.
				cancelled = true;

				if (fileIo != null)
					fileIo.state = Playlist.PlaylistLoader.FileState.CANCELLED;

				if (expander != null)
					expander.cancel();

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
