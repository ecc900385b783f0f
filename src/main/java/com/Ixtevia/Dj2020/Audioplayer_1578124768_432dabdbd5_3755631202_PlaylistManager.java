/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. A load reads a file through a PlaylistLoader and,
 * if it is fresh enough, stores it in the static currentPlaylist. An expand builds a new playlist
 * from that current one plus four string-array resources and can then save it. A save writes
 * currentPlaylist to a file, so EXPAND and SAVE need an earlier load or setCurrentPlaylist call.
 * Every status change goes through setStatus into a volatile field and private SharedPreferences,
 * so the static queries can read progress from other components and error broadcasts can carry it.
 * A CANCEL intent is caught in onStartCommand on the main thread, where it flags or stops the
 * loader and expander the worker is using.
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

public class Audioplayer_1578124768_432dabdbd5_3755631202_PlaylistManager extends IntentService {
    /**
     * Every action, broadcast, extra and preference-file name below is built on this prefix, so
     * changing it renames them all at once, including the file that holds the persisted status.
     */
    public static final String PACKAGE_NAME = "com.samplestudio.Dj2020";

    /**
     * Actions handled by onHandleIntent; CANCEL is also intercepted earlier in onStartCommand.
     */
    final static String ACTION_LOAD = PACKAGE_NAME + ".Audioplayer_1578124768_432dabdbd5_3755631202.PlaylistManager.action.LOAD";
    final static String ACTION_EXPAND = PACKAGE_NAME + ".Audioplayer_1578124768_432dabdbd5_3755631202.PlaylistManager.action.EXPAND";
    final static String ACTION_SAVE = PACKAGE_NAME + ".Audioplayer_1578124768_432dabdbd5_3755631202.PlaylistManager.action.SAVE";
    final static String ACTION_CANCEL = PACKAGE_NAME + ".Audioplayer_1578124768_432dabdbd5_3755631202.PlaylistManager.action.CANCEL";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
     * LOADED and EXPANDED carry EXTRA_PLAYLIST_ID, NOT_LOADED and ERROR carry EXTRA_STATUS, and
     * SAVED carries only the filename.
     */
    final static String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + ".Audioplayer_1578124768_432dabdbd5_3755631202.PlaylistManager.broadcast.PLAYLIST_LOADED";
    final static String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".Audioplayer_1578124768_432dabdbd5_3755631202.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + ".Audioplayer_1578124768_432dabdbd5_3755631202.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + ".Audioplayer_1578124768_432dabdbd5_3755631202.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = PACKAGE_NAME + ".Audioplayer_1578124768_432dabdbd5_3755631202.PlaylistManager.broadcast.ERROR";

    public final static String EXTRA_FILENAME = PACKAGE_NAME
            + ".PlaylistManager.extra.FILENAME";
    /**
     * Age limit for a load in milliseconds: zero or less turns the staleness check off, and an
     * absent extra means one day.
     */
    private static final String EXTRA_MAX_AGE = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = PACKAGE_NAME +
            ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME +
            ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME +
            ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME +
            ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Only read for ACTION_EXPAND, and ignored when EXTRA_FILENAME is the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME +
            ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    final static String EXTRA_PLAYLIST_ID = PACKAGE_NAME +
            ".PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = PACKAGE_NAME +
            ".PlaylistManager.extra.STATUS";

    /**
     * Holds the last status under the STATUS key and outlives the service instance, so readStatus
     * can return the status left by an earlier run.
     */
    private static final String PREFERENCES_NAME = PACKAGE_NAME +
            ".Audioplayer_1578124768_432dabdbd5_3755631202.PlaylistManager";
    private static final String STATUS = "STATUS";

    /**
     * Kept in fields rather than locals so onStartCommand and onDestroy on the main thread can
     * stop the work running on the worker thread; volatile makes those writes visible across the
     * two threads.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the persisted status, read by onDestroy, the NOT_LOADED broadcast and
     * broadcastError; only setStatus changes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never reset here, so later LOAD and EXPAND requests on this
     * instance are reported as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so the playlist outlives the service instance and is shared with other classes
     * through the getter and setter.
     */
    private static Playlist currentPlaylist;


    public Audioplayer_1578124768_432dabdbd5_3755631202_PlaylistManager() {
        super("Audioplayer_1578124768_432dabdbd5_3755631202_PlaylistManager");
    }

    /**
     * Common prefix of every ACTION_ and BROADCAST_ string; the EXTRA_ keys use a shorter prefix
     * and do not start with it.
     */
    static public String getActionPrefix() {
        return PACKAGE_NAME + ".Audioplayer_1578124768_432dabdbd5_3755631202" + ".PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These queries read the persisted status rather than the field, so a caller needs only a
     * ContextWrapper, not a running service instance.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.LOADING
                || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.SAVING
                || readStatus == PlaylistStatus.EXPANDING;

    }

    /**
     * A max age of 0 turns the staleness check off, so a load started from this intent never ends
     * as STALE.
     */
    static Intent createLoadIntent(Context applicationContext, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, applicationContext, Audioplayer_1578124768_432dabdbd5_3755631202_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    /**
     * Returns UNKNOWN until something has been stored; the stored text is always an enum name
     * written by setStatus, which valueOf turns back into the constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(STATUS)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is handled, so every result path can send through this
        // manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone so destroying the service does not cancel a
        // write; otherwise a loader that is still reading or writing is marked CANCELLED.
        if (status != PlaylistStatus.SAVING
                && loader != null) {
            // Cancel loading of the playlist, if we can
            if (loader.isReading() || loader.isWriting()) {
                this.loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
        }

        if (expander != null) {
            // Cancel expanding of the playlist, if we can
            if (expander.isPending() || expander.isRunning()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time in arrival order, so a LOAD queued
        // before an EXPAND has finished before the expand starts.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
                // A null or empty filename skips loading and reports ERROR_LOADING through
                // BROADCAST_ERROR.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = this.loadPlaylist(filename, maxAgeMilliSecs);
                    // Tested before the null check because a cancelled load also returns null;
                    // this order reports CANCELLED_LOADING as an error instead of a NOT_LOADED
                    // broadcast.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // Example: with a max age of 86400000 and a file timestamp 90000000 ms
                        // before loading began, the age exceeds the limit, loadPlaylist sets STALE
                        // and returns null, and this broadcast carries STALE.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Receivers tell STALE, NOT_FOUND and ERROR_LOADING apart by this status.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else if (playlist != null) {
                        // Send Intent to broadcaster that the playlist was loaded.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before sending, so a receiver that calls getCurrentPlaylist sees
                        // the playlist just loaded.
                        Audioplayer_1578124768_432dabdbd5_3755631202_PlaylistManager.currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // A playlist has already been loaded.
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so the whole expansion and its error broadcasts use the
                // same playlist and id.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String currPlaylistId = playlist.id;
                    // Each resource id is 0 when its extra is absent; all four are looked up as
                    // string arrays in expandPlaylist.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off; a null filename still reads the flag,
                    // and savePlaylist then reports ERROR_SAVING after the EXPANDED broadcast.
                    final boolean saveAfterExpanding = "".equals(filename)
                            ? false
                            : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist;
                    // Checked before expandPlaylist, so a cancelled instance never creates an
                    // expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        expandedPlaylist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                    }
                    // A cancelled expander takes precedence over whatever expandPlaylist returned
                    // and is reported as CANCELLED_EXPANDING.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currPlaylistId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // This receives the expanded playlist, which replaces currentPlaylist
                        // below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        // Send Intent to broadcaster that the playlist was expanded.

                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1578124768_432dabdbd5_3755631202_PlaylistManager.currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);

                        // Runs after the EXPANDED broadcast and moves the status on to SAVING,
                        // then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                } else {
                    // Nothing has been loaded or set, so the error broadcast carries neither a
                    // filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // The status becomes SAVING before the playlist and filename are checked, so
                // readStatus reports saving even for a request that then ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final Playlist playlist = currentPlaylist;
                this.savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, ahead of queued intents, so the
        // cancel reaches work already running on the worker thread.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which repeats the cancel checks;
            // super.onStartCommand still queues this CANCEL intent, and onHandleIntent does
            // nothing with it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Copies id, title, description, image and category from the loaded playlist and adds
     * tracks from four string-array resources. Returns null when the playlist or the resources are
     * null.
     */
    private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        Playlist expandedPlaylist = null;
        if (playlist != null) {
            final Resources resources = this.getResources();
            if (resources != null) {
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                // Stored in the field before expand runs so onStartCommand or onDestroy can cancel
                // it midway.
                this.expander = expander;
                if (expander != null) {
                    final String[] fileArray = resources.getStringArray(filesResId);

                    final String[] titleArray = resources.getStringArray(titlesResId);
                    final String[] descriptionArray = resources.getStringArray(descriptionsResId);
                    final String[] trackTypeArray = resources.getStringArray(trackTypesResId);
                    // The expander is built from id and title only, so description, image URL and
                    // category are copied over before expanding.
                    this.expander.description = playlist.description;
                    this.expander.imageUrl = playlist.imageUrl;
                    this.expander.category = playlist.category;
                    expandedPlaylist = this.expander.expand(fileArray, titleArray, descriptionArray, trackTypeArray).build();

                }
            }

        }
        return expandedPlaylist;
    }

    /**
     * Returns a playlist only when the load neither failed nor was cancelled and the file passes
     * the age check; every other outcome returns null with the reason in status, except a cancel,
     * which leaves LOADING for onHandleIntent to replace.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
        Playlist playlist = null;
        // Kept in the field so a CANCEL can mark it while load runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so the age is measured from when loading started.
                final long currTime = System.currentTimeMillis();
                this.loader.load(this, filename);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // Example: a timestamp 1000 ms in the future gives an age of -1000, which also
                    // counts as STALE when a max age is set.
                    final long age = currTime - loader.timestamp;
                    if (maxAgeMilliSecs > 0L) {
                        // check whether the playlist we are loading is outdated
                        if (age < 0L || age > maxAgeMilliSecs) {
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                    }
                    // Marked FRESH and handed to AudioService on the worker thread before
                    // onHandleIntent stores it as currentPlaylist.
                    playlist = loader.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else if (this.loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any load loader in the field; while the status is SAVING, onDestroy does
            // not cancel it.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    this.loader.save(this, filename);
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

    /**
     * Sends the current status field, so callers set the status first; filename and id are added
     * only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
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

    private void broadcastPlaylistSaved(final String filename) {
        // Send Intent to broadcaster that the playlist was saved.
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Updates the field and the preferences together so this instance and readStatus callers see
     * the same value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(STATUS, newStatus);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the status is stored before the worker moves on
                // to the next step.
                editor.commit();
            }
        }
    }
}
