/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a local broadcast carrying a filename, playlist id or status. Each
 * step records a PlaylistStatus both in the volatile status field and, through a synchronous
 * commit, in a private SharedPreferences file, so the static getStatus and is… queries can read
 * progress from other components. A loaded or expanded playlist becomes the static
 * currentPlaylist, which later EXPAND and SAVE requests read, so a load or setCurrentPlaylist must
 * come first. CANCEL is acted on in onStartCommand on the main thread, where it flags
 * cancellation, cancels the active loader and expander and stops the service.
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
import java.util.concurrent.TimeUnit;

public class Audioplayer_1578124724_e9738f1560_fd877872d5_PlaylistManager extends IntentService {
    /**
     * Request actions are private, so outside callers get a LOAD intent through createLoadIntent
     * rather than by building one.
     */
    private static final String ACTION_LOAD = "com.example.Dj2020.Audioplayer_1578124724_e9738f1560_fd877872d5.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.example.Dj2020.Audioplayer_1578124724_e9738f1560_fd877872d5.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.example.Dj2020.Audioplayer_1578124724_e9738f1560_fd877872d5.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.example.Dj2020.Audioplayer_1578124724_e9738f1560_fd877872d5.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions sent through LocalBroadcastManager; LOADED carries filename and playlist
     * id, NOT_LOADED carries status and filename, EXPANDED carries the playlist id and SAVED the
     * filename.
     */
    static final String ACTION_PLAYLIST_LOADED = "com.example.Dj2020.Audioplayer_1578124724_e9738f1560_fd877872d5.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = "com.example.Dj2020.Audioplayer_1578124724_e9738f1560_fd877872d5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED = "com.example.Dj2020.Audioplayer_1578124724_e9738f1560_fd877872d5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED = "com.example.Dj2020.Audioplayer_1578124724_e9738f1560_fd877872d5.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Sent for every failure and cancellation; EXTRA_STATUS holds the status name at send time,
     * and filename or playlist id are added only when non-null.
     */
    static final String ACTION_ERROR = "com.example.Dj2020.Audioplayer_1578124724_e9738f1560_fd877872d5.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.example.Dj2020.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.example.Dj2020.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.example.Dj2020.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.Dj2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.Dj2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Age limit for a LOAD; a value of zero or less turns the staleness check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.Dj2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.example.Dj2020.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.example.Dj2020.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * SharedPreferences file and key holding the last PlaylistStatus name; the value outlives this
     * service instance, so getStatus may return a status written by an earlier run.
     */
    private static final String PREFERENCES_FILE = "com.example.Dj2020.Audioplayer_1578124724_e9738f1560_fd877872d5.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it is shared by every instance and survives the service being destroyed; LOAD and
     * EXPAND write it on the worker thread and setCurrentPlaylist writes it from any caller.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel work in progress. Nothing here clears cancelled, so once a
     * CANCEL arrives every later LOAD or EXPAND handled by this instance reports cancellation.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1578124724_e9738f1560_fd877872d5_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audioplayer_1578124724_e9738f1560_fd877872d5_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1578124724_e9738f1560_fd877872d5_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero disables the age check in loadPlaylist; an intent without this extra would instead
        // get the one-day default from onHandleIntent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when the load is cancelled or fails, the file is stale, missing or
     * unreadable; only the fresh path yields a playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Stored in the field before use so a CANCEL handled in onStartCommand can mark this
        // loader cancelled while it loads.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The clock is read before loading, so slow I/O does not add to the measured
                // age.
                long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: a limit of 86,400,000 ms (one day) and a timestamp 90,000,000 ms
                    // before the clock reading gives age 90,000,000, so the status is STALE and
                    // null is returned; a timestamp later than the clock reading gives a negative
                    // age and is also STALE.
                    long age = currentTimeMillis - loader.timestamp;

                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // The playlist reaches AudioService before onHandleIntent checks for
                        // cancellation, so AudioService may receive it even when the request ends
                        // as CANCELLED_LOADING.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status rather than an instance field, so it works without a running
     * service; a stored string that is not a PlaylistStatus name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Matches the start of every action and broadcast string above, so a receiver can recognise
     * this service's intents by prefix.
     */
    public static String getActionPrefix() {
        return "com.example.Dj2020.Audioplayer_1578124724_e9738f1560_fd877872d5.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING plus an
     * error broadcast; only a successful write returns early with SAVED and a saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Assigned to the field so onDestroy can see the writer; while the status is SAVING,
            // onDestroy leaves it running.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change is persisted at once, so the field and the stored value stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the worker thread, so a status is stored before the broadcast
     * that follows it is sent.
     */
    private void saveStatus(String name, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status must be set before calling, since its current name is what receivers read as the
     * reason for the error.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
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

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * These read the persisted status, which stays LOADING, EXPANDING or SAVING if the process
     * ends mid-operation, until the next setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled only while it is reading or writing and the status is not
        // SAVING; an expander that is pending or running is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {   // Saving is never interrupted
            if (loader != null && (loader.isReading() || loader.isWriting())) {
                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its single worker thread, one intent at a time in arrival
        // order, so a LOAD, EXPAND and SAVE queued together run in that order.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means a one-day limit, 86,400,000 ms.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, TimeUnit.DAYS.toMillis(1));

                // A null or empty filename fails before any loader is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Checked before the null test so a cancelled load reports CANCELLED_LOADING
                // rather than NOT_LOADED; the expander test can see an expander left from an
                // earlier EXPAND on this instance.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Published before the broadcast so receivers that call getCurrentPlaylist see
                    // the new playlist.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                    return;
                }
                // Reached for STALE, NOT_FOUND and ERROR_LOADING results; EXTRA_STATUS tells
                // receivers which one.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Local copy of the static playlist, so a setCurrentPlaylist call during expansion
                // does not change the source.
                Playlist source = currentPlaylist;

                if (source == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = source.id;
                // Resource ids of four string arrays; an absent extra leaves id 0.
                int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test, so with the save flag set, savePlaylist then
                // records ERROR_SAVING and broadcasts an error.
                boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                Playlist playlist = null;

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, source.id);
                    return;
                }
                else {
                    Resources resources = getResources();

                    if (resources != null) {
                        // Id, title, description, author, image and category come from the source,
                        // so only the track lists come from the resources.
                        expander = new Playlist.PlaylistExpander(source.id, source.title);

                        if (expander != null) {
                            String[] files = resources.getStringArray(filesId);
                            String[] titles = resources.getStringArray(titlesId);
                            String[] descriptions = resources.getStringArray(descriptionsId);
                            String[] trackTypes = resources.getStringArray(trackTypesId);
                            expander.description = source.description;
                            expander.author = source.author;
                            expander.imageUrl = source.imageUrl;
                            expander.category = source.category;
                            playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Checked after expand returns, since a CANCEL handled on the main thread can
                // cancel the expander while it runs.
                if ((expander != null && (expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService receives the expanded playlist.
                    AudioService.onPlaylistExpanded(playlist);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is replaced before the broadcast and before the optional
                    // save, which writes this expanded playlist.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and then SAVED or ERROR_SAVING; with no current
                // playlist it fails at once.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancel is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect while an earlier request is still inside onHandleIntent. The intent is still
        // passed to super, so it later reaches onHandleIntent, where it does nothing.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping leads to onDestroy, which runs its own cancellation checks.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
