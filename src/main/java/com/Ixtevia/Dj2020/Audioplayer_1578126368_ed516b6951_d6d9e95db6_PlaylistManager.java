/*
 * Runs playlist loading, expanding and saving one request at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. A load reads a file through
 * Playlist.PlaylistLoader, checks the file's age, passes the result to AudioService and keeps it
 * in the static loadedPlaylist. An expand builds a new playlist from four string-array resources
 * plus the loaded playlist's metadata, and a save writes the loaded playlist out, so both need an
 * earlier load or setLoadedPlaylist. Every status change is also written to shared preferences,
 * which lets static helpers query progress from any context, while cancel requests are handled on
 * the main thread in onStartCommand.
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

public class Audioplayer_1578126368_ed516b6951_d6d9e95db6_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives a single service instance: it is replaced by a successful load or
     * expand and by setLoadedPlaylist, and read by expand and save.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * setStatus keeps it equal to the value persisted in shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by a cancel intent and read by the worker after loading, and before
     * and after expanding; nothing in this class sets it back to false.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate, which runs before any intent reaches onHandleIntent, so every
     * broadcast helper can use it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Request actions accepted by onHandleIntent; ACTION_CANCEL is also caught earlier in
     * onStartCommand.
     */
    private static final String ACTION_LOAD =
        "com.example.Dj2020.Audioplayer_1578126368_ed516b6951_d6d9e95db6.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
        "com.example.Dj2020.Audioplayer_1578126368_ed516b6951_d6d9e95db6.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
        "com.example.Dj2020.Audioplayer_1578126368_ed516b6951_d6d9e95db6.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
        "com.example.Dj2020.Audioplayer_1578126368_ed516b6951_d6d9e95db6.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME =
        "com.example.Dj2020.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
        "com.example.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
        "com.example.Dj2020.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
        "com.example.Dj2020.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.example.Dj2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.example.Dj2020.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID =
        "com.example.Dj2020.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.example.Dj2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
        "com.example.Dj2020.PlaylistManager.extra.STATUS";

    /**
     * Result actions sent through broadcastManager; ACTION_ERROR carries the status name in
     * EXTRA_STATUS.
     */
    private static final String ACTION_PLAYLIST_LOADED =
        "com.example.Dj2020.Audioplayer_1578126368_ed516b6951_d6d9e95db6.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
        "com.example.Dj2020.Audioplayer_1578126368_ed516b6951_d6d9e95db6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED =
        "com.example.Dj2020.Audioplayer_1578126368_ed516b6951_d6d9e95db6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED =
        "com.example.Dj2020.Audioplayer_1578126368_ed516b6951_d6d9e95db6.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR =
        "com.example.Dj2020.Audioplayer_1578126368_ed516b6951_d6d9e95db6.PlaylistManager.broadcast.ERROR";

    /**
     * Preferences file and key that hold the last status name written by setStatus.
     */
    private static final String SHARED_PREFS =
        "com.example.Dj2020.Audioplayer_1578126368_ed516b6951_d6d9e95db6.PlaylistManager";
    private static final String SHARED_PREF_STATUS = "STATUS";

    /**
     * Volatile so a cancel on the main thread sees the object the worker is using; loader is
     * replaced by each load and each save.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;

    public Audioplayer_1578126368_ed516b6951_d6d9e95db6_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audioplayer_1578126368_ed516b6951_d6d9e95db6_PlaylistManager");
    }

    static Intent newLoadIntent(Context context, String filename) {

        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1578126368_ed516b6951_d6d9e95db6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the age check in loadPlaylist, so a load started from this
        // intent accepts a file of any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable, too old, cancelled or failed. On cancel
     * inside the loader, the status is left unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before loader.load runs, so the time spent reading is not
                // counted in the playlist's age.
                long now = System.currentTimeMillis();

                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with now at 5000 and a timestamp of 4000, the age is 1000 and
                    // passes a limit of 86400000; a timestamp of 6000 gives an age of -1000, which
                    // fails every positive limit.
                    long playlistAge = now - loader.timestamp;

                    // A limit of zero or less accepts any age, including a negative one.
                    if (maxAgeInMilliseconds <= 0 ||
                            (playlistAge >= 0 && playlistAge <= maxAgeInMilliseconds)) {
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist here; onHandleIntent stores it
                        // in loadedPlaylist only later, and only if no cancel is seen.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException err) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException err) {
                err.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename skips the write and falls through
        // to ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing loader with a saver makes a cancel in onStartCommand act on the write in
            // progress.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached on invalid arguments or after an IOException; the success path returns before
        // this point.
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        // The field is set before the preference so onDestroy and sendErrorBroadcast see the new
        // value; commit writes synchronously, so readStatus already returns it when this call
        // returns.
        this.status = status;
        saveStatus(SHARED_PREF_STATUS, status);
    }

    /**
     * Lets other code supply the playlist that later expand and save requests use, without a load.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFS,
                Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(SHARED_PREF_STATUS)) {
            // Only names written by saveStatus are stored, so valueOf receives a valid enum name;
            // without a stored key the result stays UNKNOWN.
            status = PlaylistStatus.valueOf(prefs.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These helpers read the persisted status rather than the field, so they reflect the last
     * setStatus of any service instance and work with only a ContextWrapper.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.LOADING ||
            status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    private void sendSavedBroadcast(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell causes apart by this extra (CANCELLED_LOADING, ERROR_SAVING and so on),
        // because every failure uses the same ACTION_ERROR.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Every call in this class passes SHARED_PREF_STATUS as the key.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS,
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone so that a write already in progress is not marked
        // cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isReading() || loader.isWriting())) {
                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
        }

        // An expander that is still running or waiting is cancelled, so expand() can end and
        // onHandleIntent reports CANCELLED_EXPANDING.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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

                // Stops the whole service, which leads to onDestroy; the cancel intent is still
                // passed to super and then reaches onHandleIntent, where it does nothing.
                stopSelf();
            }
        }

        // The superclass queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    public static String getActionPrefix() {
        // Shared by the request and broadcast action strings, but not by the extra keys, which use
        // a shorter prefix.
        return "com.example.Dj2020.Audioplayer_1578126368_ed516b6951_d6d9e95db6.PlaylistManager.";
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // Set before the filename check so isLoadingOrExpanding reports true as soon as work
            // on the request starts.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default applies only when the intent has no such extra; intents from
            // newLoadIntent always carry 0.
            final long maxAge =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                        86400000L);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAge);

            // A cancel overrides a loaded result, so loadedPlaylist is not replaced, even though
            // loadPlaylist may already have passed the playlist to AudioService.
            if (cancelled || (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {

                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename, null);
            } else if (playlist != null)  {
                Intent broadcast = new Intent();
                broadcast.setAction(ACTION_PLAYLIST_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Stored before the broadcast is sent, so a receiver that calls getLoadedPlaylist
                // gets this playlist.
                loadedPlaylist = playlist;
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(broadcast);
            } else {
                // Covers NOT_FOUND, STALE and ERROR_LOADING.
                // Receivers tell them apart by EXTRA_STATUS.
                Intent broadcast = new Intent();
                broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcast);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // Requires a loaded playlist, which supplies the id, title and metadata of the
            // expanded one.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist currentPlaylist = loadedPlaylist;
            Playlist newPlaylist = null;

            if (currentPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
                return;
            }

            // Kept so that a cancel or failure broadcast still names the playlist being expanded.
            String playlistId = currentPlaylist.id;
            // The four resource ids are passed straight to getStringArray, so the caller must
            // supply valid array ids.
            int filesResId =
                intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId =
                intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId =
                intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId =
                intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Example: a null filename gives save = true when the flag is set, so savePlaylist is
            // called with null and reports ERROR_SAVING; only an empty filename turns saving off.
            boolean save = !("".equals(filename));
            save = (save && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

            // Checked before the resources are read, so a cancel that arrives before expanding
            // starts skips all the work.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, currentPlaylist.id);
                return;
            } else {
                Resources res = getResources();

                if (res != null) {
                    expander = new Playlist.PlaylistExpander(currentPlaylist.id,
                                                             currentPlaylist.title);
                    if (expander != null) {
                        String [] filesArray = res.getStringArray(filesResId);
                        String [] titlesArray = res.getStringArray(titlesResId);
                        String [] descriptionsArray = res.getStringArray(descriptionsResId);
                        String [] typesArray = res.getStringArray(trackTypesResId);
                        // The new playlist takes over the author, description, image URL and
                        // category of the loaded one.
                        expander.author = currentPlaylist.author;
                        expander.description = currentPlaylist.description;
                        expander.imageUrl = currentPlaylist.imageUrl;
                        expander.category = currentPlaylist.category;

                        newPlaylist = expander.expand(filesArray,
                                                      titlesArray,
                                                      descriptionsArray,
                                                      typesArray).build();
                    }
                }
            }

            // Catches a cancel made through onStartCommand or onDestroy while expand() was
            // running.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, playlistId);
                return;
            }

            if (newPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is told first, then loadedPlaylist is replaced and the broadcast
                // carries the new playlist's id.
                AudioService.onPlaylistExpanded(newPlaylist);

                Intent broadcast = new Intent();
                broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                loadedPlaylist = newPlaylist;
                broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                broadcastManager.sendBroadcast(broadcast);

                if (save) {
                    // An optional save then changes the status from EXPANDED to SAVED or
                    // ERROR_SAVING and sends its own broadcast.
                    savePlaylist(newPlaylist, filename);
                }
            } else {
                // Reached when getResources returned null or the built playlist is null.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            // Saves whatever playlist is currently loaded; if none is loaded, savePlaylist reports
            // ERROR_SAVING.
            Playlist playlist = loadedPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Handled in onStartCommand()
        }
    }
}
