/*
 * Runs playlist loading, expansion and saving on the single worker thread of an IntentService, one
 * queued intent at a time, driven by LOAD, EXPAND and SAVE actions. Each step records its progress
 * twice: in a volatile field for this instance, and in private shared preferences so other
 * components can query it through the static getStatus helpers. A successful load or expansion
 * replaces the static current playlist, which later EXPAND and SAVE intents read, and outcomes go
 * out as local broadcasts. CANCEL is caught in onStartCommand on the main thread, because queued
 * handling would only see it after the running work ends.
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

/**
 * Loads, expands and saves <code>Playlist</code>s on a background thread.
 * <p>
 * The progress of each operation is stored as a <code>PlaylistStatus</code>
 * in the shared preferences, and the results are announced with local
 * broadcasts.
 */
public class Audioplayer_1578125325_b452f16212_0437f37a08_PlaylistManager extends IntentService
{
    // Prefix of the actions handled and broadcast by this service
    private static final String ACTION_PREFIX = "com.exampleco.Dj2020.Audioplayer_1578125325_b452f16212_0437f37a08.PlaylistManager.";

    // Most recently loaded or expanded playlist
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onDestroy reads it on the main thread while the worker thread changes it
     * through setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread in onStartCommand and read by the worker thread in onHandleIntent.
     */
    private volatile boolean cancelled;

    /**
     * Held in fields so that onStartCommand and onDestroy can cancel the operation from another
     * thread; savePlaylist replaces the loader left by loadPlaylist.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Assigned in onCreate, which the IntentService lifecycle runs before any intent reaches
     * onHandleIntent.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1578125325_b452f16212_0437f37a08_PlaylistManager()
    {
        // IntentService uses this string as the name of its worker thread.
        super("Audioplayer_1578125325_b452f16212_0437f37a08_PlaylistManager");
    }
    //**************************************************************************
    // Static methods
    //**************************************************************************

    public static String getActionPrefix( )
    {
        return ACTION_PREFIX;
    }

    /**
     * Package-private accessors let other classes share the same static playlist that successful
     * LOAD and EXPAND intents replace.
     */
    static Playlist getCurrentPlaylist( )
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist( Playlist newPlaylist )
    {
        currentPlaylist = newPlaylist;
    }

    static PlaylistStatus getStatus( ContextWrapper ctxWrapper )
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // The preferences file name is ACTION_PREFIX without its trailing dot, and putStatus
        // builds the same name, so both must stay in step or reads will find nothing.
        final SharedPreferences sharedPreferences = ctxWrapper.getSharedPreferences( ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE );
        if ( ( sharedPreferences != null ) && ( sharedPreferences.contains( "STATUS" ) ) )
        {
            // putStatus stores newStatus.name(), which valueOf maps back to the same constant; a
            // stored string that is not a constant name would make valueOf throw.
            result = PlaylistStatus.valueOf( sharedPreferences.getString( "STATUS", PlaylistStatus.UNKNOWN.name( ) ) );
        }

        // UNKNOWN is returned when the preferences are missing or no status has been written yet.
        return result;
    }

    static boolean isLoading( ContextWrapper ctxWrapper )
    {
        final PlaylistStatus currentStatus = getStatus( ctxWrapper );
        // EXPANDING counts as loading here, so during an expansion both isLoading and isSaving
        // return true.
        return ( ( currentStatus == PlaylistStatus.LOADING ) || ( currentStatus == PlaylistStatus.EXPANDING ) );
    }

    static boolean isExpanding( ContextWrapper ctxWrapper )
    {
        return ( getStatus( ctxWrapper ) == PlaylistStatus.EXPANDING );
    }

    static boolean isSaving( ContextWrapper ctxWrapper )
    {
        final PlaylistStatus currentStatus = getStatus( ctxWrapper );
        // Expanding also counts as saving here, as an expansion may end in a save.
        return ( ( currentStatus == PlaylistStatus.SAVING ) || ( currentStatus == PlaylistStatus.EXPANDING ) );
    }

    static Intent createLoadIntent( final Context context, final String filename )
    {
        // Explicit intent with a null data URI and this class as its target, so only this service
        // receives it.
        final Intent result = new Intent( ACTION_PREFIX + "action.LOAD", null, context, Audioplayer_1578125325_b452f16212_0437f37a08_PlaylistManager.class );

        result.putExtra( "com.exampleco.Dj2020.PlaylistManager.extra.FILENAME", filename );
        // A maximum age of 0 loads the playlist whatever its age
        result.putExtra( "com.exampleco.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L );

        // The caller still has to pass the intent to startService for the load to run.
        return result;
    }

    //**************************************************************************
    // Overridden superclass methods
    //**************************************************************************

    @Override
    public void onCreate( )
    {
        // The superclass creates the worker thread and its queue before the broadcast manager is
        // fetched.
        super.onCreate( );

        broadcastManager = LocalBroadcastManager.getInstance( this );
    }

    @Override
    public void onDestroy( )
    {
        // Interrupt any file operation except saving, and any expansion in progress
        if ( status != PlaylistStatus.SAVING )
        {
            // A loader left over from an earlier load or save is only marked cancelled while it is
            // still reading or writing.
            if ( ( loader != null ) && ( loader.isReading( ) || loader.isWriting( ) ) )
            {
                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }
        }

        // Pending expansions are cancelled as well as running ones.
        if ( ( expander != null ) && ( expander.isRunning( ) || expander.isPending( ) ) )
        {
            expander.cancel( );
        }

        super.onDestroy( );
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {
        if ( intent != null )
        {
            final String action = intent.getAction( );

            // Actions are matched by exact string, so an intent carrying any other action falls
            // through every branch and does nothing.
            if ( ( ACTION_PREFIX + "action.LOAD" ).equals( action ) )
            {
                // Written before the filename is checked, so a listener may see LOADING briefly
                // before an ERROR_LOADING caused by a bad filename.
                setStatus( PlaylistStatus.LOADING );

                // Load the playlist (default maximum age is one day)
                final String filename = intent.getStringExtra( "com.exampleco.Dj2020.PlaylistManager.extra.FILENAME" );
                // 86400000 ms is 24 × 60 × 60 × 1000; createLoadIntent always sets 0, so this
                // default applies only to intents built without that extra.
                final long maxAge = intent.getLongExtra( "com.exampleco.Dj2020.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L );

                // A null or empty filename skips loading and goes straight to ERROR_LOADING; with
                // a null filename broadcastError leaves the FILENAME extra out.
                if ( ( filename != null ) && ( ! ( "".equals( filename ) ) ) )
                {
                    final Playlist loadedPlaylist = loadPlaylist( filename, maxAge );

                    // Cancellation is checked after loading returns, so a playlist that did load
                    // is still thrown away if any of the three cancel signals is set.
                    if ( cancelled || ( ( loader != null ) && loader.isCancelled( ) )
                       || ( ( expander != null ) && expander.isCancelled( ) ) )
                    {
                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError( filename, null );
                    }
                    else
                    {
                        if (loadedPlaylist != null) {
                            // Send a broadcast to let the Activity know that the playlist has been loaded successfully
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before the broadcast goes out, so
                            // receivers that call getCurrentPlaylist already get the new one.
                            setCurrentPlaylist(loadedPlaylist);
                            broadcastIntent.putExtra("com.exampleco.Dj2020.PlaylistManager.extra.FILENAME", filename);
                            broadcastIntent.putExtra("com.exampleco.Dj2020.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        else {
                            // Send a broadcast to let the Activity know that the playlist could not be loaded
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Here the status explains the failure. It is STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcastIntent.putExtra("com.exampleco.Dj2020.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.exampleco.Dj2020.PlaylistManager.extra.FILENAME", filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
                else
                {
                    // loadPlaylist is never called on this path, so no loader is created.
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                }
            }
            else if ( ( ACTION_PREFIX + "action.EXPAND" ).equals( action ) )
            {
                setStatus( PlaylistStatus.EXPANDING );

                // Expand the playlist
                final Playlist playlist = currentPlaylist;
                if ( playlist != null )
                {
                    final String playlistId = playlist.id;
                    // All four resource IDs default to 0, and Resources.getStringArray throws
                    // NotFoundException for an ID that does not exist, so callers must supply each
                    // one.
                    final int filesId = intent.getIntExtra( "com.exampleco.Dj2020.PlaylistManager.extra.FILES_RES_ID", 0 );
                    final int titlesId = intent.getIntExtra( "com.exampleco.Dj2020.PlaylistManager.extra.TITLES_RES_ID", 0 );
                    final int descriptionsId = intent.getIntExtra( "com.exampleco.Dj2020.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
                    final int trackTypesId = intent.getIntExtra( "com.exampleco.Dj2020.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
                    final String filename = intent.getStringExtra( "com.exampleco.Dj2020.PlaylistManager.extra.FILENAME" );
                    // Saving needs the SAVE_AFTER_EXPANDING extra set to true and a filename other
                    // than the empty string.
                    final boolean saveAfterExpanding = ( ! ( "".equals( filename ) ) &&
                                                         intent.getBooleanExtra( "com.exampleco.Dj2020.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false ) );

                    Playlist expandedPlaylist = null;

                    // A cancel received before this intent was handled returns early, before an
                    // expander is built.
                    if ( cancelled )
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlistId );
                        return;
                    }
                    else if ( playlist != null )
                    {
                        final Resources resources = getResources( );

                        if ( resources != null )
                        {
                            // Assigned to the field before expand runs, so a CANCEL arriving
                            // meanwhile reaches this expander through onStartCommand.
                            expander = new Playlist.PlaylistExpander( playlist.id, playlist.title );
                            if ( expander != null )
                            {
                                // Extract application data from the resources
                                final String[] fileNames = resources.getStringArray( filesId );
                                final String[] trackTitles = resources.getStringArray( titlesId );
                                final String[] trackDescriptions = resources.getStringArray( descriptionsId );
                                final String[] trackTypeKeys = resources.getStringArray( trackTypesId );

                                // Generate the expanded playlist
                                expander.description = playlist.description;
                                expander.category = playlist.category;

                                // expand takes the four resource arrays and returns an object
                                // whose build() yields the new Playlist.
                                expandedPlaylist = expander.expand( fileNames, trackTitles, trackDescriptions, trackTypeKeys )
                                .build( );
                            }
                        }
                    }

                    // Checked after expand returns because cancel() may be called from the main
                    // thread while the expansion is running.
                    if (( expander != null ) && expander.isCancelled( ) )
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlistId );
                    }
                    else if ( expandedPlaylist != null )
                    {
                        setStatus( PlaylistStatus.EXPANDED );

                        // AudioService receives the expanded playlist.
                        AudioService.onPlaylistExpanded( expandedPlaylist );
                        // Send a broadcast to let the Activity know that the playlist has been expanded successfully
                        final Intent broadcastIntent = new Intent( );
                        broadcastIntent.setAction( ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED" );
                        broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                        setCurrentPlaylist( expandedPlaylist );
                        broadcastIntent.putExtra( "com.exampleco.Dj2020.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id );
                        broadcastManager.sendBroadcast( broadcastIntent );

                        // The save runs after the EXPANDED broadcast, so the status then moves on
                        // from EXPANDED to SAVING and ends at SAVED or ERROR_SAVING.
                        if ( saveAfterExpanding )
                        {
                            // Try to save the expanded playlist
                            savePlaylist( expandedPlaylist, filename );
                        }
                    }
                    else
                    {
                        setStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( null, playlistId );
                    }
                }
                else
                {
                    // Without a current playlist there is no ID to report, so the error broadcast
                    // carries only the status.
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                }
            }
            else if ( ( ACTION_PREFIX + "action.SAVE" ).equals( action ) )
            {
                setStatus( PlaylistStatus.SAVING );

                // Save the playlist
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra( "com.exampleco.Dj2020.PlaylistManager.extra.FILENAME" );

                // With no current playlist or no usable filename, savePlaylist reports
                // ERROR_SAVING instead of writing.
                savePlaylist( playlist, filename );
            }
            else if ( ( ACTION_PREFIX + "action.CANCEL" ).equals( action ) )
            {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread for every startService call, before the intent is queued for
     * onHandleIntent.
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        if ( ( intent != null ) &&
             ( ( ACTION_PREFIX + "action.CANCEL" ).equals( intent.getAction( ) ) ) )
        {
            // Cancel any operation that is currently running
            cancelled = true;

            if ( loader != null )
            {
                // The state is set directly on the loader, whether it is reading, writing or idle.
                loader.state = Playlist.PlaylistLoader.FileState.CANCELLED;
            }

            if ( expander != null )
            {
                expander.cancel( );
            }

            // Stop the service
            stopSelf( );
        }

        // The CANCEL intent is still queued by the superclass; onHandleIntent later ignores it.
        return super.onStartCommand( intent, flags, startId );
    }

    //**************************************************************************
    // Private methods for use by the Service
    //**************************************************************************

    private Playlist loadPlaylist( String filename, long maxAge )
    {
        Playlist result = null;

        loader = new Playlist.PlaylistLoader( );
        if ( loader != null )
        {
            try
            {
                // The time is taken before loading starts, so time spent reading the file does not
                // count toward its age.
                final long nowTimestamp = System.currentTimeMillis( );

                // Try to load the playlist from a file
                loader.load( this, filename );

                // Process the data from the file
                if ( ! ( loader.isCancelled( ) || loader.hasFailed( ) ) ) // true if cancelled or error
                {
                    final long ageMillis = nowTimestamp - loader.timestamp;

                    // With maxAge 86400000 and a file saved 3600000 ms ago, ageMillis is 3600000
                    // and the playlist is fresh. A maxAge of 0 or less accepts any age, and a
                    // timestamp later than now gives a negative age, which counts as stale.
                    if ( ( maxAge <= 0 ) || ( ( ageMillis >= 0 ) && ( ageMillis <= maxAge ) ))
                    {
                        result = loader.readPlaylist( this );
                        setStatus( PlaylistStatus.FRESH );

                        // AudioService is notified here, before onHandleIntent checks for
                        // cancellation.
                        AudioService.onPlaylistLoaded( result );
                    }
                    else
                    {
                        // File too old
                        setStatus( PlaylistStatus.STALE );
                    }
                }
                else if ( loader.hasFailed( ) )
                {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                }
            }
            catch ( FileNotFoundException e )
            {
                setStatus( PlaylistStatus.NOT_FOUND );
            }
            catch ( IOException e )
            {
                e.printStackTrace( );
                setStatus( PlaylistStatus.ERROR_LOADING );
            }

        }

        return result;
    }

    /**
     * Succeeds only when the playlist is non-null, the filename is non-empty and save returns
     * without an IOException; every other case ends in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist( Playlist playlist, String filename )
    {
        boolean ok = false;

        // Save the playlist
        if ( ( playlist != null ) && ( filename != null ) && ( ! ( "".equals( filename ) ) ) )
        {
            // Setting SAVING here also tells onDestroy to leave this loader running.
            setStatus( PlaylistStatus.SAVING );

            // A loader wrapping the playlist to write replaces any loader left from an earlier
            // load.
            loader = new Playlist.PlaylistLoader( playlist );
            if ( loader != null )
            {
                try
                {
                    loader.save( this, filename );
                    ok = true;
                }
                catch ( IOException e )
                {
                    e.printStackTrace( );
                }
            }
        }

        if ( ok )
        {
            setStatus( PlaylistStatus.SAVED );
            broadcastPlaylistSaved( filename );
        }
        else
        {
            setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( filename, null );
        }
    }

    private void broadcastPlaylistSaved( final String filename )
    {
        // Send a broadcast to let the Activity know that the playlist has been saved successfully
        final Intent broadcastIntent = new Intent( );
        broadcastIntent.setAction( ACTION_PREFIX + "broadcast.PLAYLIST_SAVED" );
        broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
        broadcastIntent.putExtra( "com.exampleco.Dj2020.PlaylistManager.extra.FILENAME", filename );
        broadcastManager.sendBroadcast( broadcastIntent );
    }

    /**
     * Called only on the worker thread, from onHandleIntent and the helpers it calls.
     */
    private void setStatus( final PlaylistStatus newStatus )
    {
        // Remember the current status
        status = newStatus;

        // Store the status value so that it can be retrieved
        // using the static <code>getStatus( ContextWrapper )</code> method
        putStatus( "STATUS", newStatus );
    }

    private void putStatus( final String key, final PlaylistStatus newStatus )
    {
        final SharedPreferences sharedPrefs = getSharedPreferences( ACTION_PREFIX.substring( 0, ACTION_PREFIX.length( ) - 1 ), Context.MODE_PRIVATE );
        if ( sharedPrefs != null )
        {
            final SharedPreferences.Editor editor = sharedPrefs.edit( );
            if ( editor != null )
            {
                editor.putString( key, newStatus.name( ) );
                // commit writes to disk before returning and blocks, which is acceptable on the
                // worker thread; its boolean result is not checked.
                editor.commit( );
            }
        }
    }

    /**
     * The STATUS extra carries the specific failure from status. Load and save errors pass a
     * filename, expansion errors pass a playlist ID, and receivers tell them apart by which extra
     * is present.
     */
    private void broadcastError( String filename, String playlistId )
    {
        // Send a broadcast to let the Activity know that there has been an error
        final Intent broadcastIntent = new Intent( );
        broadcastIntent.setAction( ACTION_PREFIX + "broadcast.ERROR" );
        broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
        broadcastIntent.putExtra( "com.exampleco.Dj2020.PlaylistManager.extra.STATUS", status.name( ) );
        if ( filename != null )
        {
            broadcastIntent.putExtra( "com.exampleco.Dj2020.PlaylistManager.extra.FILENAME", filename );
        }
        if ( playlistId != null )
        {
            broadcastIntent.putExtra( "com.exampleco.Dj2020.PlaylistManager.extra.PLAYLIST_ID", playlistId );
        }
        broadcastManager.sendBroadcast( broadcastIntent );
    }
}
