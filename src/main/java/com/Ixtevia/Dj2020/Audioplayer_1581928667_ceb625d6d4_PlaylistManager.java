/*
 * Runs playlist jobs one at a time on an IntentService worker thread: LOAD reads a playlist file,
 * EXPAND builds a larger playlist from string-array resources, and SAVE writes the current
 * playlist to a file. The current playlist lives in the static activePlaylist, which a successful
 * load or expand replaces and which EXPAND and SAVE read. Every step records a PlaylistStatus both
 * in memory and in private SharedPreferences under "STATUS", so the static isXxx queries can
 * answer from any context while the service is idle or gone. Results go out as local broadcasts
 * (loaded, not loaded, expanded, saved, or error carrying the status name). A CANCEL intent is
 * caught in onStartCommand, on the main thread and ahead of the queue, and it flags the running
 * job and stops the service.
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

public class Audioplayer_1581928667_ceb625d6d4_PlaylistManager extends IntentService {
    private static final String PREFIX = "com.example.Dj2020.Audioplayer_1581928667_ceb625d6d4.PlaylistManager.";
    /**
     * The same string onHandleIntent compares against literally when choosing the LOAD branch.
     */
    private static final String ACTION_LOAD = "com.example.Dj2020.Audioplayer_1581928667_ceb625d6d4.PlaylistManager.action.LOAD";
    static final String FILENAME_EXTRA = "com.example.Dj2020.PlaylistManager.extra.FILENAME";
    static final String MAX_AGE_MILLISECS_EXTRA = "com.example.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Static, so it outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; only an uncancelled successful load or expand
     * replaces it here.
     */
    private static Playlist activePlaylist;
    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile; each new service instance starts with it false.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the persisted status; broadcastError reads it for the STATUS extra, so
     * callers set the status before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced at the start of each load or save and kept afterwards, so onDestroy and
     * onStartCommand, on the main thread, can mark the job in progress cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Like loader, it keeps the last expander, so a cancelled expander from an earlier EXPAND
     * still counts in the cancellation check of a later LOAD.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set in onCreate, which runs before any onHandleIntent call, so every broadcast method can
     * use it.
     */
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1581928667_ceb625d6d4_PlaylistManager() {
        super("Audioplayer_1581928667_ceb625d6d4_PlaylistManager");
    }

    /**
     * Builds a LOAD intent with max age 0, which turns off the staleness check because
     * loadPlaylist tests age only when maxAgeMillis > 0; an intent without the extra gets the
     * 24-hour default in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1581928667_ceb625d6d4_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, fileName);
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
        return intent;
    }

    /**
     * Returns null when the playlist is stale, not found, fails with an IOException, or the loader
     * reports cancelled or failed. In the cancelled case the status is left unchanged, in the
     * failed case it is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            PlaylistStatus playlistStatus;
            try {
                // The time is taken before the load, so the age is measured against the start of
                // the load, not its end.
                long now = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // Example: with maxAgeMillis 86400000 (24 h) and a timestamp 90000000 ms
                    // before now, fileAge 90000000 exceeds the limit and the result is STALE; a
                    // timestamp later than now gives a negative age, which is also treated as
                    // stale.
                    long fileAge = now - this.loader.timestamp;
                    if (maxAgeMillis > 0L && (fileAge < 0L || fileAge > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // The playlist is read only after the age check passes, so a stale file is
                    // never parsed.
                    playlist = this.loader.readPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    // AudioService is told here, before onHandleIntent checks for cancellation, so
                    // it can receive the playlist even when the broadcast that follows reports
                    // CANCELLED_LOADING.
                    AudioService.onPlaylistLoaded(playlist);
                } else if (this.loader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                playlistStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                playlistStatus = PlaylistStatus.ERROR_LOADING;
            }
            this.setStatus(playlistStatus);
        }

        return playlist;
    }

    /**
     * Reads the persisted status so any ContextWrapper can query it without a service instance;
     * with no stored value it returns UNKNOWN. valueOf accepts the stored text because setStatus
     * only ever writes status.name().
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.example.Dj2020.Audioplayer_1581928667_ceb625d6d4.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", status.name()));
        }

        return status;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        activePlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name skips straight to ERROR_SAVING and an error
     * broadcast, whose FILENAME extra is left out when the name is null; an IOException from save
     * ends on the same path after the stack trace is printed.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            // The loader is replaced by a saving loader; onDestroy leaves it alone while the
            // status is SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, fileName);
                // SAVED is written before the broadcast, so a receiver that calls getStatus
                // already reads the new value.
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * Memory and preferences are updated together; because persistStatus uses commit, the new
     * value is on disk before the next broadcast is sent.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.persistStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.example.Dj2020.Audioplayer_1581928667_ceb625d6d4.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Dj2020.PlaylistManager.extra.FILENAME", fileName);
        this.broadcaster.sendBroadcast(intent);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        // Uses the same preferences file name that getStatus reads.
        SharedPreferences prefs = this.getSharedPreferences("com.example.Dj2020.Audioplayer_1581928667_ceb625d6d4.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                // commit writes synchronously and blocks the worker thread until the value is
                // stored.
                prefsEditor.commit();
            }

        }
    }

    /**
     * Sends the ERROR broadcast with the current status name; the FILENAME and PLAYLIST_ID extras
     * are added only when the values are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.example.Dj2020.Audioplayer_1581928667_ceb625d6d4.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Dj2020.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.example.Dj2020.PlaylistManager.extra.FILENAME", fileName);
        }

        if (playlistId != null) {
            intent.putExtra("com.example.Dj2020.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return activePlaylist;
    }

    /**
     * These three queries read the persisted status rather than the instance field, so they work
     * from an Activity or any other ContextWrapper.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is reading or writing is marked cancelled on destroy unless the status is
        // SAVING, so a save in progress is not interrupted here.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null && (this.loader.isReading() || this.loader.isWriting())) {
                this.loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
        }

        // The expander is cancelled only while it is pending or running; a finished one is left as
        // it is.
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Intent resultIntent;
            if ("com.example.Dj2020.Audioplayer_1581928667_ceb625d6d4.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
                // load.
                this.setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.example.Dj2020.PlaylistManager.extra.FILENAME");
                // Without the extra the maximum age defaults to 86400000 ms, which is 24 × 60 × 60
                // × 1000, one day.
                long maxAgeMillis = intent.getLongExtra("com.example.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist loadedPlaylist = null;
                // A null or empty file name is rejected before the loader is touched, with
                // ERROR_LOADING and an error broadcast.
                if (filename != null && !"".equals(filename)) {
                    loadedPlaylist = this.loadPlaylist(filename, maxAgeMillis);
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }

                // Any of three signals counts as a cancel: the flag set by a CANCEL intent, the
                // loader marked cancelled by onStartCommand or onDestroy, or a cancelled expander
                // left in the field by an earlier EXPAND.
                if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                    if (loadedPlaylist != null) {
                        resultIntent = new Intent();
                        resultIntent.setAction("com.example.Dj2020.Audioplayer_1581928667_ceb625d6d4.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // activePlaylist changes only on this uncancelled, successful path.
                        activePlaylist = loadedPlaylist;
                        resultIntent.putExtra("com.example.Dj2020.PlaylistManager.extra.FILENAME", filename);
                        resultIntent.putExtra("com.example.Dj2020.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
                        this.broadcaster.sendBroadcast(resultIntent);

                    } else {
                        // The STATUS extra carries the reason set by loadPlaylist: STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        resultIntent = new Intent();
                        resultIntent.setAction("com.example.Dj2020.Audioplayer_1581928667_ceb625d6d4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        resultIntent.putExtra("com.example.Dj2020.PlaylistManager.extra.STATUS", this.status.name());
                        resultIntent.putExtra("com.example.Dj2020.PlaylistManager.extra.FILENAME", filename);
                        this.broadcaster.sendBroadcast(resultIntent);
                    }

                } else {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                }
            } else if ("com.example.Dj2020.Audioplayer_1581928667_ceb625d6d4.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is persisted, so isExpanding and the other two queries report true
                // while the expansion runs.
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist = activePlaylist;
                if (currentPlaylist != null) {
                    String currentPlaylistId = currentPlaylist.id;
                    Playlist expanded = null;
                    // The four resource IDs name parallel string arrays of files, titles,
                    // descriptions and track types; a missing extra leaves the ID at 0.
                    int filesResId = intent.getIntExtra("com.example.Dj2020.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.example.Dj2020.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.example.Dj2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.example.Dj2020.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.example.Dj2020.PlaylistManager.extra.FILENAME");
                    // An empty file name turns saving off; a null name does not, and savePlaylist
                    // then ends with ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.example.Dj2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A cancel that has already arrived stops the job before any resources are
                    // read.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander is built from the current playlist's id and title;
                            // description and category are copied on the next lines.
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (this.expander != null) {
                                String[] filesArr = resources.getStringArray(filesResId);
                                String[] titlesArr = resources.getStringArray(titlesResId);
                                String[] descriptionsArr = resources.getStringArray(descriptionsResId);
                                String[] trackTypesArr = resources.getStringArray(trackTypesResId);
                                this.expander.description = currentPlaylist.description;
                                this.expander.category = currentPlaylist.category;
                                // build() produces a new Playlist rather than changing
                                // currentPlaylist, which stays the active one until it is swapped
                                // below.
                                expanded = this.expander.expand(filesArr, titlesArr, descriptionsArr, trackTypesArr).build();
                            }
                        }
                    }

                    // A cancel during expansion takes priority, and any expanded result is
                    // discarded without becoming active.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, currentPlaylistId);
                    } else if (expanded != null) {
                        // EXPANDED is persisted before AudioService and the broadcast receivers
                        // see the result.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist; activePlaylist is swapped to
                        // it just below.
                        AudioService.onPlaylistExpanded(expanded);
                        resultIntent = new Intent();
                        resultIntent.setAction("com.example.Dj2020.Audioplayer_1581928667_ceb625d6d4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        activePlaylist = expanded;
                        resultIntent.putExtra("com.example.Dj2020.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        this.broadcaster.sendBroadcast(resultIntent);

                        // A chained save moves the status on from EXPANDED to SAVING and then to
                        // SAVED or ERROR_SAVING, and sends a second broadcast after
                        // PLAYLIST_EXPANDED.
                        if (saveAfterExpanding) {
                            this.savePlaylist(expanded, filename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, currentPlaylistId);
                    }

                } else {
                    // With no active playlist there is nothing to expand, so the error broadcast
                    // carries neither a file name nor a playlist id.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if ("com.example.Dj2020.Audioplayer_1581928667_ceb625d6d4.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever is in activePlaylist at this moment under the FILENAME
                // extra; savePlaylist handles a null playlist or name.
                this.setStatus(PlaylistStatus.SAVING);
                Playlist savedPlaylist = activePlaylist;
                String savePlaylistAsFilename = intent.getStringExtra("com.example.Dj2020.PlaylistManager.extra.FILENAME");
                this.savePlaylist(savedPlaylist, savePlaylistAsFilename);
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread while the worker may be busy, so the cancel takes
        // effect now instead of waiting its turn in the queue.
        if (intent != null && "com.example.Dj2020.Audioplayer_1581928667_ceb625d6d4.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }

            if (this.expander != null) {
                this.expander.cancel();
            }

            // stopSelf leads to onDestroy, which repeats the loader and expander cancellation, and
            // IntentService stops handling any intents still queued.
            this.stopSelf();
        }

        // The CANCEL intent is still passed to super and queued; onHandleIntent matches none of
        // its actions for it, so it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
