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
 * An {@link IntentService} subclass for loading, expanding and saving playlists. PlaylistManager
 * sends local broadcasts at several points in the load, save, and expand processes; these Intents
 * signal that a playlist has been loaded, not loaded, saved, or expanded, or that an error occurred.
 * PlaylistManager handles its requests in a service thread to avoid I/O delays in the main (UI) thread.
 */
public class Audioplayer_1578124277_681fff504b_986184e260_PlaylistManager extends IntentService {
	/** Prefix of the action and broadcast names */
	private static final String PREFIX = "com.exampledev.Dj2020.Audioplayer_1578124277_681fff504b_986184e260.PlaylistManager.";

	/** Name of the shared preferences holding the status */
	private static final String PREFERENCES = "com.exampledev.Dj2020.Audioplayer_1578124277_681fff504b_986184e260.PlaylistManager";

	/** Preference key of the stored status */
	private static final String STATUS = "STATUS";

	/** The loader object */
	private volatile Playlist.PlaylistLoader loader;

	/** The most recently constructed PlaylistExpander instance */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * All four request actions share this prefix and are matched with equals(), so changing it
	 * changes every action string a client sends.
	 */
	private static final String ACTION = PREFIX + "action";
	
	/** Load action */
	private static final String ACTION_LOAD = ACTION + ".LOAD";

	/** Action to save the current playlist */
	private static final String ACTION_SAVE = ACTION + ".SAVE";

	/** Action to expand the current playlist from string array resources */
	private static final String ACTION_EXPAND = ACTION + ".EXPAND";

	/** Cancel request action */
	private static final String ACTION_CANCEL = ACTION + ".CANCEL";
	
	/**
	 * Create a load intent for a specific playlist file name that loads the file regardless of its age
	 *
	 * @param context				a Context
	 * @param filename				name of file from which the playlist should be loaded
	 *
	 * @return 						an Intent
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		// The explicit component makes the intent go to this service, whatever the action string.
		final Intent intent=new Intent(ACTION_LOAD, null, context, Audioplayer_1578124277_681fff504b_986184e260_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist. Without this extra,
		// onHandleIntent would fall back to the one-day default.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/** Used to broadcast PlaylistManager Intent's */
	private LocalBroadcastManager broadcaster;

	/** The current playlist */
	private static Playlist currentPlaylist;

	/**
	 * Save playlist's changes to its data file
	 *
	 * @param playlist				the playlist object to be saved
	 * @param filename				the file to which pl should be saved
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING
		// plus an error broadcast.
		if (playlist!=null&&filename!=null&&!"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The loader is published in the volatile field so a cancel arriving through
			// onStartCommand can reach it during the write.
			loader=new Playlist.PlaylistLoader(playlist);
			if (loader==null)
				return;
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Returning here means the error status below is set only when input is rejected
				// or save() throws IOException.
				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Read the most recent PlaylistStatus
	 *
	 * @param context				a context object
	 *
	 * @return 						the most recent PlaylistStatus
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		// Stays UNKNOWN when no status has been stored yet.
		PlaylistStatus readStatus=PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences=context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (sharedPreferences!=null)
			if (sharedPreferences.contains(STATUS))
				readStatus=PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		return readStatus;
	}

	/**
	 * Accessor for the prefix of the action and broadcast names
	 *
	 * @return 						the prefix
	 */
	public static String getPrefix() {
		return PREFIX;
	}

	/** Prefix of the broadcast actions */
	private static final String BROADCAST = PREFIX + "broadcast";

	/**
	 * Set the current playlist
	 *
	 * @param playlist				the playlist to be managed
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist=playlist;
	}

	/** Prefix of the extras on Intent's to or from a PlaylistManager */
	private static final String EXTRA = "com.exampledev.Dj2020.PlaylistManager.extra.";

	private static final String EXTRA_FILENAME = EXTRA + "FILENAME";

	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA + "MAX_AGE_MILLISECS";

	private static final String EXTRA_STATUS = EXTRA + "STATUS";

	private static final String EXTRA_PLAYLIST_ID = EXTRA + "PLAYLIST_ID";

	private static final String EXTRA_FILES_RES_ID = EXTRA + "FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = EXTRA + "TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA + "DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA + "TRACK_TYPES_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA + "SAVE_AFTER_EXPANDING";

	/**
	 * Playlist saved Intent action
	 */
	private static final String PLAYLIST_SAVED = BROADCAST + ".PLAYLIST_SAVED";

	/**
	 * Expanded playlist Intent action
	 */
	private static final String PLAYLIST_EXPANDED = BROADCAST + ".PLAYLIST_EXPANDED";

	/**
	 * Playlist not loaded Intent action
	 */
	private static final String PLAYLIST_NOT_LOADED = BROADCAST + ".PLAYLIST_NOT_LOADED";

	/**
	 * Playlist loaded intent action
	 */
	private static final String PLAYLIST_LOADED = BROADCAST + ".PLAYLIST_LOADED";

	/**
	 * Error Intent action
	 */
	private static final String ERROR = BROADCAST + ".ERROR";

	/**
	 * Send a broadcast letting any registered receivers know that a playlist has been loaded
	 *
	 * @param filename				the file from which the playlist was loaded
	 * @param playlist				the loaded playlist
	 */
	private void broadcastLoaded(final String filename, final Playlist playlist) {
		final Intent intent=new Intent();
		intent.setAction(PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The static current playlist is replaced before sending, so receivers calling
		// getCurrentPlaylist() see the loaded one. The playlist must be non-null because its id is
		// read.
		currentPlaylist=playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Send a broadcast letting any registered receivers know that a playlist has been saved
	 *
	 * @param filename				the filename to which the playlist was saved
	 */
	private void broadcastSaved(final String filename) {
		final Intent intent=new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Send a broadcast letting any registered receivers know that a playlist has been expanded
	 *
	 * @param playlist				the expanded playlist
	 */
	private void broadcastExpanded(final Playlist playlist) {
		final Intent intent=new Intent();
		intent.setAction(PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// As in broadcastLoaded, the expanded playlist becomes current before receivers are told.
		currentPlaylist=playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Send a broadcast that a playlist was not loaded
	 */
	private void broadcastNotLoaded(final String filename) {
		final Intent intent=new Intent();
		intent.setAction(PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This carries whatever loadPlaylist last set, such as STALE, NOT_FOUND or ERROR_LOADING.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Broadcast that there was an error
	 *
	 * @param filename				the filename of the failed request, or null
	 * @param playlistId			the id of the playlist of the failed request, or null
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent=new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename!=null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId!=null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}

	/** PlaylistManager current status */
	private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;

	/** Flag for interrupting a playlist load or expansion in progress */
	private volatile boolean cancelled;

	/*
	 * Accessor methods
	 */

	/**
	 * Accessor for currentPlaylist
	 *
	 * @return 						the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Inquire whether playlist is expanding
	 *
	 * @param context				a context object
	 *
	 * @return 						true if yes
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context)==PlaylistStatus.EXPANDING;
	}

	/**
	 * Inquire whether loading or expanding playlist
	 *
	 * @param context				a context object
	 *
	 * @return 						true if yes
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus readStatus=readStatus(context);
		return (readStatus==PlaylistStatus.LOADING||readStatus==PlaylistStatus.EXPANDING);
	}

	/**
	 * Inquire whether saving or expanding playlist
	 *
	 * @param context				a ContextWrapper object
	 *
	 * @return 						true if yes
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus readStatus=readStatus(context);
		return (readStatus==PlaylistStatus.SAVING||readStatus==PlaylistStatus.EXPANDING);
	}

	/**
	 * Construct a PlaylistManager object
	 */
	public Audioplayer_1578124277_681fff504b_986184e260_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1578124277_681fff504b_986184e260_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here, before any request is handled, so every broadcast method can rely on it.
		broadcaster=LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent!=null) {
			final String action=intent.getAction();
			// Cancel is handled here on the main thread, not in onHandleIntent. Queued requests
			// run one at a time, so a queued cancel would only be seen after the running load or
			// expansion ended.
			if (ACTION_CANCEL.equals(action)) {
				cancelled=true;
				if (loader!=null)
					loader.state=Playlist.PlaylistLoader.FileState.CANCELLED;
				if (expander!=null)
					expander.cancel();
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued. onHandleIntent matches no branch for it
		// and ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Set the current status of this request
	 *
	 * @param status		the new status value for this request
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status=status;
		// The status is kept in memory for broadcasts and in shared preferences so the static
		// readStatus() can query it from other components.
		putStatus(STATUS, status);
	}

	/**
	 * Store a status under the given key in the shared preferences
	 */
	private void putStatus(final String key, final PlaylistStatus value) {
		final SharedPreferences sharedPreferences=this.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (sharedPreferences!=null) {
			final SharedPreferences.Editor editor=sharedPreferences.edit();
			if (editor!=null) {
				editor.putString(key, value.name());
				// commit() writes synchronously, so readStatus() sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Handle load, expand and save requests off the main thread
	 *
	 * @param intent				an Intent that specifies the request
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent!=null) {
			final String action=intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename=intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, the default is 24*3600000 = 86,400,000 ms, i.e. one day.
				final long maxAgeMillisecs=intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*3600000);
				if (filename==null||"".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist=loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked after loading finishes and takes precedence over a
					// loaded playlist.
					if (cancelled||(loader!=null&&loader.isCancelled())||(expander!=null&&expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist!=null) {
						broadcastLoaded(filename, playlist);
					} else
						broadcastNotLoaded(filename);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist=null;
				final Playlist oldPlaylist=getCurrentPlaylist();
				String playlistId=null;
				Resources resources=null;
				int filesResId=0;
				int titlesResId=0;
				int descriptionsResId=0;
				int trackTypesResId=0;
				String filename=null;
				boolean save=false;
				// Expansion needs a current playlist to take its id, title and metadata from.
				// Without one it ends in ERROR_EXPANDING with no ids.
				if (oldPlaylist!=null) {
					playlistId=oldPlaylist.id;
					resources=this.getResources();
					filesResId=intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId=intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId=intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId=intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename=intent.getStringExtra(EXTRA_FILENAME);
					// Saves only when the flag is set and the filename is not empty. The flag
					// defaults to false.
					save=(!("".equals(filename)))&&intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					} else if (oldPlaylist!=null&&resources!=null) {
						// The new expander is stored in the volatile field so a cancel request can
						// reach it while expand() runs.
						expander=new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
						if (expander!=null) {
							// Each id must name a string-array resource. A missing extra leaves 0,
							// for which getStringArray throws Resources.NotFoundException.
							final String[] files=resources.getStringArray(filesResId);
							final String[] titles=resources.getStringArray(titlesResId);
							final String[] descriptions=resources.getStringArray(descriptionsResId);
							final String[] trackTypes=resources.getStringArray(trackTypesResId);
							expander.author=oldPlaylist.author;
							expander.description=oldPlaylist.description;
							expander.imageUrl=oldPlaylist.imageUrl;
							playlist=expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
					// A cancel during expand() overrides whatever expand() returned.
					if (expander!=null&&expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
					} else {
						if (playlist!=null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService is notified with the expanded playlist before the
							// broadcast makes it current.
							AudioService.onPlaylistExpanded(playlist);
							broadcastExpanded(playlist);
							// The save runs after the EXPANDED broadcast. savePlaylist then moves
							// the status on to SAVING and SAVED or ERROR_SAVING.
							if (save)
								savePlaylist(playlist, filename);
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist was last loaded, expanded or set through
				// setCurrentPlaylist.
				final Playlist playlist=getCurrentPlaylist();
				final String filename=intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
		}
	}

	/**
	 * Load the specified playlist
	 *
	 * @param filename				name of file from which the playlist should be loaded
	 * @param maxAgeMillisecs		if positive and the file is older than this, it will not be loaded
	 * @return 						if successful, a Playlist object; otherwise null
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist playlist=null;
		loader=new Playlist.PlaylistLoader();
		if (loader!=null)
			try {
				// The time is taken before reading, so the age is measured from the start of the
				// request.
				final long timestamp=System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled()&&!loader.hasFailed()) {
					final long age=timestamp-loader.timestamp;
					// A negative age means the file timestamp is in the future, and it is treated as
					// stale. Example: with a max of 86,400,000 and a file modified 25 hours
					// earlier, the age is 90,000,000, so STALE is set and null is returned.
					if (maxAgeMillisecs>0&&(age<0||age>maxAgeMillisecs))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist=loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told only about fresh loads.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (final FileNotFoundException e) {
				// This must stay before the IOException catch, because FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
			    setStatus(PlaylistStatus.ERROR_LOADING);
			}
		return playlist;
	}

	/**
	 * A read or write is cancelled unless the status is SAVING, so a save in progress is left to
	 * finish.
	 */
	@Override
	public void onDestroy() {
		// stop loading if the service is destroyed
		if ((status!=PlaylistStatus.SAVING)&&loader!=null&&(loader.isReading()||loader.isWriting()))
			loader.state=Playlist.PlaylistLoader.FileState.CANCELLED;
		// if expanding a playlist, give up if the service is destroyed
		if (expander!=null)
			if (expander.isRunning()||expander.isPending())
				expander.cancel();
		super.onDestroy();
	}
}
