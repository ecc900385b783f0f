/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a playlist file
 * with an optional age limit, expanding the current playlist from string-array resources, and
 * saving a playlist to a file. setStatus records each step both in a volatile field and in shared
 * preferences, so the static isLoading, isExpanding and isSaving checks work from any
 * ContextWrapper without a service instance. Results go out as local broadcasts. Loaded and
 * expanded playlists also go to AudioService and into the static currentPlaylist, which later
 * expand and save jobs start from. Cancel requests are handled in onStartCommand, before they are
 * queued.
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

public class Audioplayer_1578125455_7fa9f7e04a_d3b8f0ed6b_PlaylistManager extends IntentService {

    /**
     * Names the shared preferences file that holds the status, and begins every action and
     * broadcast name; extras use EXTRA_PREFIX instead, which does not include this full name.
     */
    static final String NAME = "com.Ixtevia.Dj2020.Audioplayer_1578125455_7fa9f7e04a_d3b8f0ed6b.PlaylistManager";
    private static final String ACTION_PREFIX = NAME + ".action.";
    private static final String BROADCAST_PREFIX = NAME + ".broadcast.";
    private static final String EXTRA_PREFIX = "com.Ixtevia.Dj2020.PlaylistManager.extra.";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    /**
     * Static, so it outlives any one service instance; it is replaced after a successful load or
     * expand, and read as the base for expand and save jobs.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * readStatus sees the persisted copy, not this field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile so that a cancel from onStartCommand on the main thread reaches the object the
     * worker thread is using; each new job replaces the loader or expander.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set to true only by a cancel request in onStartCommand; onHandleIntent checks it after a
     * load and before an expansion.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate; every broadcast method sends through it, so none of them may run
     * before onCreate.
     */
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1578125455_7fa9f7e04a_d3b8f0ed6b_PlaylistManager() {
        super(Audioplayer_1578125455_7fa9f7e04a_d3b8f0ed6b_PlaylistManager.class.getSimpleName());
    }

    /**
     * Helper method to create an Intent to load the specified playlist file without an
     * age limit.
     * 
     * @param context
     *            {@link Context} used to address this service.
     * @param filename
     *            {@link String}
     * @return {@link Intent}
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 disables the age check in loadPlaylist, while an intent without this
        // extra gets a 24-hour limit in onHandleIntent instead.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1578125455_7fa9f7e04a_d3b8f0ed6b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Attempt to load a playlist file synchronously at the specified file location.
     * 
     * Note: the {@link AudioService} is notified when a fresh {@link Playlist} was loaded.
     * 
     * @param filename
     *            {@link String}
     * @param maxAgeMs
     *            long, no age limit if not positive
     * @return {@link Playlist}
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs) {
        Playlist newPlaylist = null;
        // Stored in the field before loading so that onStartCommand or onDestroy can mark this
        // loader cancelled while load is running.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The age is measured from before loading. Example: loaded at 10,000 ms and last
                // modified at 4,000 ms gives an age of 6,000, which is accepted only if maxAgeMs
                // >= 6,000. A negative age counts as stale unless maxAgeMs <= 0.
                long millisecsBeforeOpening = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled load sets no status here and returns null.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long millisecs = millisecsBeforeOpening - loader.timestamp;
                    if (maxAgeMs <= 0 || (millisecs >= 0 && millisecs <= maxAgeMs)) {
                        // The file is parsed into a Playlist only after the age check passes; a
                        // stale file leaves newPlaylist null, and onHandleIntent then reports it
                        // as not loaded with status STALE.
                        newPlaylist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // We loaded a presumably newer file so the AudioService needs
                        // to know a fresh update is available
                        AudioService.onPlaylistLoaded(newPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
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
        return newPlaylist;
    }

    /**
     * Reads the last saved {@link PlaylistStatus} from the preferences.
     * 
     * @param context
     *            {@link ContextWrapper}
     * @return {@link PlaylistStatus}
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // With no saved status the result is UNKNOWN, the same value a new service instance starts
        // with.
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN
                    .name()));
        }
        return status;
    }

    /**
     * Returns NAME plus a dot, which is shorter than the prefix the ACTION_ constants use, since
     * those add "action." after it.
     */
    public static String getActionPrefix() {
        return NAME + ".";
    }
    
    /**
     * Lets other code set the playlist that the next expand or save job starts from.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist newPlaylist, String filename) {
        boolean successfulSave = false;
        // A null playlist or a null or empty filename skips the write and falls through to
        // ERROR_SAVING; for example, ACTION_SAVE handled while currentPlaylist is null ends that
        // way.
        if (newPlaylist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader is replaced while status is SAVING, which is the state in which onDestroy
            // leaves a running write alone.
            loader = new Playlist.PlaylistLoader(newPlaylist);
            try {
                if (loader != null) {
                    loader.save(this, filename);
                    successfulSave = true;
                }
            } catch (IOException e) {
                // An IOException leaves successfulSave false, so it is reported the same way as
                // bad input.
                e.printStackTrace();
            }
        }
        if (successfulSave) {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes both to the volatile field, used by this instance, and to
     * preferences, used by the static queries.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    /**
     * Tell other receivers that the playlist was saved.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = this.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the stored status is
                // already current when setStatus returns.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read at send time, so each caller sets its error status just before
        // calling this.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING is reported as loading here, and as saving by isSaving.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalBroadcastManager delivers these broadcasts only within this app's process.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is reading or writing is flagged cancelled, except while status is SAVING,
        // so a save in progress is not cut off when the service stops.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isReading() || loader.isWriting()) {
                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
        }
        // A pending or running expansion is cancelled the same way.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before any work, so isLoading reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the age limit is 24 hours: 1000 * 60 * 60 * 24 = 86,400,000
                // ms.
                long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60 * 60 * 24); // 24 hours
                if (filename != null && !"".equals(filename)) {
                    Playlist newPlaylist = loadPlaylist(filename, maxAgeMs);
                    // Cancellation is checked before the result, so a cancelled load is reported
                    // as CANCELLED_LOADING through broadcastError rather than as
                    // PLAYLIST_NOT_LOADED.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (newPlaylist != null) {
                        // Let interested parties know there's a new playlist
                        // Tell other receivers that a new playlist is available.
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is updated before the broadcast goes out, so a receiver
                        // calling getCurrentPlaylist sees the new playlist.
                        currentPlaylist = newPlaylist;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                newPlaylist.id);
                        broadcaster.sendBroadcast(loadedIntent);
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status gives the reason, e.g. NOT_FOUND, STALE or ERROR_LOADING.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    // A null or empty filename skips loading entirely and is reported as
                    // ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the static currentPlaylist; if none is set, the job ends
                // in ERROR_EXPANDING with neither a filename nor a playlist id in the broadcast.
                Playlist basePlaylist = currentPlaylist;
                Playlist newPlaylist = null;
                String playlistId = null;
                if (basePlaylist != null) {
                    playlistId = basePlaylist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving is turned off for an empty filename whatever the extra says: a
                    // filename of "" gives false, while a null filename still takes the extra's
                    // value.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Get the resources needed to expand the URI list
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else if (basePlaylist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander takes the base playlist's id and title; description and
                            // author are copied onto it before expand runs, so the built playlist
                            // carries them over.
                            expander = new Playlist.PlaylistExpander(basePlaylist.id,
                                    basePlaylist.title);
                            if (expander != null) {
                                String[] uris = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources
                                        .getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = basePlaylist.description;
                                expander.author = basePlaylist.author;
                                newPlaylist = expander.expand(uris, titles, descriptions,
                                        trackTypes).build();
                            }
                        }
                    }
                    // A cancel during expansion is checked before the result, so it decides the
                    // outcome even if a playlist was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist before currentPlaylist changes
                        // and before the broadcast is sent.
                        AudioService.onPlaylistExpanded(newPlaylist);
                        // Let interested parties know there's a new playlist
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlaylist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                newPlaylist.id);
                        broadcaster.sendBroadcast(expandedIntent);
                        // savePlaylist sets SAVING and then SAVED or ERROR_SAVING, so after an
                        // expand with a save the stored status reflects the save, not EXPANDED.
                        if (saveAfterExpanding) {
                            // Save the expanded playlist under the requested filename
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again; the save uses whatever playlist is current when
                // this intent is handled.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        } // if (intent != null)
    }

    /**
     * Handles a cancel request at once, before the intent is queued for the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each start request arrives, while onHandleIntent may still be
        // busy with an earlier intent, so a cancel takes effect in the middle of a job.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf without a start id stops the service even with intents still queued, and
            // leads to onDestroy.
            stopSelf();
        }
        // The cancel intent still goes to super, which queues it for onHandleIntent, where
        // ACTION_CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
