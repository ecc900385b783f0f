/*
 * An IntentService handles load, expand, save and cancel requests for a playlist, working through
 * queued intents one at a time on its worker thread. The playlist being worked on is held in a
 * static field shared with static accessors. Progress is kept as a PlaylistStatus in both a field
 * and shared preferences, so other components can check it through readStatus, isLoading,
 * isExpanding and isSaving without binding. Results go out as local broadcasts whose action is
 * BROADCAST_PREFIX plus a name. Cancel intents are caught in onStartCommand on the main thread,
 * which sets flags and cancels the loader or expander while a queued request may still be running.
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

public class Audioplayer_1581928302_c6842ff971_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives each service instance; load and expand replace it, and expand and
	 * save read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
	 * the main thread to cancel.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set only by a cancel intent in onStartCommand and checked by the load and expand branches of
	 * onHandleIntent.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last status persisted by setStatus; broadcastError and the not-loaded broadcast
	 * send its name as the status extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, because that check runs only
	 * when the age is above zero; without this extra onHandleIntent uses one day.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581928302_c6842ff971_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null unless the file loads without failure or cancellation and is young enough. It
	 * sets ERROR_LOADING, STALE, NOT_FOUND or FRESH along the way and hands a successful result to
	 * AudioService.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxLoadedPlaylistAge) {
        Playlist loadedPlaylist = null;

        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null) {
        	return loadedPlaylist;
        }

        try {
            // Taken before loading, so the age is measured from when the request started.
            long now = System.currentTimeMillis();
            playlistLoader.load(this, playlistFilename);
            if (playlistLoader.hasFailed())
            	setStatus(PlaylistStatus.ERROR_LOADING);

            // On cancellation the status stays LOADING here; onHandleIntent then sees the loader's
            // cancelled state and records CANCELLED_LOADING.
            if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
				return loadedPlaylist;
			}

            // For example, with maxLoadedPlaylistAge 86,400,000 (one day) and a saved timestamp
            // two days old, diff is 172,800,000, so the playlist is STALE. A timestamp in the
            // future gives a negative diff and is also treated as STALE.
            long diff = now - playlistLoader.timestamp;

            if (maxLoadedPlaylistAge > 0L
            		&& (diff < 0 || diff > maxLoadedPlaylistAge)) {
        		// The saved playlist is older than the allowed age.
        		setStatus(PlaylistStatus.STALE);
        		return loadedPlaylist;
            }

        	// The playlist is read only after the age check passes, so a stale file is never
        	// parsed.
        	loadedPlaylist = playlistLoader.readPlaylist(this);
        	setStatus(PlaylistStatus.FRESH);
        	AudioService.onPlaylistLoaded(loadedPlaylist);
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return loadedPlaylist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. The stored string is always written with
	 * name() by saveStatus, so valueOf matches it.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(BASE_NAME, 0);

		if (settings != null) {
			if (settings.contains(PREF_NAME_STATUS)) {
				status = PlaylistStatus.valueOf(settings.getString(PREF_NAME_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast.
	 * Otherwise the status moves through SAVING to SAVED, followed by a saved broadcast, or to
	 * ERROR_SAVING if an IOException is thrown.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {
		if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// Replaces the shared loader field, so onDestroy and a cancel intent act on this writer.
		playlistLoader = new Playlist.PlaylistLoader(playlist);

		if (playlistLoader != null)
		{
			try {
				playlistLoader.save(this, playlistFilename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(playlistFilename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(playlistFilename, null);
			}
		}
	}

	/**
	 * Updates the field and the preferences together, so the in-process value and the value the
	 * static readers see stay the same.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_NAME_STATUS, status);
	}

	private void broadcastPlaylistSaved(String playlistFilename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PREFIX + BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(Audioplayer_1581928302_c6842ff971_PlaylistManager.EXTRA_FILENAME, playlistFilename);
		// Broadcasts the Intent to receivers in this app.
		broadcastManager.sendBroadcast(i);
	}
	private void saveStatus(String prefName, PlaylistStatus value) {
		SharedPreferences pref = getSharedPreferences(BASE_NAME, 0);

		if (pref != null) {
			SharedPreferences.Editor e = pref.edit();

			if (e != null) {
				e.putString(prefName, value.name());
				// commit() writes synchronously on the calling thread, so the new status is
				// readable as soon as setStatus returns.
				e.commit();
			}
		}
	}

	/**
	 * The status extra is the current field value, so set the status before calling this.
	 */
	private void broadcastError(String playlistFilename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PREFIX + BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The filename and playlist-id extras below are added only when non-null, so receivers
		// must allow either to be absent.
		i.putExtra(Audioplayer_1581928302_c6842ff971_PlaylistManager.EXTRA_STATUS, status.name());

		if (playlistFilename != null)
		{
			i.putExtra(EXTRA_FILENAME, playlistFilename);
		}

		if (playlistId != null)
		{
			i.putExtra(Audioplayer_1581928302_c6842ff971_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}

		// Broadcasts the Intent to receivers in this app.
		broadcastManager.sendBroadcast(i);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading too, so during an expand isLoading and isSaving both return
	 * true.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);

		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts as saving here.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	public Audioplayer_1581928302_c6842ff971_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Audioplayer_1581928302_c6842ff971_PlaylistManager");
	}

	@Override
	public void onCreate() {
		// Runs before any intent is handled, so every broadcast in onHandleIntent has a manager.
		super.onCreate();
		// Gets a handle to the broadcast manager.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While SAVING the loader is not cancelled, so a write already in progress is left to
		// finish; otherwise a reading or writing loader is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null && (playlistLoader.isReading() || playlistLoader.isWriting())) {
				playlistLoader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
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
		// One day, used when a load intent carries no max-age extra.
		long maxLoadedPlaylistAge = DateUtils.DAY_IN_MILLIS;

		if (intent == null) { return; }

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
			maxLoadedPlaylistAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, maxLoadedPlaylistAge);
			String loadedFilename = "";
			Playlist newPlaylist = null;

			// A missing or empty filename ends the request with ERROR_LOADING and an error
			// broadcast that carries no filename extra.
			if (playlistFilename != null && !"".equals(playlistFilename))
			{
				newPlaylist = loadPlaylist(playlistFilename, maxLoadedPlaylistAge);
				loadedFilename = playlistFilename;
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(playlistFilename, null);
				return;
			}

			// A cancel that arrived while the file was loading is caught here, either through the
			// flag or through the loader's or expander's own state.
			if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(loadedFilename, null);
				return;
			}

			if (newPlaylist != null)
			{
				Intent i = new Intent();
				i.setAction(BROADCAST_PREFIX + BROADCAST_PLAYLIST_LOADED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// The playlist is set before the broadcast, so a receiver calling
				// getCurrentPlaylist sees the new one.
				currentPlaylist = newPlaylist;
				i.putExtra(EXTRA_FILENAME, loadedFilename);
				i.putExtra(Audioplayer_1581928302_c6842ff971_PlaylistManager.EXTRA_PLAYLIST_ID, newPlaylist.id);

				// Broadcasts the Intent to receivers in this app.
				broadcastManager.sendBroadcast(i);
			}
			else
			{
				// The status sent here is STALE, NOT_FOUND or ERROR_LOADING.
				Intent i = new Intent();
				i.setAction(BROADCAST_PREFIX + BROADCAST_PLAYLIST_NOT_LOADED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra(Audioplayer_1581928302_c6842ff971_PlaylistManager.EXTRA_STATUS, status.name());
				i.putExtra(EXTRA_FILENAME, loadedFilename);

				// Broadcasts the Intent to receivers in this app.
				broadcastManager.sendBroadcast(i);
				return;
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = currentPlaylist;
			String playlistId = "";
			Playlist newPlaylist = null;
			boolean saveToFile = false;
			String playlistFilename = "";

			if (playlist != null) {
				playlistId = playlist.id;
				// Each of the four resource ids defaults to 0 when its extra is missing.
				// Resources.getStringArray throws NotFoundException for an id that does not exist,
				// so a caller must supply all four.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// getStringExtra may return null, and !"".equals(null) is true, so a missing
				// filename still reads the save flag; savePlaylist then rejects the null name with
				// ERROR_SAVING.
				if (!"".equals(playlistFilename)) {
					saveToFile = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else {
					Resources res = playlist != null ? getResources() : null;

					if (res != null) {

						// The expanded playlist keeps the current playlist's id and title, and the
						// description, image URL and category are copied over below.
						playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (playlistExpander == null) {
							newPlaylist = null;
						} else {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							playlistExpander.description = playlist.description;
							playlistExpander.imageUrl = playlist.imageUrl;
							playlistExpander.category = playlist.category;
							newPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// A cancel delivered while expand() was running is detected here after it returns.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			if (newPlaylist != null)
			{
				// EXPANDED is set before the optional save, which then moves the status on to
				// SAVING and SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the expanded playlist; currentPlaylist is switched to it
				// just below.
				AudioService.onPlaylistExpanded(newPlaylist);
				Intent i = new Intent();
				i.setAction(BROADCAST_PREFIX + BROADCAST_PLAYLIST_EXPANDED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				currentPlaylist = newPlaylist;
				i.putExtra(Audioplayer_1581928302_c6842ff971_PlaylistManager.EXTRA_PLAYLIST_ID, newPlaylist.id);

				// Broadcasts the Intent to receivers in this app.
				broadcastManager.sendBroadcast(i);
				if (saveToFile) {
					savePlaylist(newPlaylist, playlistFilename);
				}
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
		} else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again, or ERROR_SAVING when there is no current playlist or
			// filename.
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = currentPlaylist;
			String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, playlistFilename);
		} else if (ACTION_CANCEL.equals(action)) {
			// The cancel work was already done in onStartCommand when this intent arrived, so
			// there is nothing left to do on the worker thread.
			return;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel acts at once even while
		// the worker is busy with an earlier request.
		final String action = intent != null ? intent.getAction() : null;

		if (intent != null) {
			if (ACTION_CANCEL.equals(action)) {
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
		// The cancel intent is still queued here and reaches onHandleIntent, which ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Broadcast actions are built from this as well, for example ACTION_PREFIX +
	 * "broadcast.PLAYLIST_LOADED"; the extras use the separate EXTRA_PREFIX.
	 */
	private static final String ACTION_PREFIX = "com.sampleapps.Dj2020.Audioplayer_1581928302_c6842ff971.PlaylistManager.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Name of the shared-preferences file that holds the status.
	 */
	private static final String BASE_NAME = "com.sampleapps.Dj2020.Audioplayer_1581928302_c6842ff971.PlaylistManager";

	private static final String EXTRA_PREFIX = "com.sampleapps.Dj2020.PlaylistManager.";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	private static final String BROADCAST_PLAYLIST_LOADED = "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "ERROR";

	/**
	 * Key under which the status enum name is stored.
	 */
	private static final String PREF_NAME_STATUS = "STATUS";
}
