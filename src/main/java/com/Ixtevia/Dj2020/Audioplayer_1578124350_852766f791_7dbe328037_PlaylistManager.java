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
 * A service that loads, expands and saves {@link Playlist}s.
 * 
 * <p>
 * A playlist is loaded with an intent created by
 * {@link #createLoadIntent(Context, String)}. Intents with the
 * <tt>ACTION_EXPAND</tt> or <tt>ACTION_SAVE_PLAYLIST</tt> action work on the
 * current playlist, the one that was last loaded or expanded. An intent with
 * the <tt>ACTION_CANCEL_LOADING</tt> action cancels running operations and
 * stops the service. As none of these operations return anything, results
 * and errors are reported to the rest of the application through local
 * broadcasts.
 * </p>
 * 
 * @see Playlist.PlaylistLoader
 * @see Playlist.PlaylistExpander
 * 
 */
public class Audioplayer_1578124350_852766f791_7dbe328037_PlaylistManager extends IntentService {

	/* local broadcasts */
	private static final String BROADCAST_ACTION_PREFIX = "com.Ixtevia.Dj2020.Audioplayer_1578124350_852766f791_7dbe328037.PlaylistManager.";
	private static final String BROADCAST_ACTION_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR_ACTION = BROADCAST_ACTION_PREFIX + "broadcast.ERROR";

	/* local intents */
	private static final String ACTION_EXPAND = BROADCAST_ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_LOAD_PLAYLIST = BROADCAST_ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_CANCEL_LOADING = BROADCAST_ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_SAVE_PLAYLIST = BROADCAST_ACTION_PREFIX + "action.SAVE";

	/* local intent extras */
	private static final String EXTRA_PREFIX = "com.Ixtevia.Dj2020.PlaylistManager.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Used as the name of the SharedPreferences file that holds the status.
	 */
	private static final String PLAYLISTMANAGER_INTERNALS = "com.Ixtevia.Dj2020.Audioplayer_1578124350_852766f791_7dbe328037.PlaylistManager";

	/** Key of the status in the preferences file. */
	private static final String PREF_KEY_STATUS = "STATUS";

	/**
	 * Set on the main thread by onStartCommand() and read on the worker thread by
	 * onHandleIntent(), hence volatile. It is only ever set to true, so every later load or expand
	 * handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;

	/** Not null after {@link #onCreate()} has been called. */
	private LocalBroadcastManager broadcaster;

	/**
	 * Initialised when a {@link Playlist} is loaded or saved.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * Initialised when a {@link Playlist} is expanded.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Status of this object and of loading/expanding/saving {@link Playlist}s.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The {@link Playlist} that was last loaded or expanded, or that was set
	 * with {@link #setCurrentPlaylist(Playlist)}.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Constructs a new {@code PlaylistManager} with the given name.
	 */
	public Audioplayer_1578124350_852766f791_7dbe328037_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1578124350_852766f791_7dbe328037_PlaylistManager");
	}

	/**
	 * @param playlistFilename
	 *            the filename of the playlist that should be parsed
	 * @return the intent, which does not limit the age of the playlist
	 */
	static Intent createLoadIntent(final Context context, final String playlistFilename) {

		Intent loadIntent = new Intent(ACTION_LOAD_PLAYLIST, null, context,
				Audioplayer_1578124350_852766f791_7dbe328037_PlaylistManager.class);

		loadIntent.putExtra(EXTRA_FILENAME, playlistFilename);
		// A maximum age of 0 makes loadPlaylist() accept any age, so the 24-hour default in
		// onHandleIntent() never applies to these intents.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return loadIntent;
	}

	public static String getActionPrefix() {
		return BROADCAST_ACTION_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Assigns the given {@link Playlist} as the new current {@code Playlist}.
	 * 
	 * @param playlist
	 *            the new playlist that this instance should reference
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns the <tt>Playlist</tt> read from the file with the given filename,
	 * or <tt>null</tt> if it is too old, loading was cancelled or failed, or an
	 * error occurred.
	 */
	private Playlist loadPlaylist(final String playlistFilename, final long maxAgeOfPlaylistInMillisecs) {

		Playlist result = null;

		this.loader = new Playlist.PlaylistLoader();
		if (this.loader == null) {
			return null;
		}
		try {
			long timeBeforeLoading = System.currentTimeMillis();
			loader.load(this, playlistFilename);
			if (loader.hasFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
			if (loader.isCancelled() || loader.hasFailed()) {
				return result;
			}

			// Measured from before load(), so time spent opening does not count. A timestamp in
			// the future gives a negative age, which is treated as stale unless the maximum age is
			// 0 or less. For example, with a maximum of 86,400,000 ms, a playlist 90,000,000 ms
			// old is STALE.
			long playlistAge = timeBeforeLoading - this.loader.timestamp;

			// a maximum age of zero or less means that any age is accepted
			if (maxAgeOfPlaylistInMillisecs <= 0 || (playlistAge >= 0L && playlistAge <= maxAgeOfPlaylistInMillisecs)) {
				result = loader.readPlaylist(this);

				setStatus(PlaylistStatus.FRESH);

				// hand the loaded playlist to the audio service
				AudioService.onPlaylistLoaded(result);
			} else {
				setStatus(PlaylistStatus.STALE);
			}

		} catch (FileNotFoundException fnfe) {
			// This catch must come before the IOException one because FileNotFoundException is a
			// subclass of it.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return result;
	}

	/**
	 * Notify (broadcast to) the rest of the application that a {@link Playlist}
	 * has been saved to disk.
	 */
	private void sendSavedBroadcast(String filename) {

		Intent savedBroadcastIntent = new Intent();
		savedBroadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		savedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedBroadcastIntent.putExtra(EXTRA_FILENAME, filename);

		this.broadcaster.sendBroadcast(savedBroadcastIntent);
	}

	/**
	 * Reads the persisted status, so callers need no bound instance, and the value outlives the
	 * service. The stored string must be a PlaylistStatus name, because valueOf() throws for any
	 * other string.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {

		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLISTMANAGER_INTERNALS, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_KEY_STATUS)) {
				result = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS,
						PlaylistStatus.UNKNOWN.name()));
			}
		}

		return result;
	}

	private void saveStatusToPrefs(String key, PlaylistStatus value) {

		SharedPreferences prefs = getSharedPreferences(PLAYLISTMANAGER_INTERNALS, Context.MODE_PRIVATE);
		if (prefs != null) {

			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit() writes synchronously, so getStatus() sees the new value once this
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * Keeps the field and the preferences in step. sendErrorBroadcast() reads this.status, so this
	 * must be called before it.
	 */
	private void setStatus(PlaylistStatus newStatus) {

		this.status = newStatus;
		saveStatusToPrefs(PREF_KEY_STATUS, newStatus);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// the file task is not cancelled while a playlist is being saved
		if (this.status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting())) {
			// The state is set directly, so the task itself checks it to stop.
			loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			// IntentService handles intents one at a time on one worker thread, so status changes
			// from different intents never interleave.
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// The default applies only when the extra is absent: 24 * 60 * 60 * 1000 =
				// 86,400,000 ms, which fits in an int before widening.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

				// A null or empty filename is an error and nothing is opened.
				if ((filename != null) && !"".equals(filename)) {

					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Checked after loadPlaylist() returns, so a cancel overwrites the FRESH or
					// STALE status it set, and the current playlist is not replaced.
					if (this.cancelled || (this.loader != null && this.loader.isCancelled())
							|| (this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else {
						if (playlist != null) {

							// notify (broadcast to) the rest of the application

							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// prepare Intent extras
							setCurrentPlaylist(playlist);
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							// Sent after setCurrentPlaylist(), so receivers that call
							// getCurrentPlaylist() get this playlist.
							this.broadcaster.sendBroadcast(loadedIntent);
						} else {
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Carries the reason, for example STALE, NOT_FOUND or ERROR_LOADING,
							// as set by loadPlaylist().
							notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());

							// prepare Intent extras
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

							this.broadcaster.sendBroadcast(notLoadedIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else {
				if (ACTION_EXPAND.equals(action)) {

					setStatus(PlaylistStatus.EXPANDING);
					// Expanding works on the static current playlist. If there is none,
					// ERROR_EXPANDING is broadcast with neither a filename nor an id.
					final Playlist inputPlaylist = Audioplayer_1578124350_852766f791_7dbe328037_PlaylistManager.getCurrentPlaylist();
					if (inputPlaylist != null) {
						final String playlistIdOfPlaylistToExpand = inputPlaylist.id;
						Playlist expandedPlaylist = null;
						final int fileNamesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

						final int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

						final int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

						final int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

						final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);

						// An empty filename disables saving. A null one does not, and
						// savePlaylist() then reports ERROR_SAVING.
						final boolean saveAfterExpanding = (!"".equals(playlistFileName))
								&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

						if (this.cancelled) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							sendErrorBroadcast(null, inputPlaylist.id);
							return;
						} else {
							Resources resources = getResources();
							if (resources != null) {

								this.expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.title);
								if (expander != null) {
									String[] fileNames = resources.getStringArray(fileNamesArrayResId);
									String[] trackTitles = resources.getStringArray(titlesArrayResId);
									String[] trackDescriptions = resources
											.getStringArray(descriptionsArrayResId);
									String[] trackTypes = resources
											.getStringArray(trackTypesArrayResId);

									expander.description = inputPlaylist.description;
									expander.category = inputPlaylist.category;
									expander.author = inputPlaylist.author;

									// The four arrays are passed in this order: files, titles,
									// descriptions, types.
									expandedPlaylist = expander.expand(fileNames, trackTitles,
											trackDescriptions, trackTypes).build();
								}
							}
						}

						// A cancel during expansion overrides a built playlist, so EXPANDED is not
						// reported.
						if ((expander != null) && expander.isCancelled()) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							sendErrorBroadcast(null, playlistIdOfPlaylistToExpand);
						} else {
							if (expandedPlaylist != null) {
								setStatus(PlaylistStatus.EXPANDED);

								// hand the expanded playlist to the audio service
								AudioService.onPlaylistExpanded(expandedPlaylist);

								// notify (broadcast to) the rest of the application
								Intent expandedBroadcastIntent = new Intent();
								expandedBroadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
								expandedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// prepare Intent extras
								setCurrentPlaylist(expandedPlaylist);
								expandedBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
										expandedPlaylist.id);

								// Sent after setCurrentPlaylist(), so receivers get the
								// expanded playlist.
								this.broadcaster.sendBroadcast(expandedBroadcastIntent);
								// Saving runs after the broadcast, and savePlaylist() leaves the
								// persisted status at SAVED or ERROR_SAVING, not EXPANDED.
								if (saveAfterExpanding) {
									savePlaylist(expandedPlaylist, playlistFileName);
								}
							} else {
								setStatus(PlaylistStatus.ERROR_EXPANDING);
								sendErrorBroadcast(null, playlistIdOfPlaylistToExpand);
							}
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, null);
					}
				} else {
					if (ACTION_SAVE_PLAYLIST.equals(action)) {

						// Set before any saving starts, so onDestroy() does not cancel the file
						// task while it writes.
						setStatus(PlaylistStatus.SAVING);

						final Playlist inputPlaylist = Audioplayer_1578124350_852766f791_7dbe328037_PlaylistManager
								.getCurrentPlaylist();
						final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);

						savePlaylist(inputPlaylist, playlistFileName);
					} else {
						if (ACTION_CANCEL_LOADING.equals(action)) {
							// cancelling is handled in onStartCommand()
						}
					}
				}
			}
		}
	}

	/**
	 * Saves a playlist.
	 * 
	 * <p>
	 * Broadcasts changed status and errors as events to interested listeners.
	 * </p>
	 */
	private void savePlaylist(Playlist playlist, String playlistFileName) {

		// Without a playlist or a non-empty filename, nothing is written and only ERROR_SAVING is
		// broadcast.
		if ((playlist == null) || (playlistFileName == null) || "".equals(playlistFileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(playlistFileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

			// Replaces any loading task in the same field, so onDestroy() and a cancel intent now
			// act on this save task.
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null) {

				try {
					loader.save(this, playlistFileName);

					setStatus(PlaylistStatus.SAVED);

					// notify (broadcast to) the rest of the application
					sendSavedBroadcast(playlistFileName);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					sendErrorBroadcast(playlistFileName, null);
				}
			}
		}
	}

	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent errorBroadcastIntent = new Intent();

		errorBroadcastIntent.setAction(BROADCAST_ERROR_ACTION);
		errorBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is always included. The filename and playlist id are included only when they
		// are not null.
		errorBroadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			errorBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		this.broadcaster.sendBroadcast(errorBroadcastIntent);
	}

	/**
	 * Like the other static status checks, this reads the persisted status rather than an instance
	 * field.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {

		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {

		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();

			// onStartCommand() runs on the main thread before the intent is queued, so a cancel
			// reaches tasks that the worker thread is still running.
			if (ACTION_CANCEL_LOADING.equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Calling stopSelf() without a start id stops the service even if other intents
				// are still queued.
				stopSelf();
			}
		}

		// The cancel intent is still queued and reaches onHandleIntent(), which does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {

		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
}
