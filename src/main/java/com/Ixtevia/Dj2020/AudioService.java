package com.Ixtevia.Dj2020;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Plays a track of the current playlist in the foreground with a MediaPlayer. The playlist
 * services hand it the playlist they load or expand, and a screen its own before it asks it to
 * play; the last one handed becomes the current one.
 */
public class AudioService extends Service
{
	static final String ACTION_PLAY = "com.Ixtevia.Dj2020.AudioService.action.PLAY";
	/** The track's index in the current playlist */
	static final String EXTRA_INDEX = "com.Ixtevia.Dj2020.AudioService.extra.INDEX";
	/** Where to play the track from, if not from its own path (a cached copy, say) */
	static final String EXTRA_PATH = "com.Ixtevia.Dj2020.AudioService.extra.PATH";
	private static final String CHANNEL = "playback";
	private static final int NOTIFICATION_ID = 1;

	private static volatile Playlist currentPlaylist;
	private MediaPlayer player;

	static void onPlaylistLoaded(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static void onPlaylistExpanded(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Intent newPlayIntent(Context context, int index, String path)
	{
		return new Intent(ACTION_PLAY, null, context, AudioService.class)
				.putExtra(EXTRA_INDEX, index).putExtra(EXTRA_PATH, path);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		final Playlist playlist = currentPlaylist;
		final int index = intent == null ? -1 : intent.getIntExtra(EXTRA_INDEX, -1);
		final AudioItem item = playlist != null && index >= 0 && index < playlist.tracks.size()
				? playlist.tracks.get(index) : null;
		String path = intent == null ? null : intent.getStringExtra(EXTRA_PATH);
		if (path == null && item != null)
			path = item.path;
		if (!ACTION_PLAY.equals(intent == null ? null : intent.getAction()) || path == null)
		{
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		startForeground(NOTIFICATION_ID, buildNotification(item != null ? item.title : path));
		play(path);
		return START_NOT_STICKY;
	}

	private void play(String path)
	{
		release();
		player = new MediaPlayer();
		player.setOnPreparedListener(MediaPlayer::start);
		player.setOnCompletionListener(done -> stopSelf());
		player.setOnErrorListener((failed, what, extra) -> {
			stopSelf();
			return true;
		});
		try
		{
			player.setDataSource(path);
			player.prepareAsync();
		}
		catch (IOException | RuntimeException e)
		{
			e.printStackTrace();
			stopSelf();
		}
	}

	private Notification buildNotification(String title)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL, getString(R.string.app_name),
							NotificationManager.IMPORTANCE_LOW));
		return new NotificationCompat.Builder(this, CHANNEL)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(title)
				.setOngoing(true)
				.build();
	}

	private void release()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

	@Override
	public void onDestroy()
	{
		release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
