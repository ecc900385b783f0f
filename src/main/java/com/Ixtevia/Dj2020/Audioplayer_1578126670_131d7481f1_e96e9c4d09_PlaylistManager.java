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
 * An {@link IntentService} thread that expands (and optionally saves) a {@link Playlist}, or loads
 * an existing <code>Playlist</code> from a file. It broadcasts its progress as it goes.
 */
public class Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager extends IntentService {

  // Name of the preferences file and prefix of the actions and broadcasts
  private static final String KEY =
          "com.Ixtevia.Dj2020.Audioplayer_1578126670_131d7481f1_e96e9c4d09.PlaylistManager";
  // Prefix of the extras
  private static final String EXTRA_KEY = "com.Ixtevia.Dj2020.PlaylistManager";
  // Keys for the preference values
  private static final String STATUS = "STATUS";

  // The currently loaded shared Playlist
  private static Playlist currentPlaylist = null;

  // Actions
  private static final String ACTION_LOAD =
          KEY + ".action.LOAD";
  private static final String ACTION_EXPAND =
          KEY + ".action.EXPAND";
  private static final String ACTION_SAVE =
          KEY + ".action.SAVE";
  private static final String ACTION_CANCEL =
          KEY + ".action.CANCEL";

  // Broadcasts
  private static final String BROADCAST_PLAYLIST_LOADED =
          KEY + ".broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED =
          KEY + ".broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED =
          KEY + ".broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED =
          KEY + ".broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR =
          KEY + ".broadcast.ERROR";

  private static final String EXTRA_FILENAME =
          EXTRA_KEY + ".extra.FILENAME";
  private static final String EXTRA_FILES_RES_ID =
          EXTRA_KEY + ".extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID =
          EXTRA_KEY + ".extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID =
          EXTRA_KEY + ".extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID =
          EXTRA_KEY + ".extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING =
          EXTRA_KEY + ".extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_MAX_AGE_MILLISECS =
          EXTRA_KEY + ".extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS =
          EXTRA_KEY + ".extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID =
          EXTRA_KEY + ".extra.PLAYLIST_ID";

  // Set when we cancel this service
  private volatile boolean cancelled = false;
  // Local broadcast manager
  private LocalBroadcastManager broadcastManager = null;
  // Status of the current operation of this service
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  // Used to load or save the Playlist
  private volatile Playlist.PlaylistLoader loader = null;
  // Used to expand the Playlist
  private volatile Playlist.PlaylistExpander expander = null;

  /**
   * Creates the service with the name of its worker thread.
   */
  public Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager() {
    // The name only labels the worker thread. IntentService runs every queued intent on that one
    // thread, one after another, so a LOAD, an EXPAND and a SAVE never overlap within one
    // instance.
    super("Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager");
  }

  @Override
  public void onCreate() {
    // The broadcast manager is taken here rather than in the constructor because the service's
    // context is not attached until onCreate. Every broadcast below depends on it.
    super.onCreate();
    // Get the local broadcast manager
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Creates an Intent to start this service to load a playlist from the file specified by
   * <code>filename</code>, irrespective of the age of the file.
   * @param context The application context so the Intent can locate this class.
   * @param filename The name of the file to load the data from to create a <code>Playlist</code>
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context,
            Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // A max age of 0 turns off the age check, so this intent loads the file however old it is. The
    // one-day default read in onHandleIntent only applies to intents that leave this extra out.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Loads a playlist from <code>filename</code>. If <code>maxAgeMillisecs</code> is greater than zero
   * it only loads the file if its time is no older than <code>maxAgeMillisecs</code> ago.
   * @param filename The name of the file to load the <code>Playlist</code>
   * @param maxAgeMillisecs The maximum age in milli-seconds of the file.
   * @return The newly loaded <code>Playlist</code> or <code>null</code> if unable to load it.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist playlist = null;

    // Load the original file
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // The reference time is taken before loading, so a slow load does not add to the file's
        // measured age.
        long time = System.currentTimeMillis();

        loader.load(this, filename);
        // If the loader has successfully loaded the file
        if (!loader.isCancelled() && !loader.hasFailed()) {
          // Calculate the number of milli-seconds ago of the file time
          long lastFileMillis = time - loader.timestamp;
          // If the maximum age is 0 load it irrespective
          // of the file age, otherwise only load it if the file time
          // is within this age
          if (maxAgeMillisecs <= 0 || (lastFileMillis >= 0 && lastFileMillis <= maxAgeMillisecs)) {
            // The Playlist is only built once the age check passes, so a stale file is read but
            // never turned into a Playlist.
            playlist = loader.readPlaylist(this);
            // Set the status to FRESH
            setStatus(PlaylistStatus.FRESH);
            // Store this in the AudioService
            AudioService.onPlaylistLoaded(playlist);
          } else {
            // Reached when the file is older than maxAgeMillisecs, or when its time lies in the
            // future and the age is negative. For example, reading at 10,000 a file timed 4,000
            // gives an age of 6,000. That is STALE for a max age of 5,000 and FRESH for 6,000 or
            // more.
            setStatus(PlaylistStatus.STALE);
          }
        } else if (loader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        // A missing file is reported as NOT_FOUND rather than ERROR_LOADING. This catch must stay
        // above the IOException one, since FileNotFoundException is its subclass and reversing
        // them does not compile.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    // Null means not loaded, for whatever reason. The caller tells the cases apart through status.
    return playlist;
  }

  // Gets the preferences object
  private static SharedPreferences getPreferences(ContextWrapper context) {
    // KEY names the preferences file, so changing it loses any status stored under the old name.
    return context.getSharedPreferences(KEY, MODE_PRIVATE);
  }

  /**
   * Get the current {@link PlaylistStatus} from the preferences.
   * @param context The context for the preferences file
   * @return The current PlaylistStatus
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences preferences = getPreferences(context);
    if (preferences != null && preferences.contains(STATUS)) {
      // valueOf needs the stored string to be the name of a PlaylistStatus constant. Renaming or
      // removing a constant makes it throw IllegalArgumentException for a value written earlier.
      status = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    }

    return status;
  }

  public static String getPrefix() {
    // Every action and broadcast name starts with this prefix. The extras use EXTRA_KEY and do
    // not.
    return KEY + ".";
  }

  /**
   * Sets the static {@link Playlist} associated with this loader manager.
   *
   * This is only set in an internal object, so it won't be available across applications but is
   * easily accessible to different tasks or activities within this application.
   *
   * @param playlist The Playlist to hold in memory.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    // The playlist is held in a static field, so it is shared by every caller in the process and
    // is gone when the process ends.
    currentPlaylist = playlist;
  }

  /**
   * Gets the currently set static {@link Playlist} associated with this loader manager.
   * @return The currently set static Playlist.
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Determine whether the {@link Playlist} is being expanded or not.
   * @param context The context from which to fetch the status from the preferences.
   * @return True if expanding the Playlist, otherwise false.
   */
  static boolean isExpanding(ContextWrapper context) {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * Determine whether a {@link Playlist} is being loaded or expanded or not.
   * @param context The context from which to fetch the status from the preferences.
   * @return True if loading or expanding a Playlist, otherwise false.
   */
  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    // EXPANDING counts as both loading and saving, so isLoading and isSaving are both true while
    // expanding.
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  /**
   * Determine whether the {@link Playlist} is being saved or expanded or not.
   * @param context The context from which to fetch the status from the preferences.
   * @return True if saving or expanding the Playlist, otherwise false.
   */
  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  /**
   * When this service is destroyed we need to stop any ongoing actions
   */
  @Override
  public void onDestroy() {
    // An ongoing load is only stopped when not saving
    if (status != PlaylistStatus.SAVING
            && loader != null && (loader.isReading() || loader.isWriting())) {
      // Cancel the ongoing operation of the loader
      loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
    }
    // The expander is cancelled whatever the status, unlike the loader above.
    if ((expander != null) && (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Executed when this service is started
   *
   * If the intent action is {@link Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager#ACTION_LOAD}
   * it loads the {@link Playlist} from the filename specified by the extra
   * {@link Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager#EXTRA_FILENAME}.
   * If the maximum age in milli-seconds in {@link Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager#EXTRA_MAX_AGE_MILLISECS}
   * is greater than zero it will only load the file if it is a fresh file
   * (see {@link #loadPlaylist(String, long)}).
   *
   * If the intent action is {@link Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager#ACTION_EXPAND}
   * it expands the current {@link Playlist} using the arrays of strings whose resource Ids are
   * {@link Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager#EXTRA_FILES_RES_ID},
   * {@link Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager#EXTRA_TITLES_RES_ID},
   * {@link Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager#EXTRA_DESCRIPTIONS_RES_ID} and
   * {@link Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager#EXTRA_TRACK_TYPES_RES_ID}.
   *
   * If the intent action is {@link Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager#ACTION_SAVE}
   * it saves the current {@link Playlist} to the file whose name is specified by the extra
   * {@link Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager#EXTRA_FILENAME}.
   * This occurs automatically after a successful expand if the extra
   * {@link Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager#EXTRA_SAVE_AFTER_EXPANDING}
   * is set to <code>true</code>.
   *
   * The action {@link Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager#ACTION_CANCEL}
   * is handled in {@link #onStartCommand(Intent, int, int)}.
   *
   * @param intent Contains the action and extras required to perform the required action
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    Playlist playlist;

    if (intent != null) {
      final String action = intent.getAction();
      // Each branch stores its status before doing any work, so getStatus shows the operation in
      // progress from the moment it starts.
      if (ACTION_LOAD.equals(action)) {
        // Set status to loading
        setStatus(PlaylistStatus.LOADING);

        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // The default of 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, only applies when the extra
        // is absent.
        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

        if ((filename == null) || ("".equals(filename))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          playlist = loadPlaylist(filename, maxAgeMillisecs);
          // A cancel from onStartCommand can arrive on the main thread during the load, so the
          // result is discarded if the service flag or the loader was cancelled. Once set,
          // cancelled stays set for this instance, so every later LOAD or EXPAND it handles
          // reports cancellation.
          if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else {
            if (playlist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // Set the static playlist
              Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager.currentPlaylist = playlist;

              // Add the filename of the loaded playlist
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              // Add the id of the loaded playlist
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

              // Broadcast the loaded status for this app only
              broadcastManager.sendBroadcast(broadcastIntent);
            } else {
              // Broadcast a not-loaded event for this app only
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // status is whatever loadPlaylist left, such as STALE or NOT_FOUND, so receivers can
              // tell why nothing was loaded.
              broadcastIntent.putExtra(EXTRA_STATUS, status.name());
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        // Set status to expanding
        setStatus(PlaylistStatus.EXPANDING);

        // The playlist to expand
        Playlist current = currentPlaylist;
        if (current == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          // Broadcast an error event for this app only
          broadcastError(null, null);
          return;
        }
        // The id is kept before expanding, so error broadcasts can name the playlist even if
        // currentPlaylist is replaced meanwhile.
        String playlistId = current.id;

        boolean saveAfterExpanding;

        int filesResId;
        int titlesResId;
        int descriptionsResId;
        int trackTypesResId;
        String filename;

        // Get the resource Ids of the track arrays and the name of the file to save
        filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        filename = intent.getStringExtra(EXTRA_FILENAME);
        // "".equals(null) is false, so a null filename still turns saving on when the extra is
        // true, and savePlaylist then reports ERROR_SAVING. Only an empty filename turns saving
        // off.
        saveAfterExpanding = !"".equals(filename) &&
                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

        playlist = null;
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          // Broadcast an error event for this app only
          broadcastError(null, current.id);
          return;
        } else {
          Resources resources = getResources();
          if (resources != null) {
            expander = new Playlist.PlaylistExpander(current.id,
                    current.title);
            if (expander != null) {
              // Get the string arrays containing the tracks
              String[] files = resources.getStringArray(filesResId);
              // Each of the four resource Ids must name a string array. An Id left at its
              // default of 0 makes getStringArray throw Resources.NotFoundException, which is
              // not caught here.
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);

              // Copy the settings of the current playlist to the expander
              // The expander starts with only the id and name, so these settings must be copied
              // before expand or the new playlist lacks them.
              expander.description = current.description;
              expander.category = current.category;
              expander.imageUrl = current.imageUrl;

              // Expand the Playlist (synchronously)
              // then create the Playlist
              playlist = expander.expand(files, titles, descriptions, trackTypes).build();
            }
          }
        }

        // Cancellation is checked after expand returns, since expander.cancel() from
        // onStartCommand or onDestroy can arrive while expand runs on this thread.
        if ((expander != null) && expander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          // Broadcast an error event for this app only
          broadcastError(null, playlistId);
        } else if (playlist != null) {
          setStatus(PlaylistStatus.EXPANDED);

          // Let the AudioService know about the expanded playlist
          AudioService.onPlaylistExpanded(playlist);

          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

          // Set the static playlist
          Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager.currentPlaylist = playlist;

          // Add the id of the expanded playlist
          broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

          // Broadcast the expanded status for this app only
          broadcastManager.sendBroadcast(broadcastIntent);

          // Now save the expanded Playlist
          if (saveAfterExpanding) {
            // Saving comes after the EXPANDED broadcast, so receivers see EXPANDED before SAVED or
            // ERROR_SAVING.
            savePlaylist(playlist, filename);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          // Broadcast an error event for this app only
          broadcastError(null, playlistId);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // Set status to saving
        setStatus(PlaylistStatus.SAVING);

        String filename;

        // Get the name of the file to save
        filename = intent.getStringExtra(EXTRA_FILENAME);

        playlist = currentPlaylist;
        // A null currentPlaylist or a missing filename ends as ERROR_SAVING through savePlaylist.
        savePlaylist(playlist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // Nothing to do as we handle this in #onStartCommand(Intent,int,int)
      }
    }
  }

  // Saves the playlist
  private void savePlaylist(Playlist playlist, String filename) {
    boolean error = false;
    String errorFilename = null;
    String errorPlaylistId = null;

    // Invalid input never reaches the loader. errorPlaylistId stays null, so the error broadcast
    // carries at most the filename.
    if ((playlist == null) || (filename == null) || ("".equals(filename))) {
      error = true;
      errorFilename = filename;
    } else {
      setStatus(PlaylistStatus.SAVING);
      // This replaces loader, so a later cancel or onDestroy acts on the saving loader.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader != null) {
        try {
          loader.save(this, filename);
          // SAVED is set only when save returns without throwing.
          setStatus(PlaylistStatus.SAVED);
          // Broadcast a saved playlist event for this app only
          broadcastPlaylistSaved(filename);
        } catch (IOException e) {
          e.printStackTrace();
          error = true;
          errorFilename = filename;
        }
      }
    }

    if (error) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      // Broadcast an error event for this app only
      broadcastError(errorFilename, errorPlaylistId);
    }
  }

  /**
   * Executed each time this service is started, so a cancel request is handled at once
   * @param intent Contains the action and extras required to perform the required action
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        // onStartCommand runs on the main thread while onHandleIntent may still be busy on the
        // worker thread. cancelled, loader and expander are volatile so this thread sees their
        // current values.
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }

        // Stop the service
        stopSelf();
      }
    }

    // The cancel intent still goes to super, so it is queued like any other and onHandleIntent
    // then ignores it.
    return super.onStartCommand(intent, flags, startId);
  }

  // Stores the playlist status
  private void setStatus(PlaylistStatus status) {
    // Both the field and the preference are updated. The field feeds broadcastError and onDestroy
    // in this instance, and the preference is what getStatus reads from elsewhere.
    this.status = status;

    putStatus(STATUS, status);
  }

  // Stores the status in the preference key
  private void putStatus(String key, PlaylistStatus status) {
    SharedPreferences preferences = getPreferences(this);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so the status is stored before the worker thread takes its
        // next step. apply would return before writing.
        editor.commit();
      }
    }
  }

  // Broadcast a Playlist saved event
  private void broadcastPlaylistSaved(String filename) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    // Add the filename of the saved playlist
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

    // Broadcast the playlist change for this app only
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  // Broadcast an error event
  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    // The broadcast carries the current status, not a parameter, so setStatus must be called
    // before this.
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }

    // Broadcast the error event for this app only
    broadcastManager.sendBroadcast(broadcastIntent);
  }
}
