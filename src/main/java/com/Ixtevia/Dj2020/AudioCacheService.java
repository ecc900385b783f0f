/*
 * Keeps an in-memory map from remote audio URLs to cached files, starts downloads into it, saves
 * and loads that map through helper services, and reports every change to the app as local
 * broadcasts. Requests arrive either as onStartCommand actions or as direct calls on the bound
 * instance. Downloads go to FileDownloader, and FileDownloaderReceiver turns its broadcasts into
 * map status changes, progress notifications and outgoing broadcasts. A pending-URL set and an
 * active-download count decide when the foreground notification is dropped and the map saved.
 * Comparing lastChangeTime with lastSaveTime tells whether a save is due, and a static registry
 * holds maps by cache filename for the saver and loader paths.
 */
package com.Ixtevia.Dj2020;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * onBind hands out a ServiceBinder wrapping this instance, so bound clients call the public final
 * AudioCacheApi methods on the same object whose receivers handle the download, save and load
 * results.
 */
public class AudioCacheService extends Service
     implements AudioCacheApi
{
    /**
     * Static, so it is shared by every instance of the service in the process. It is keyed by
     * cache filename and stays null until the first putCacheMap, so getCacheMap returns null
     * before then.
     */
    private static Map<String, AudioCacheMap> caches;

    /**
     * Assigned in onCreate; every receiver of this class is registered on it and every broadcast
     * helper sends through it, so this traffic stays inside the app process.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * URLs whose downloads were started here or reported as DOWNLOADING. It is created lazily by
     * addPendingDownload and set back to null each time it becomes empty, so null means nothing is
     * pending; isPending treats null as empty.
     */
    private Set<String> pendingUrls;

    /**
     * The fixed capacity of 1024 is passed to every AudioCacheMap this service creates.
     */
    static int getCacheCapacity() {
        return 1024;
    }

    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Name of the file that backs currentMap. While it is empty, startSaving returns early, so
     * saveIfChanged writes nothing until setCacheFile assigns a name. FileDownloaderReceiver
     * compares it with each broadcast's AUDIO_CACHE_FILENAME extra to tell whether the download
     * belongs to the current cache.
     */
    private String cacheFilename = "";

    /**
     * Attached to every map the service owns. A successful deletion becomes a DELETED broadcast; a
     * failed one becomes an ERROR broadcast carrying the unable_to_delete_file text with the path.
     */
    private AudioCacheMap.DeleteListener mapDeleteListener =
        new AudioCacheMap.DeleteListener()
        {
            @Override
            public final void onDeleted(String url,
                                        String path,
                                        boolean deleted)
            {
                if (deleted) {
                    broadcastDeleted(url, path);
                } else {
                    broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, path));
                }
            }
        };

    /**
     * Field initializers run in textual order, so mapDeleteListener is already assigned when this
     * map is built; moving this field above it would pass null. The status listener is attached
     * later, in onCreate.
     */
    private AudioCacheMap currentMap =
        new AudioCacheMap(AudioCacheService.getCacheCapacity(),
                          AudioCacheService.this.mapDeleteListener);

    /**
     * Optional extra listener. When it is non-null, mapStatusListener forwards each change to it
     * after the STATUS_CHANGE broadcast has been sent.
     */
    private AudioCacheApi.StatusListener statusListener;

    /**
     * Each status change of the current map stamps lastChangeTime, which makes hasUnsavedChanges
     * true until a later save starts. The change is then broadcast and forwarded.
     */
    private AudioCacheApi.StatusListener mapStatusListener =
        new AudioCacheApi.StatusListener()
        {
            @Override
            public final void onStatusChanged(String key, CacheItem.Status status)
            {
                AudioCacheService.this.lastChangeTime =
                    java.lang.System.currentTimeMillis();
                broadcastStatusChange(key, status);
                if (statusListener != null) {
                    statusListener.onStatusChanged(key, status);
                }
            }
        };

    /**
     * Handles results from AudioCacheUpdater, which FileDownloaderReceiver starts for downloads
     * that belong to another cache file. For each result with a non-empty KEY that is still
     * pending, the key is dropped from pendingUrls and the active count falls. When the count
     * reaches zero, the map is saved if it changed and the foreground state ends.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // On SAVED, the autoplay intent fires first, and a DOWNLOADED broadcast goes out
            // whether or not the key was pending.
            if ("com.example.Dj2020.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String audioPath = intent.getStringExtra("com.example.Dj2020.extra.KEY");
                if (audioPath == null || audioPath.length() <= 0) {
                    return;
                }

                String filePath =
                    intent.getStringExtra("com.example.Dj2020.extra.PATH");


                boolean autoplay =
                    intent.getBooleanExtra("com.example.Dj2020.extra.AUTOPLAY",
                                           false);
                if (autoplay) {
                    PendingIntent playIntent =
                        intent.getParcelableExtra("com.example.Dj2020.extra.AUTOPLAY_INTENT");
                    if (playIntent != null) {
                        // A cancelled PendingIntent only means nothing plays, so the exception is
                        // swallowed and the bookkeeping below still runs.
                        try {
                            playIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                        }
                    }
                }

                // isPending returned true, so pendingUrls is non-null here and needs no null
                // check.
                if (isPending(audioPath)) {

                    pendingUrls.remove(audioPath);
                    if (pendingUrls.isEmpty()) {
                        pendingUrls = null;
                    }

                    broadcastDownloaded(audioPath, filePath);

                    // The count can go below zero because the DOWNLOADING handler marks URLs
                    // pending without raising it. For example, with a count of 1 and two pending
                    // keys finishing, it goes 1 → 0 and then −1, which is reset to 0; both times
                    // the save and stopForeground run again.
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;

                        // The save runs before leaving the foreground so that the statuses written
                        // by the finished downloads reach the file.
                        saveIfChanged();

                        // Passing true also removes the progress notification posted under the
                        // same id.
                        stopForeground(true);
                    }

                } else {
                    broadcastDownloaded(audioPath, filePath);
                }
            } else if ("com.example.Dj2020.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String audioPath = intent.getStringExtra("com.example.Dj2020.extra.KEY");
                if (audioPath == null || audioPath.length() <= 0) {
                    return;
                }

                // A cancelled or failed update only does the bookkeeping; clients get no broadcast
                // from this branch.
                if (isPending(audioPath)) {

                    if (pendingUrls != null) {
                        pendingUrls.remove(audioPath);
                        if (pendingUrls.isEmpty()) {
                            pendingUrls = null;
                        }
                    }

                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;

                        saveIfChanged();

                        stopForeground(true);
                    }

                }
            } else if ("com.example.Dj2020.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String audioPath = intent.getStringExtra("com.example.Dj2020.extra.KEY");
                if (audioPath == null || audioPath.length() <= 0) {
                    return;
                }

                if (isPending(audioPath)) {

                    if (pendingUrls != null) {
                        pendingUrls.remove(audioPath);
                        if (pendingUrls.isEmpty()) {
                            pendingUrls = null;
                        }
                    }

                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;

                        saveIfChanged();

                        stopForeground(true);
                    }

                }
            }
        }
    }

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Turns FileDownloader broadcasts into map updates. isCurrent is true when the broadcast's
     * cache filename equals cacheFilename. A broadcast for another file is still applied when
     * currentMap already has the URL.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean isCurrent = false;
            String file = intent.getStringExtra("com.example.Dj2020.extra.AUDIO_CACHE_FILENAME");
            // For example, a download started while the cache was "a" keeps reporting "a" after
            // switchCache("b"). isCurrent is then false, and only a map entry for the URL, or the
            // updater hand-off on DOWNLOADED, lets the result take effect.
            if (file != null && file.equals(AudioCacheService.this.cacheFilename)) {
                isCurrent = true;
            }
            // DOWNLOADING marks the URL pending but does not raise activeDownloads; only
            // downloadItem does that through startForegroundNotification.
            if ("com.example.Dj2020.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String audioPath = intent.getStringExtra("com.example.Dj2020.extra.FROM_URI");
                if (audioPath == null || audioPath.length() == 0
                    || (!isCurrent && !currentMap.hasItem(audioPath))) {
                    return;
                }
                String filePath = intent.getStringExtra("com.example.Dj2020.extra.TO_PATH");

                currentMap.setStatus(audioPath, CacheItem.Status.DOWNLOADING);
                // pendingUrls is a set, so a URL that downloadItem already added is not stored
                // twice.
                addPendingDownload(audioPath);
                broadcastDownloading(audioPath, filePath);

            } else if ("com.example.Dj2020.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String audioPath = intent.getStringExtra("com.example.Dj2020.extra.FROM_URI");
                if (audioPath == null || audioPath.length() <= 0) {
                    return;
                }

                // This branch and the !isCurrent branch below can both run for one broadcast, when
                // the other file's URL is also in currentMap.
                if (isCurrent || currentMap.hasItem(audioPath)) {
                    String filePath = intent.getStringExtra("com.example.Dj2020.extra.TO_PATH");

                    currentMap.setFlag(audioPath, true);
                    currentMap.setStatus(audioPath, CacheItem.Status.DOWNLOADED);

                    boolean autoplay =
                        intent.getBooleanExtra("com.example.Dj2020.extra.AUTOPLAY",
                                               false);
                    if (autoplay) {
                        PendingIntent playIntent =
                            intent.getParcelableExtra("com.example.Dj2020.extra.AUTOPLAY_INTENT");
                        if (playIntent != null) {
                            try {
                                playIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }

                    // decActive is read before the URL leaves pendingUrls, because isPending would
                    // be false afterwards and the count would never be lowered.
                    boolean decActive = isCurrent || isPending(audioPath);
                    if (pendingUrls != null) {
                        pendingUrls.remove(audioPath);
                        if (pendingUrls.isEmpty()) {
                            pendingUrls = null;
                        }
                    }

                    broadcastDownloaded(audioPath, filePath);
                    if (decActive) {
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;

                            saveIfChanged();

                            stopForeground(true);
                        }
                    }
                }

                // downloads for another cache file are recorded by the updater service
                if (!isCurrent) {
                    // The updater is only started when the cache filename, the URL and the target
                    // path are all non-empty.
                    String filePath = intent.getStringExtra("com.example.Dj2020.extra.TO_PATH");
                    if (file == null || file.length() <= 0
                        || audioPath == null || audioPath.length() <= 0
                        || filePath == null || filePath.length() <= 0) {
                        return;
                    }
                    Intent updaterIntent =
                        new Intent("com.example.Dj2020.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                   getApplicationContext(), AudioCacheUpdater.class);
                    if (intent != null) {
                        // All of the downloader's extras, such as AUTOPLAY and AUTOPLAY_INTENT,
                        // are copied first; the three puts below then set the filename, KEY and
                        // PATH keys.
                        updaterIntent.putExtras(intent.getExtras());
                    }
                    updaterIntent.putExtra("com.example.Dj2020.extra.AUDIO_CACHE_FILENAME",
                                           file);
                    updaterIntent.putExtra("com.example.Dj2020.extra.KEY",
                                           audioPath);
                    updaterIntent.putExtra("com.example.Dj2020.extra.PATH",
                                           filePath);
                    // From Android O on, a service started this way must call startForeground soon
                    // after it starts, or the system stops it.
                    ContextCompat.startForegroundService(AudioCacheService.this,
                                                         updaterIntent);
                }

            } else if ("com.example.Dj2020.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // PROGRESS only updates the notification and leaves the map unchanged.
                String audioPath = intent.getStringExtra("com.example.Dj2020.extra.FROM_URI");
                if (audioPath == null || audioPath.length() <= 0
                    || (!isCurrent && !currentMap.hasItem(audioPath))) {
                    return;
                }

                // Missing extras default to 0.
                long progress = intent.getLongExtra("com.example.Dj2020.extra.PROGRESS_BYTES", 0);
                long total = intent.getLongExtra("com.example.Dj2020.extra.TOTAL_BYTES", 0);

                String filePath = intent.getStringExtra("com.example.Dj2020.extra.TO_PATH");
                // show only the file name part of the path
                String name = filePath;
                // The file name is taken after the last '/' and, only when there is none, after
                // the last '\\'. For example, "/x/y/song.mp3" gives "song.mp3"; a path with no
                // separator is shown whole, and a null path shows "".
                if (filePath != null) {
                    int index = filePath.lastIndexOf('/');
                    if (index < 0) {
                        index = filePath.lastIndexOf('\\');
                    }
                    if (index >= 0) {
                        name = filePath.substring(index + 1);
                    }
                }
                if (name == null) name = "";

                // The shared builder keeps the title, icon and ongoing flag from
                // getNotificationBuilder. Posting under the startForeground id replaces the
                // foreground notification in place.
                Notification notification =
                    getNotificationBuilder()
                    .setContentText(name)
                    .setProgress((int) total, (int) progress, false)
                    .build();
                notificationManager.notify(R.id.audio_download_notification,
                                           notification);

            } else if ("com.example.Dj2020.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String audioPath = intent.getStringExtra("com.example.Dj2020.extra.FROM_URI");
                if (audioPath == null || audioPath.length() <= 0
                    || (!isCurrent && !currentMap.hasItem(audioPath))) {
                    return;
                }

                // The status changes whenever the URL concerns this cache, but the count is
                // lowered only for the current file or a pending URL.
                currentMap.setStatus(audioPath, CacheItem.Status.CANCELLED);
                if (isCurrent || isPending(audioPath)) {
                    if (pendingUrls != null) {
                        pendingUrls.remove(audioPath);
                        if (pendingUrls.isEmpty()) {
                            pendingUrls = null;
                        }
                    }

                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;

                        saveIfChanged();

                        stopForeground(true);
                    }
                }

            } else if ("com.example.Dj2020.FileDownloader.broadcast.ERROR".equals(action)) {
                String audioPath = intent.getStringExtra("com.example.Dj2020.extra.FROM_URI");
                if (audioPath == null || audioPath.length() <= 0
                    || (!isCurrent && !currentMap.hasItem(audioPath))) {
                    return;
                }

                // When the downloader sends a message, the ERROR broadcast carries that text in
                // its FILE extra rather than the URL. Without one, broadcastError sends an empty
                // FILE.
                currentMap.setStatus(audioPath, CacheItem.Status.ERROR);
                String error = intent.getStringExtra("com.example.Dj2020.extra.ERROR_MESSAGE");
                if (error != null && error.length() > 0) {
                    Intent errorIntent = new Intent();
                    errorIntent.setAction("com.example.Dj2020.AudioCache.broadcast.ERROR");
                    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    errorIntent.putExtra("com.example.Dj2020.extra.FILE", error);
                    broadcastManager.sendBroadcast(errorIntent);
                } else {
                    // broadcast generic error
                    broadcastError();
                }

                if (isCurrent || isPending(audioPath)) {
                    if (pendingUrls != null) {
                        pendingUrls.remove(audioPath);
                        if (pendingUrls.isEmpty()) {
                            pendingUrls = null;
                        }
                    }

                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;

                        saveIfChanged();

                        stopForeground(true);
                    }
                }

            }
        }
    }

    /**
     * Both times are wall-clock milliseconds; hasUnsavedChanges compares them.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    /**
     * Non-empty while a save of that name runs; startSaving refuses to start the same name again
     * until a saver result clears it.
     */
    private String savingFilename;
    private long savingStartTime;

    /**
     * Only results whose FILENAME matches savingFilename are acted on; all others are ignored.
     * Every handled outcome clears savingFilename and then starts a non-empty pendingLoadFilename.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.example.Dj2020.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.example.Dj2020.extra.FILENAME");
                if (filename != null && filename.equals(AudioCacheService.this.savingFilename)) {
                    // Recording the time the save started makes hasUnsavedChanges false until the
                    // next status change, including one made while the file was written.
                    // Cancelled or failed saves leave it unchanged, so the changes are written
                    // again on the next saveIfChanged.
                    lastSaveTime = savingStartTime;
                    broadcastSaved(filename);

                    AudioCacheService.this.savingFilename = "";

                    // A non-empty pendingLoadFilename is started only after the save ends,
                    // whatever its outcome.
                    if (AudioCacheService.this.pendingLoadFilename != null
                        && AudioCacheService.this.pendingLoadFilename.length() > 0) {
                        startLoading(AudioCacheService.this.pendingLoadFilename);
                        AudioCacheService.this.pendingLoadFilename = "";
                    }
                }
            } else if ("com.example.Dj2020.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.example.Dj2020.extra.FILENAME");
                if (filename != null && filename.equals(AudioCacheService.this.savingFilename)) {
                    // A cancelled save leaves lastSaveTime as it was, so the changes still count
                    // as unsaved.
                    broadcastCancelled(filename);

                    AudioCacheService.this.savingFilename = "";

                    if (AudioCacheService.this.pendingLoadFilename != null
                        && AudioCacheService.this.pendingLoadFilename.length() > 0) {
                        startLoading(AudioCacheService.this.pendingLoadFilename);
                        AudioCacheService.this.pendingLoadFilename = "";
                    }
                }
            } else if ("com.example.Dj2020.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.example.Dj2020.extra.FILENAME");
                if (filename != null && filename.equals(AudioCacheService.this.savingFilename)) {
                    broadcastError();

                    AudioCacheService.this.savingFilename = "";

                    if (AudioCacheService.this.pendingLoadFilename != null
                        && AudioCacheService.this.pendingLoadFilename.length() > 0) {
                        startLoading(AudioCacheService.this.pendingLoadFilename);
                        AudioCacheService.this.pendingLoadFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Non-empty while a load of that name runs; loader results are matched against it, and
     * startLoading does not restart the same name.
     */
    private String loadingFilename;
    private String pendingLoadFilename = "";

    /**
     * Raised only in startForegroundNotification, lowered by the result handlers and clamped at
     * zero. Reaching zero triggers saveIfChanged and stopForeground.
     */
    private int activeDownloads;

    /**
     * One builder is created lazily on the "audio_cache" channel made in onCreate and reused
     * afterwards. Values set on it, such as the content text and progress, stay for later builds
     * until they are set again; downloadItem resets the text to "".
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Each call raises the count once, and one result handler lowers it once for that download.
     */
    private void startForegroundNotification(Notification notification) {
        activeDownloads++;

        startForeground(R.id.audio_download_notification,
                        notification);
    }

    final boolean isPending(String url) {
        return (pendingUrls != null && url != null &&
                pendingUrls.contains(url));
    }

    /**
     * Created only when needed, because the result handlers set the set back to null once it
     * empties.
     */
    private void addPendingDownload(String url) {
        if (pendingUrls == null) {
            pendingUrls = new ArraySet<String>();
        }
        pendingUrls.add(url);
    }

    private void broadcastStatusChange(String filename,
                                       CacheItem.Status status) {
        Intent intent =
            new Intent();
        intent.setAction("com.example.Dj2020.AudioCache.broadcast.STATUS_CHANGE");
        // An intent only matches a filter that lists all of its categories, so receivers of these
        // broadcasts must include CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as the enum constant's name, so a receiver can rebuild it with
        // CacheItem.Status.valueOf.
        intent.putExtra("com.example.Dj2020.extra.STATUS", status.name());
        intent.putExtra("com.example.Dj2020.extra.FILE", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * DOWNLOADED, DELETED, DOWNLOADING and ALREADY_IN_CACHE all carry the same FROM_URI and
     * TO_PATH pair, so one receiver can read any of them the same way.
     */
    final void broadcastDownloaded(String url, String path) {
        Intent intent =
            new Intent();
        intent.setAction("com.example.Dj2020.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Dj2020.extra.FROM_URI", url);
        intent.putExtra("com.example.Dj2020.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String url, String path) {
        Intent intent =
            new Intent();
        intent.setAction("com.example.Dj2020.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Dj2020.extra.FROM_URI", url);
        intent.putExtra("com.example.Dj2020.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * LOADED, SAVED and CANCELLED carry only the cache filename.
     */
    final void broadcastLoaded(String filename) {
        Intent intent =
            new Intent();
        intent.setAction("com.example.Dj2020.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Dj2020.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent =
            new Intent();
        intent.setAction("com.example.Dj2020.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Dj2020.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent =
            new Intent();
        intent.setAction("com.example.Dj2020.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Dj2020.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloading(String url, String path) {
        Intent intent =
            new Intent();
        intent.setAction("com.example.Dj2020.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Dj2020.extra.FROM_URI", url);
        intent.putExtra("com.example.Dj2020.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache(String url, String path) {
        Intent intent =
            new Intent();
        intent.setAction("com.example.Dj2020.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Dj2020.extra.FROM_URI", url);
        intent.putExtra("com.example.Dj2020.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The generic error carries an empty FILE and no ERROR_MESSAGE, so receivers cannot tell which
     * item failed.
     */
    final void broadcastError() {
        Intent intent =
            new Intent();
        intent.setAction("com.example.Dj2020.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Dj2020.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Shares the ERROR action with broadcastError, but adds the message and puts the URL in FILE.
     */
    final void broadcastErrorMessage(String filename, String error) {
        Intent intent =
            new Intent();
        intent.setAction("com.example.Dj2020.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.Dj2020.extra.ERROR_MESSAGE", error);
        intent.putExtra("com.example.Dj2020.extra.FILE", filename);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this same instance.
        return new ServiceBinder<AudioCacheService>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The broadcast manager is obtained first, because every receiver registration below uses
        // it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On Android O and later, a notification needs an existing channel, so the "audio_cache"
        // channel is created here before the download code builds any notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.audio_manager_notification_channel);
            NotificationChannel channel =
                new NotificationChannel("audio_cache", name, NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // The map is replaced when it is missing or is the shared EMPTY instance, so the status
        // listener below is never attached to EMPTY.
        if (currentMap == null || currentMap == AudioCacheMap.EMPTY) {
            currentMap = new AudioCacheMap(getCacheCapacity(), mapDeleteListener);
        }
        // The field initializer passes only the delete listener, so status changes reach
        // mapStatusListener only from this point on.
        currentMap.statusListener = mapStatusListener;

        if (downloaderReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.example.Dj2020.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.example.Dj2020.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.example.Dj2020.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.example.Dj2020.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.example.Dj2020.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver =
                new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.example.Dj2020.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.example.Dj2020.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.example.Dj2020.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver =
                new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // Starting from "" keeps startSaving's equality check from matching a stale name.
                savingFilename = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.example.Dj2020.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.example.Dj2020.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.example.Dj2020.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.example.Dj2020.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver =
                new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFilename = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.example.Dj2020.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.example.Dj2020.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.example.Dj2020.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver =
                new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * The receivers are removed before the final save. That save's result therefore never reaches
     * this instance and lastSaveTime stays as it was. Because savingFilename was just cleared, a
     * save of the same name that is still running does not block this one.
     */
    @Override
    public void onDestroy() {
        // unregister receivers
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // make sure the current cache is saved
        saveIfChanged();

        // The map may stay in the static registry after this service is gone, so its listeners are
        // detached to stop it calling into the destroyed instance.
        if (currentMap != null) {
            currentMap.statusListener = null;
            currentMap.deleteListener = null;
        }
        currentMap = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Writes currentMap to cacheFilename only when a change came after the start of the last
     * confirmed save; an empty cacheFilename makes startSaving do nothing.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSaving(this.cacheFilename, currentMap);
        }
    }

    /**
     * Dispatches on the intent action. START and SET_ITEM do nothing beyond starting the service.
     * START_NOT_STICKY means the system does not recreate the service with a null intent after
     * killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.example.Dj2020.AudioCache.action.START")) {
        } else if (action.equals("com.example.Dj2020.AudioCache.action.SAVE_CACHE")) {
            // An empty FILENAME falls back to cacheFilename. If that is empty too, startSaving
            // receives the empty name and returns.
            String filename = intent.getStringExtra("com.example.Dj2020.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                if (this.cacheFilename != null && this.cacheFilename.length() > 0) {
                    filename = this.cacheFilename;
                }
            }
            // With ONLY_IF_CHANGED unset, the save runs even when nothing changed.
            boolean onlyIfChanged = intent.getBooleanExtra("com.example.Dj2020.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCache(filename);
            }
        } else if (action.equals("com.example.Dj2020.AudioCache.action.LOAD_CACHE")) {
            // The same fallback applies to loading; startLoading ignores an empty name or one
            // already being loaded.
            String filename = intent.getStringExtra("com.example.Dj2020.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                if (this.cacheFilename != null && this.cacheFilename.length() > 0) {
                    filename = this.cacheFilename;
                }
            }
            startLoading(filename);
        } else if (action.equals("com.example.Dj2020.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.example.Dj2020.AudioCache.action.DOWNLOAD")) {
            String url = intent.getStringExtra("com.example.Dj2020.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.example.Dj2020.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.example.Dj2020.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.Dj2020.extra.AUTOPLAY_INTENT");
            downloadItem(url, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("com.example.Dj2020.AudioCache.action.DELETE")) {
            String url = intent.getStringExtra("com.example.Dj2020.extra.FROM_URI");
            deleteItem(url);
        }
        return START_NOT_STICKY;
    }

    private void saveCache(String filename) {
        startSaving(filename, currentMap);
    }

    /**
     * A null or empty name, a null map, or a save of the same name already running makes the call
     * do nothing. Otherwise the map is registered under the name the saver intent carries, and the
     * name and start time are recorded before the saver starts.
     */
    private void startSaving(String filename, AudioCacheMap map) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        if (map == null) {
            return;
        }
        if (filename.equals(this.savingFilename)) {
            // nothing to do - we are still in the process of saving
            // a copy of the same data
            return;
        }

        Intent intent =
            new Intent(AudioCacheService.this, AudioCacheSaver.class);

        putCacheMap(filename, map);

        intent.putExtra("com.example.Dj2020.extra.FILENAME",
                        filename);

        this.savingFilename = filename;
        // For example, a save started at 1000 with a change at 1005 sets lastSaveTime to 1000 on
        // SAVED; since 1005 > 1000, the change is saved again later.
        this.savingStartTime = java.lang.System.currentTimeMillis();

        ContextCompat.startForegroundService(AudioCacheService.this,
                              intent);

    }

    /**
     * A null map removes the name from the registry. An empty or null name is ignored, because
     * ConcurrentHashMap accepts neither null keys nor null values.
     */
    public static void putCacheMap(String name, AudioCacheMap map) {
        if (name == null || name.length() <= 0) {
            return;
        }
        if (caches == null) {
            caches = new ConcurrentHashMap<String, AudioCacheMap>();
        }
        if (caches != null) {
            if (map == null) {
                caches.remove(name);
            } else {
                caches.put(name, map);
            }
        }
    }

    /**
     * Returns null for an empty name, before the registry exists, or when nothing is stored under
     * the name.
     */
    public static AudioCacheMap getCacheMap(String name) {
        AudioCacheMap map = null;
        if (name != null && name.length() > 0 && caches != null) {
            map = caches.get(name);
        }
        return map;
    }

    /**
     * Handles AudioCacheLoader results. A plain LOADED adopts the map for the current cache file.
     * A LOADED with MERGE_AND_DELETE folds another file's map into the current cache and then
     * removes that file. CANCELLED, FILE_NOT_FOUND and ERROR only close out a load of
     * loadingFilename, except that a not-found merge source is recorded so it is skipped later.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.Dj2020.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.example.Dj2020.extra.FILENAME");
                if (filename == null || filename.length() <= 0) {
                    return;
                }
                boolean mergeAndDelete =
                    intent.getBooleanExtra("com.example.Dj2020.extra.MERGE_AND_DELETE",
                                           false);
                // The merge is skipped for the current file's own name, and also when the registry
                // has no map under the loaded name.
                if (mergeAndDelete) {
                    // merge the loaded cache and delete its file
                    if (filename.length() > 0
                        && !filename.equals(AudioCacheService.this.cacheFilename)) {

                        AudioCacheMap savedMap =
                            AudioCacheService.getCacheMap(filename);
                        if (savedMap != null) {
                            // set the event listeners first
                            savedMap.deleteListener =
                                AudioCacheService.this.mapDeleteListener;
                            savedMap.statusListener =
                                AudioCacheService.this.mapStatusListener;
                            // The current map's entries are merged into the loaded map, which then
                            // becomes currentMap and is registered under cacheFilename, so the
                            // registry keeps matching the active cache.
                            if (savedMap != AudioCacheService.this.currentMap
                                && AudioCacheService.this.currentMap != null) {
                                savedMap.mergeFrom(AudioCacheService.this.currentMap);
                            }
                            AudioCacheService.this.currentMap = savedMap;
                            putCacheMap(AudioCacheService.this.cacheFilename,
                                        AudioCacheService.this.currentMap);

                            // getFileStreamPath resolves the name inside the app's private files
                            // directory. The deletion runs as a FileDeleteTask whose result is
                            // ignored.
                            File oldFile = getFileStreamPath(filename);
                            final String oldPath = oldFile.getAbsolutePath();
                            if (oldFile.exists()) {
                                FileDeleteTask delTask =
                                    new FileDeleteTask(new FileDeleteTask.DeleteCallback()
                                    {
                                        @Override
                                        public final void onResult(boolean deleted) {
                                        }
                                    }
                                );
                                delTask.execute(oldPath);
                            }
                            // remember the file so it is not merged again
                            markFileNotFound(AudioCacheService.this, filename);
                            if (filename != null && filename.length() > 0
                                && caches != null)
                            {
                                // Dropping the old name from the registry leaves the merged map
                                // reachable only under cacheFilename.
                                caches.remove(filename);
                            }

                            // The merged map now differs from the current file on disk, so marking
                            // a change makes the next saveIfChanged write it.
                            AudioCacheService.this.lastChangeTime =
                                java.lang.System.currentTimeMillis();
                            broadcastLoaded(filename);
                            return;
                        } else {
                            return;
                        }
                    }
                } else {
                    // A plain LOADED is used only for the current cache file; results for any
                    // other name are ignored.
                    if (filename.equals(AudioCacheService.this.cacheFilename)) {
                        // loadingFilename still holds this name during setCacheFile, so a
                        // startLoading it might call returns without starting a second load. If
                        // the registry holds a map other than currentMap under this name,
                        // currentMap's entries are merged into it.
                        AudioCacheService.this.setCacheFile(filename, true);

                        if (filename.equals(AudioCacheService.this.pendingLoadFilename)) {
                            AudioCacheService.this.pendingLoadFilename = "";
                        }
                        AudioCacheService.this.lastChangeTime =
                            java.lang.System.currentTimeMillis();
                        broadcastLoaded(filename);
                        AudioCacheService.this.loadingFilename = "";
                    }
                    return;
                }
            } else if ("com.example.Dj2020.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.example.Dj2020.extra.FILENAME");
                if (filename == null) {
                    return;
                }

                // Only a cancellation of the load in progress is reported.
                if (filename.equals(AudioCacheService.this.loadingFilename)) {
                    broadcastCancelled(filename);
                    AudioCacheService.this.loadingFilename = "";
                    return;
                }
            } else if ("com.example.Dj2020.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.example.Dj2020.extra.FILENAME");
                boolean mergeAndDelete =
                    intent.getBooleanExtra("com.example.Dj2020.extra.MERGE_AND_DELETE",
                                           false);
                // A missing merge source is recorded in preferences, so mergeAndDeleteCache does
                // not ask for it again.
                if (mergeAndDelete) {
                    markFileNotFound(AudioCacheService.this, filename);
                    return;
                }
                if (filename != null && filename.equals(AudioCacheService.this.loadingFilename)) {
                    broadcastError();
                    AudioCacheService.this.loadingFilename = "";

                    return;
                }
            } else if ("com.example.Dj2020.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.example.Dj2020.extra.FILENAME");
                boolean mergeAndDelete =
                    intent.getBooleanExtra("com.example.Dj2020.extra.MERGE_AND_DELETE",
                                           false);
                // A merge that fails is not recorded, so a later mergeAndDeleteCache for the same
                // file tries again.
                if (mergeAndDelete) {
                    return;
                }

                if (filename != null && filename.equals(AudioCacheService.this.loadingFilename)) {
                    broadcastError();
                    AudioCacheService.this.loadingFilename = "";

                    return;
                }
            }
        }
    }

    /**
     * Writes the boolean key "notfound_" + filename into the "AudioCacheService" preferences, the
     * same key mergeAndDeleteCache reads. apply() writes to disk asynchronously, but the in-memory
     * value changes at once.
     */
    private static void markFileNotFound(Context context, String filename) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean("notfound_" + filename, true);
        editor.apply();
    }

    /**
     * The comparison is strict, so a change in the same millisecond as the save start counts as
     * saved; for example, 1000 > 1000 is false.
     */
    private boolean hasUnsavedChanges() {
        return this.lastChangeTime > this.lastSaveTime;
    }

    /**
     * Only one load per name runs at a time. loadingFilename is set before the loader starts, and
     * a matching pendingLoadFilename is cleared because its load has now begun.
     */
    final void startLoading(String filename) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        if (filename.equals(this.loadingFilename)) {
            return;
        }
        Intent intent = new Intent(AudioCacheService.this,
                                   AudioCacheLoader.class);
        intent.putExtra("com.example.Dj2020.extra.FILENAME",
                        filename);
        this.loadingFilename = filename;
        startService(intent);
        if (filename.equals(this.pendingLoadFilename)) {
            this.pendingLoadFilename = "";
        }

    }

    /**
     * With no map registered under the name, a fresh empty map is created, registered and filled
     * by starting a load. With one registered, that map gets this service's listeners and, when
     * merge is set, absorbs the entries of the current map. cacheFilename is updated last in both
     * cases.
     */
    private void setCacheFile(String cacheFilename, boolean merge) {
        AudioCacheMap cache = AudioCacheService.getCacheMap(cacheFilename);
        if (cache == null) {
            currentMap = new AudioCacheMap(getCacheCapacity(),
                                           AudioCacheService.this.mapDeleteListener);
            currentMap.statusListener = mapStatusListener;
            putCacheMap(cacheFilename, currentMap);

            startLoading(cacheFilename);
        } else {
            cache.deleteListener = mapDeleteListener;
            cache.statusListener = mapStatusListener;
            if (merge && currentMap != null && cache != currentMap) {
                cache.mergeFrom(currentMap);
            }
            currentMap = cache;
        }

        this.cacheFilename = cacheFilename;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    /**
     * Returning true makes the system call onRebind, not onBind, when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Only QUEUED or DOWNLOADING items are cancelled. This method changes neither the status nor
     * the counters; that happens when the downloader's CANCELLED broadcast arrives.
     */
    public final void cancelDownload(String url) {
        if (currentMap != null && url != null && url.length() > 0) {
            CacheItem.Status status = currentMap.getStatus(url);
            if (status == CacheItem.Status.QUEUED
                || status == CacheItem.Status.DOWNLOADING) {
                Intent downloadIntent = new Intent("com.example.Dj2020.FileDownloader.action.CANCEL",
                                                   null,
                                                   getApplicationContext(),
                                                   FileDownloader.class);
                downloadIntent.putExtra("com.example.Dj2020.extra.FROM_URI",  url);
                downloadIntent.putExtra("com.example.Dj2020.extra.TIMESTAMP",
                                        java.lang.System.currentTimeMillis());
                downloadIntent.putExtra("com.example.Dj2020.extra.AUDIO_CACHE_FILENAME",
                                        cacheFilename);

                startService(downloadIntent);

            }
        }
    }

    /**
     * Switching to the current name does nothing. With no file chosen yet, the map built so far is
     * merged into the target, so earlier entries are kept. Otherwise the current map is registered
     * and saved under its old name, whether or not it changed, and the target is adopted without
     * merging.
     */
    public final void switchCache(String filename) {
        if (filename.length() > 0) {
            if (currentMap != null) {
                if (filename.equals(this.cacheFilename)) {
                    return;
                }
                if (cacheFilename == null || cacheFilename.length() <= 0) {
                    setCacheFile(filename, true);
                    return;
                }
                // store and save the current cache before switching
                putCacheMap(this.cacheFilename, currentMap);
                saveCache(cacheFilename);
            }
            // When currentMap is null, nothing is saved and the target map is adopted directly.
            setCacheFile(filename, false);
        }
    }

    public final boolean download(String remoteUri) {
        return downloadItem(remoteUri, false, false, null);
    }

    /**
     * Returns true when the URL is already pending, when a cached file for it still exists on
     * disk, or when a download was started. It returns false when the device is offline, when
     * there is no map, or when the URL is null or empty.
     */
    public final boolean downloadItem(String remoteUri,
                                boolean overwrite,
                                boolean autoplay,
                                PendingIntent autoplayIntent)
    {
        if (isPending(remoteUri)) {
            return true;
        }
        if (currentMap != null && remoteUri != null && remoteUri.length() > 0)
        {
            // reuse an existing cached file unless overwriting
            if (!overwrite && currentMap.hasCachedFile(remoteUri)) {
                String path = currentMap.getFilePath(remoteUri);
                java.io.File file = new java.io.File(path);
                if (file.exists()) {
                    currentMap.setStatus(remoteUri, CacheItem.Status.READY);
                    broadcastAlreadyInCache(remoteUri, path);
                    return true;
                }
            }
            // Offline, nothing is queued and no status changes, so the caller receives false.
            if (ConnectivityChecker.isOnline()) {
                currentMap.setStatus(remoteUri, CacheItem.Status.QUEUED);
                java.io.File parent = new java.io.File(currentMap.getDirectory());
                parent.mkdirs();
                String path = currentMap.getTempPath(remoteUri);
                // The map records the temporary path, while the downloader receives the final file
                // path as TO_PATH.
                currentMap.setTempPath(remoteUri, path);

                Intent downloadIntent = new Intent(AudioCacheService.this,
                                                   FileDownloader.class);
                downloadIntent.putExtra("com.example.Dj2020.extra.FROM_URI",
                                        remoteUri);
                downloadIntent.putExtra("com.example.Dj2020.extra.TO_PATH",
                                        currentMap.getFilePath(remoteUri));
                downloadIntent.putExtra("com.example.Dj2020.extra.ACCEPT_HEADER",
                                        "audio/*");
                downloadIntent.putExtra("com.example.Dj2020.extra.AUTOPLAY",
                                        autoplay);
                downloadIntent.putExtra("com.example.Dj2020.extra.AUDIO_CACHE_FILENAME",
                                        cacheFilename);
                downloadIntent.putExtra("com.example.Dj2020.extra.TIMESTAMP",
                                        java.lang.System.currentTimeMillis());
                if (autoplayIntent != null) {
                    downloadIntent.putExtra("com.example.Dj2020.extra.AUTOPLAY_INTENT",
                                            autoplayIntent);
                }
                downloadIntent.putExtra("com.example.Dj2020.extra.OVERWRITE",
                                        false);
                ArrayList<String> headers =
                    new ArrayList<String>();
                // Responses typed text/html are listed as unacceptable for this download.
                headers.add("text/html");
                downloadIntent.putStringArrayListExtra("com.example.Dj2020.extra.UNACCEPTABLE_MIME_TYPES",
                                                       headers);
                // The foreground notification is posted, and the active count raised, only for a
                // download that is started.
                Notification notification = getNotificationBuilder().setContentText("").build();
                startForegroundNotification(notification);
                startService(downloadIntent);
                addPendingDownload(remoteUri);

                return true;
            }
        }
        return false;
    }

    public final String getCachePath() {
        return (currentMap != null) ? currentMap.getDirectory() : "";
    }

    /**
     * Names marked not found and the current cache file are skipped. For any other name, the
     * loader starts with MERGE_AND_DELETE set, and its results are handled in the merge branches
     * of AudioCacheLoaderReceiver.
     */
    public final void mergeAndDeleteCache(String filename) {
        if (filename.length() > 0) {
            // skip files already marked as not found
            boolean fileNotFound = false;
            SharedPreferences preferences =
                getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (preferences != null) {
                fileNotFound = preferences.getBoolean("notfound_" + filename, false);
            }
            if (!fileNotFound && !filename.equals(cacheFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.example.Dj2020.extra.FILENAME", filename);
                intent.putExtra("com.example.Dj2020.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * Returns true whenever the map has a cached file for the URL, even though the deletion itself
     * finishes later and may fail.
     */
    public final boolean deleteItem(String remoteUri) {
        if (currentMap != null
            && remoteUri != null && remoteUri.length() > 0
            && currentMap.hasCachedFile(remoteUri))
        {
            String path = currentMap.getFilePath(remoteUri);
            if (path != null && path.length() > 0) {
                java.io.File file = new java.io.File(path);
                // If the file is already gone, only the flag and status are reset, and no DELETED
                // broadcast is sent.
                if (!file.exists()) {
                    currentMap.setFlag(remoteUri, false);
                    currentMap.setStatus(remoteUri, CacheItem.Status.READY);
                } else {
                    final String key = remoteUri;
                    final String oldPath = path;
                    FileDeleteTask delTask =
                        new FileDeleteTask(new FileDeleteTask.DeleteCallback()
                        {
                            // The callback reads currentMap when it runs, not the map that existed
                            // when deleteItem was called.
                            @Override
                            public final void onResult(boolean deleted) {
                                if (deleted) {
                                    currentMap.setFlag(key, false);
                                    currentMap.setStatus(key, CacheItem.Status.READY);
                                    broadcastDeleted(key, oldPath);
                                } else {
                                    broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, oldPath));
                                }
                            }
                        }
                        );
                    delTask.execute(oldPath);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * These lookups fall back to false, "" or CacheItem.empty() when currentMap is null, as it is
     * after onDestroy.
     */
    public final boolean isCached(String remoteUri) {
        if (currentMap != null) {
            return currentMap.hasCachedFile(remoteUri);
        }
        return false;
    }

    public final boolean hasItem(String remoteUri) {
        if (currentMap != null) {
            return currentMap.hasItem(remoteUri);
        }
        return false;
    }

    public final String getItemPath(String remoteUri) {
        if (currentMap != null) {
            return currentMap.getFilePath(remoteUri);
        }
        return "";
    }

    public final String getItemKey(String remoteUri) {
        if (currentMap != null) {
            return currentMap.getKey(remoteUri);
        }
        return "";
    }

    public final CacheItem getItem(String remoteUri) {
        if (currentMap != null) {
            return currentMap.getItem(remoteUri);
        }
        return CacheItem.empty();
    }

    /**
     * These setters forward to the current map and do nothing once onDestroy has cleared it.
     */
    public final void setItemStatus(String remoteUri, CacheItem.Status status) {
        if (currentMap != null) {
            currentMap.setStatus(remoteUri, status);
        }
    }

    public final void setItemFlag(String remoteUri, boolean cached) {
        if (currentMap != null) {
            currentMap.setFlag(remoteUri, cached);
        }
    }

    public final void setItemProgress(String remoteUri, int progress) {
        if (currentMap != null) {
            currentMap.setProgress(remoteUri, progress);
        }
    }

    public final void setItemProgressState(String remoteUri, int progress, CacheItem.Status status) {
        if (currentMap != null) {
            currentMap.setProgressState(remoteUri, progress, status);
        }
    }
}
