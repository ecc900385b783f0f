/*
 * Loads, expands and saves one playlist on the IntentService worker thread, handling one queued
 * intent at a time, and reports each outcome through local broadcasts. onHandleIntent handles
 * LOAD, EXPAND and SAVE. LOAD reads a file through a PlaylistLoader, EXPAND rebuilds the static
 * currentPlaylist from four string-array resources through a PlaylistExpander, and SAVE, or an
 * EXPAND with its save flag, writes that playlist back to a file. Each status change goes through
 * setStatus, which keeps the volatile field and a SharedPreferences entry in step so that
 * readStatus and the is… helpers can poll it from elsewhere. A CANCEL intent is acted on in
 * onStartCommand on the main thread, which flags the running loader or expander while the worker
 * is still busy.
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

public class Audioplayer_1581928609_738a4eba49_PlaylistManager extends IntentService
{

    /**
     * Written by loadPlaylist and savePlaylist on the worker thread and read by onStartCommand and
     * onDestroy on the main thread, hence volatile; it still holds the last loader after its work
     * ends.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Replaced on each EXPAND run that passes the early checks; onHandleIntent asks it isCancelled
     * after expand to tell a cancel from a failed build.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Mirrors the last status written to preferences; broadcastError and the not-loaded broadcast
     * send its name, and onDestroy reads it to spare a save in progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by a CANCEL intent; the LOAD branch checks it after loading, the EXPAND branch only
     * before expanding.
     */
    private volatile boolean cancelled;

    /**
     * Obtained in onCreate; every broadcast below goes through it, so none of them may run before
     * onCreate.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it outlives this service instance; successful LOAD and EXPAND runs replace it,
     * while SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1581928609_738a4eba49_PlaylistManager()
    {
        super("Audioplayer_1581928609_738a4eba49_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service with a maximum age of 0, which turns off the
     * age check in loadPlaylist, so the file loads whatever its timestamp.
     */
    static Intent newLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent("com.Acmeapps.Dj2020.Audioplayer_1581928609_738a4eba49.PlaylistManager.action.LOAD", null, context, Audioplayer_1581928609_738a4eba49_PlaylistManager.class);
        intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Prefix shared by the action and broadcast strings this service uses.
     */
    public static String getActionPrefix()
    {
        return "com.Acmeapps.Dj2020.Audioplayer_1581928609_738a4eba49.PlaylistManager.";
    }

    /**
     * Returns null when the playlist is stale, missing, unreadable, or its load was
     * cancelled or failed. A cancelled read sets no status here, so it stays whatever the
     * caller last set.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader == null)
        {
            return playlist;
        }
        try
        {
            // Taken before load starts, so the time spent loading does not count towards the
            // file's age.
            long now = System.currentTimeMillis();
            // The file is loaded first so a stale file is rejected before its tracks are read.
            loader.load(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed())
            {
                // Example: with maxAgeMillis 3,600,000 and a file stamped two hours before now,
                // age is 7,200,000, which is more than the limit, so the result is STALE and the
                // tracks are never read.
                long age = now - loader.timestamp;
                // A positive maximum age rejects playlists that are too old or dated in the future
                if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
                {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // Tracks are read only after the age check passes; the status turns FRESH and
                // AudioService is told before the playlist goes back to onHandleIntent to be
                // stored and broadcast.
                playlist = loader.readPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            }
            else if (loader.hasFailed())
            {
                // A failure the loader reports without throwing ends at the same ERROR_LOADING as
                // an IOException.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            return playlist;
        }
        catch (FileNotFoundException e)
        {
            // Caught before its parent IOException, so a missing file gets NOT_FOUND rather than
            // ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            return playlist;
        }
    }

    static Playlist getLoadedPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * The next LOAD or EXPAND that completes replaces whatever is set here.
     */
    static void setLoadedPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Saves only a non-null playlist under a non-empty filename; any other input, or an
     * IOException from save, falls through to ERROR_SAVING and an error broadcast with the
     * filename. A new loader wrapping the playlist replaces the loader field, so a CANCEL during
     * the write reaches this writer.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
            {
                return;
            }
            try
            {
                loader.save(this, filename);
                // SAVED is stored before the broadcast, so a receiver calling readStatus already
                // sees it.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.Acmeapps.Dj2020.Audioplayer_1581928609_738a4eba49.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Every caller sets the status first, so the STATUS extra names the cause; the filename and
     * playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.Acmeapps.Dj2020.Audioplayer_1581928609_738a4eba49.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            intent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so a readStatus call made right after sees the new value; mode
     * 0 is the private mode.
     */
    private void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences preferences = getSharedPreferences("com.Acmeapps.Dj2020.Audioplayer_1581928609_738a4eba49.PlaylistManager", 0);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; Enum.valueOf throws
     * IllegalArgumentException if the stored text names no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.Acmeapps.Dj2020.Audioplayer_1581928609_738a4eba49.PlaylistManager", 0);
        if (preferences != null && preferences.contains("STATUS"))
        {
            result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * These helpers read the stored status on each call rather than the field, so they work
     * without a reference to the running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus current = readStatus(context);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * True for EXPANDING even when no save will follow the expansion.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus current = readStatus(context);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Obtained here because IntentService delivers intents only after onCreate, so the
        // broadcast methods always find it set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent does nothing and leaves the stored status as it was.
        if (intent == null)
        {
            return;
        }
        String action = intent.getAction();
        if ("com.Acmeapps.Dj2020.Audioplayer_1581928609_738a4eba49.PlaylistManager.action.LOAD".equals(action))
        {
            // LOADING is stored before the filename check, so pollers see that work has begun; a
            // missing or empty name then turns it into ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME");
            // A missing extra defaults to 86,400,000 ms, one day; newLoadIntent always sends 0,
            // which disables the check.
            long maxAgeMillis = intent.getLongExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (filename == null || "".equals(filename))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // Cancellation is tested before the result, so a cancelled load sends ERROR with
            // CANCELLED_LOADING instead of a loaded or not-loaded broadcast, even when a playlist
            // came back.
            if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null)
            {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.Acmeapps.Dj2020.Audioplayer_1581928609_738a4eba49.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The static playlist is replaced only on success; after a failed load the
                // previous one stays.
                currentPlaylist = playlist;
                loadedIntent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME", filename);
                // The broadcast carries only the filename and id; the playlist itself is reached
                // through getLoadedPlaylist.
                loadedIntent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(loadedIntent);
                return;
            }
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.Acmeapps.Dj2020.Audioplayer_1581928609_738a4eba49.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the load
            // was cancelled.
            notLoadedIntent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.STATUS", status.name());
            notLoadedIntent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME", filename);
            broadcastManager.sendBroadcast(notLoadedIntent);
            return;
        }
        if ("com.Acmeapps.Dj2020.Audioplayer_1581928609_738a4eba49.PlaylistManager.action.EXPAND".equals(action))
        {
            // EXPAND works on the static playlist; with none loaded it ends at ERROR_EXPANDING and
            // an error broadcast with neither filename nor id.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist source = currentPlaylist;
            if (source != null)
            {
                String playlistId = source.id;
                // Each id is read from the intent and defaults to 0 when absent; the arrays are
                // passed to expand as files, titles, descriptions and track types.
                int filesResId = intent.getIntExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME");
                boolean saveAfterExpanding;
                Playlist playlist;
                Resources resources;
                // Example: the flag set with a null filename still gives true here, since
                // "".equals(null) is false; savePlaylist then rejects the null name with
                // ERROR_SAVING.
                if (!"".equals(filename) && intent.getBooleanExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                {
                    saveAfterExpanding = true;
                } else
                {
                    saveAfterExpanding = false;
                }
                // A cancel that arrived before expansion stops the work here, before any expander
                // is made.
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, source.id);
                    return;
                } else
                if (source != null && (resources = getResources()) != null)
                {
                    // The source's id and title go to the constructor, and its description, image
                    // URL, category and author are copied onto the expander before expand runs.
                    expander = new Playlist.PlaylistExpander(source.id, source.title);
                    if (expander != null)
                    {
                        String files[] = resources.getStringArray(filesResId);
                        String titles[] = resources.getStringArray(titlesResId);
                        String descriptions[] = resources.getStringArray(descriptionsResId);
                        String trackTypes[] = resources.getStringArray(trackTypesResId);
                        expander.description = source.description;
                        expander.imageUrl = source.imageUrl;
                        expander.category = source.category;
                        expander.author = source.author;
                        playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                    } else
                    {
                        playlist = null;
                    }
                } else
                {
                    playlist = null;
                }
                // A cancel during expand shows only through the expander, because the cancelled
                // flag is checked just once before expansion; any built result is dropped.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (playlist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the built result.
                    AudioService.onPlaylistExpanded(playlist);
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction("com.Acmeapps.Dj2020.Audioplayer_1581928609_738a4eba49.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before the broadcast and the optional save, so both act on the
                    // expanded playlist.
                    currentPlaylist = playlist;
                    expandedIntent.putExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                    if (saveAfterExpanding)
                    {
                        // savePlaylist moves the status from EXPANDED through SAVING to SAVED or
                        // ERROR_SAVING and sends its own broadcast.
                        savePlaylist(playlist, filename);
                        return;
                    }
                } else
                {
                    // A null build result, including the case where no resources were available,
                    // gives ERROR_EXPANDING with the source id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
                return;
            }
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
        }
        if ("com.Acmeapps.Dj2020.Audioplayer_1581928609_738a4eba49.PlaylistManager.action.SAVE".equals(action))
        {
            setStatus(PlaylistStatus.SAVING);
            // The current static playlist is saved, so with none loaded, or with no filename
            // extra, the request ends at ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra("com.Acmeapps.Dj2020.PlaylistManager.extra.FILENAME"));
            return;
        }
        // Cancelling is handled in onStartCommand
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread before the intent is queued, so a CANCEL reaches
        // the busy worker at once rather than waiting behind it; the intent is still passed on to
        // super, and onHandleIntent matches no action for it.
        if (intent != null && "com.Acmeapps.Dj2020.Audioplayer_1581928609_738a4eba49.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if (loader != null)
            {
                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        // An unfinished read or write is cancelled unless the status is SAVING, which lets a save
        // in progress run on; an expander that is still running or pending is cancelled too.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting()))
        {
            loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

}
