/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread. It keeps one
 * static current playlist and a status that lives both in a volatile field and in private
 * SharedPreferences, so other components can poll it through readStatus and the is* helpers.
 * onHandleIntent dispatches on the action: load reads a file through a PlaylistLoader and checks
 * its age, expand builds a new playlist from four string-array resources on top of the current
 * one, and save writes the current playlist. Results go out as local broadcasts. Cancellation
 * comes through onStartCommand on the main thread, so the worker rechecks the cancel flags after
 * each long step.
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

public class Audioplayer_1578124432_7842ec23ed_c74dd32691_PlaylistManager extends IntentService {
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread;
	 * broadcastError and the not-loaded broadcast send its name, so it must be set before they
	 * run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Shared by every instance of the service: a successful load or expand replaces it, and expand
	 * and save read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Only ever set to true, by onStartCommand on ACTION_CANCEL; the worker reads it to abandon
	 * the current load or expand.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;

	public Audioplayer_1578124432_7842ec23ed_c74dd32691_PlaylistManager() {
		super("Audioplayer_1578124432_7842ec23ed_c74dd32691_PlaylistManager");
	}

	/**
	 * Sets the max age to 0, which loadPlaylist treats as no age limit. When the extra is missing
	 * altogether, onHandleIntent applies a one-day default instead.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1578124432_7842ec23ed_c74dd32691_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the playlist only when the loader is neither cancelled nor failed and the file's age
	 * is within the limit; every other case returns null. Example: with a limit of 86,400,000 and
	 * a timestamp 1,000 ms before curTime, the age is 1,000 and the playlist is read. A timestamp
	 * in the future gives a negative age and counts as stale. A cancelled load sets no status
	 * here; onHandleIntent reports it.
	 */
	private Playlist loadPlaylist(final String playlistFileName, final long loadMaxAgeMillis) {
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Taken before load, so the age is measured against the moment loading began.
				final long curTime = System.currentTimeMillis();
				playlistLoader.load(this, playlistFileName);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					final long playlistAgeMillis = curTime - playlistLoader.timestamp;
					// A limit of zero or less skips the age check entirely.
					if ((loadMaxAgeMillis<=0) || ((0<=playlistAgeMillis) && (playlistAgeMillis<=loadMaxAgeMillis))) {
						Playlist playlist = playlistLoader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before the return; onHandleIntent then stores the
						// playlist and broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
						return playlist;
					}
					else {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
				} else if (playlistLoader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	/**
	 * Gives UNKNOWN when the preferences or the key are absent. The stored string goes to valueOf,
	 * so it must be a PlaylistStatus name as written by saveStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper
				.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(KEY_STATUS)) {
			result = PlaylistStatus.valueOf(sharedPrefs.getString(KEY_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * Also used as the prefix of every action and broadcast string below.
	 */
	private static final String sharedPrefsName = "com.Ixtevia.Dj2020.Audioplayer_1578124432_7842ec23ed_c74dd32691.PlaylistManager";

	public static String getActionPrefix(){
		return sharedPrefsName + ".";
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1578124432_7842ec23ed_c74dd32691_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * A null playlist, or a null or empty file name, skips straight to ERROR_SAVING and an error
	 * broadcast. An IOException falls through to that same path. Success returns early after SAVED
	 * and the saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String playlistFileName) {
		if (playlist != null && playlistFileName != null && !"".equals(playlistFileName)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, playlistFileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(playlistFileName);
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFileName, null);
	}

	private static final String KEY_STATUS = "STATUS";

	/**
	 * The field is written first and then persisted. commit is synchronous, so readStatus in other
	 * components sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(sharedPrefsName,
				Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	public static final String ACTION_CANCEL = sharedPrefsName
			+ ".action.CANCEL";
	public static final String ACTION_LOAD = sharedPrefsName + ".action.LOAD";
	public static final String ACTION_EXPAND = sharedPrefsName
			+ ".action.EXPAND";
	public static final String ACTION_SAVE = sharedPrefsName + ".action.SAVE";

	// Extra used in ACTION_LOAD.
	public static final String EXTRA_FILENAME = "com.Ixtevia.Dj2020.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.Ixtevia.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// Extras used in ACTION_EXPAND.
	public static final String EXTRA_FILES_RES_ID = "com.Ixtevia.Dj2020.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.Ixtevia.Dj2020.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Ixtevia.Dj2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.Ixtevia.Dj2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Ixtevia.Dj2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_STATUS = "com.Ixtevia.Dj2020.PlaylistManager.extra.STATUS";

	private static final String ACTION_BROADCAST_PREFIX = sharedPrefsName
			+ ".broadcast.";

	public static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX
			+ "ERROR";

	public static final String EXTRA_PLAYLIST_ID = "com.Ixtevia.Dj2020.PlaylistManager.extra.PLAYLIST_ID";

	public static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";

	public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";

	public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";

	public static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";

	/**
	 * Takes the status from the field, so each error path calls setStatus just before this.
	 */
	private void broadcastError(String playlistFileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (playlistFileName != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastSaved(String playlistFileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Counts EXPANDING as loading too.
	 */
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Counts EXPANDING as saving as well, since an expand may end in a save.
	 */
	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this manager; onCreate runs before any intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Leaves the loader alone while SAVING, so a save in progress is not cut off; otherwise a
		// loader that is reading or writing is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null) {
				if (playlistLoader.isReading() || playlistLoader.isWriting()) {
					playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the file name is checked, so pollers see the attempt
				// even when it fails at once.
				setStatus(PlaylistStatus.LOADING);
				final String playlistFileName = intent
						.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent the default is 24*60*60*1000 = 86,400,000 ms, one day.
				final long loadMaxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (playlistFileName == null || "".equals(playlistFileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null);
					return;
				}
				Playlist playlist = loadPlaylist(playlistFileName, loadMaxAgeMillis);
				// Checked even after a successful load, so a result is discarded if any of the
				// three cancel signals is set.
				if (cancelled
						|| (playlistLoader != null && playlistLoader.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(playlistFileName, null);
					return;
				}
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is replaced only on this success path.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME,
							playlistFileName);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
							playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
					return;
				}
				// The status carried here tells receivers why nothing was loaded: STALE, NOT_FOUND
				// or ERROR_LOADING.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
				broadcastManager.sendBroadcast(broadcastIntent);
				return;
			}
			if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Reads the static once, so the checks below use the same playlist even if another
				// instance replaces it.
				final Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = playlist.id;
				// An absent extra yields 0, which getStringArray cannot resolve.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Only an empty string blocks the save here. A null name still passes, and
				// savePlaylist then rejects it with ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist expandedPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					final Resources resources = getResources();
					if (resources != null) {
						// The expander is seeded with the id and title; imageUrl and category are
						// copied onto it before expand runs.
						playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (playlistExpander != null) {
							final String[] filenames = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							playlistExpander.imageUrl = playlist.imageUrl;
							playlistExpander.category = playlist.category;
							expandedPlaylist = playlistExpander.expand(filenames, titles, descriptions, trackTypes).build();
						}
					}
				}
				// onStartCommand can cancel the expander from the main thread while expand
				// runs, so this is checked after build.
				if ((playlistExpander != null) && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				// On success the status becomes EXPANDED, AudioService is told, the static
				// playlist is replaced and the broadcast is sent, all before the optional save
				// changes the status again.
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expandedPlaylist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
							expandedPlaylist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, playlistFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
				return;
			}
			if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current; if none was loaded or expanded, savePlaylist
				// ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				return;
			}
			// Nothing to do here: onStartCommand already acted on the cancel before this queued
			// copy reached the worker.
			if (ACTION_CANCEL.equals(action)) {
				return;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Runs on the main thread before the intent is queued, so it can cancel work the
				// worker is busy with. The loader is marked cancelled and the expander cancelled,
				// then stopSelf leads to onDestroy. super.onStartCommand still queues the cancel
				// intent.
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
