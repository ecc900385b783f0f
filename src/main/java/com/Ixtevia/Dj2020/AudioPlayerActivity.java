/*
 * A screen starts its playlist service with the LOAD intent its subclass builds, and gets that
 * service's broadcast action and extra prefixes from the intent's own strings. If nothing is
 * saved, it builds an empty playlist and asks the service to expand it from resource arrays and
 * save it. It shows any loaded or expanded playlist as a two-column list. A tap goes through
 * ItemLoader, then AudioService. A long press reads tags on a single background thread, and the
 * result comes back to the UI thread through the overridable callback factories. Those callbacks
 * write shared fields, which updateTrackViews and refreshLoadedState then show.
 */
package com.Ixtevia.Dj2020;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A player screen: shows the playlist of its own playlist service as a grid of tracks, plays a
 * tapped track in AudioService and shows a long-pressed track's info. Each screen names its
 * service through its own static helpers; a screen whose callbacks set other fields overrides the
 * callback factories and what shows those fields.
 */
public abstract class AudioPlayerActivity extends Activity
{
	/** Tracks of this type carry no tags to read. */
	static final String UNTAGGED_TRACK_TYPE = "stream";

	/**
	 * These fields are set by the screen's track info callbacks and shown by updateTrackViews.
	 */
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	/**
	 * True while dialog 2 shows track info. resetDialogState clears it.
	 */
	boolean showingTrackInfo;
	/**
	 * Set by the load callback for error codes −3 and −1 only. When not null, showState shows it
	 * before anything else.
	 */
	String lastError;

	/**
	 * The playlist from the latest LOADED or EXPANDED broadcast, or null before that.
	 * handleLoadResult needs it to be set.
	 */
	Playlist playlist;
	private Intent loadIntent;
	private String actionPrefix;
	private String extraPrefix;
	private TextView statusView;
	private TextView trackInfoView;
	private RecyclerView trackList;
	private ItemLoader itemLoader;
	/**
	 * A single thread reads tags one request at a time, in the order they were made. onDestroy
	 * shuts it down with shutdownNow.
	 */
	private final ExecutorService tagReader = Executors.newSingleThreadExecutor();
	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The action with its prefix removed. For example "…broadcast.PLAYLIST_LOADED" gives
			// "PLAYLIST_LOADED".
			onPlaylistBroadcast(intent.getAction().substring(actionPrefix.length()), intent);
		}
	};

	/** The service's own LOAD intent for the file */
	protected abstract Intent newLoadIntent(String filename);

	/** The service's current playlist */
	protected abstract Playlist getPlaylist();

	protected abstract void setPlaylist(Playlist playlist);

	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		return new AudioPlayerActivity$16(this, item);
	}

	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new AudioPlayerActivity$17(this, item);
	}

	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new AudioPlayerActivity$18(this, item);
	}

	protected Runnable newTrackInfoFailed()
	{
		return new AudioPlayerActivity$19(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_player);
		statusView = findViewById(R.id.status);
		trackList = findViewById(R.id.tracks);
		trackList.setLayoutManager(new ColumnGridLayoutManager(this, 2));
		trackInfoView = new TextView(this);
		trackInfoView.setPadding(32, 16, 32, 16);
		itemLoader = new ItemLoader(this);

		// The service's strings are read off its own LOAD intent.
		loadIntent = newLoadIntent(getClass().getSimpleName() + ".playlist");
		// "pkg.action.LOAD" becomes "pkg.broadcast.", which is the prefix of every reply action.
		actionPrefix = loadIntent.getAction().replace("action.LOAD", "broadcast.");
		// The LOAD intent must carry extras, one with a key ending in FILENAME. For example
		// "pkg.extra.FILENAME" gives the prefix "pkg.extra.".
		for (String key : loadIntent.getExtras().keySet())
			if (key.endsWith("FILENAME"))
				extraPrefix = key.substring(0, key.length() - "FILENAME".length());
		final IntentFilter filter = new IntentFilter();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"})
			filter.addAction(actionPrefix + name);
		// The receiver is registered before the service starts, so a quick reply is not missed.
		LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
		startService(loadIntent);
	}

	@Override
	protected void onDestroy()
	{
		// Stops the broadcasts before the views they touch go away. shutdownNow interrupts a tag
		// read that is running.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
		itemLoader.close();
		tagReader.shutdownNow();
		super.onDestroy();
	}

	private void onPlaylistBroadcast(String name, Intent intent)
	{
		if ("PLAYLIST_LOADED".equals(name) || "PLAYLIST_EXPANDED".equals(name))
		{
			playlist = getPlaylist();
			// Each broadcast makes a new adapter around the playlist fetched at that moment.
			trackList.setAdapter(new TrackAdapter(playlist));
			refreshLoadedState();
		}
		else if ("PLAYLIST_NOT_LOADED".equals(name))
		{
			// Nothing fresh is saved: the playlist is made anew from the arrays and saved.
			setPlaylist(new Playlist(getClass().getSimpleName(), getTitle().toString()));
			// The EXPAND request goes to the same component and the same file, and asks the
			// service to save. The PLAYLIST_EXPANDED reply then fills the list.
			startService(new Intent(loadIntent.getAction().replace("action.LOAD", "action.EXPAND"))
					.setComponent(loadIntent.getComponent())
					.putExtra(extraPrefix + "FILES_RES_ID", R.array.playlist_files)
					.putExtra(extraPrefix + "TITLES_RES_ID", R.array.playlist_titles)
					.putExtra(extraPrefix + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
					.putExtra(extraPrefix + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
					.putExtra(extraPrefix + "FILENAME", loadIntent.getStringExtra(extraPrefix + "FILENAME"))
					.putExtra(extraPrefix + "SAVE_AFTER_EXPANDING", true));
		}
		else
			statusView.setText(intent.getStringExtra(extraPrefix + "STATUS"));
	}

	/**
	 * Loads a tapped track through the audio cache with the screen's load callback.
	 */
	void loadTrack(AudioItem item)
	{
		itemLoader.load(item, loadCallbackFor(item));
	}

	/**
	 * The screen's load callback, with the error it records shown
	 */
	Callbacks.LoadCallback loadCallbackFor(AudioItem item)
	{
		final Callbacks.LoadCallback callback = newLoadCallback(item);
		return new Callbacks.LoadCallback()
		{
			@Override
			public void onLoaded(ItemResult result)
			{
				// A success is passed on as it is, with no refresh of the state.
				callback.onLoaded(result);
			}

			@Override
			public void onError(String message, int code)
			{
				callback.onError(message, code);
				// Runs after the screen's callback, so an error it has just recorded is shown at
				// once.
				refreshLoadedState();
			}
		};
	}

	void handleLoadResult(AudioItem item, ItemResult result)
	{
		// AudioService looks up the track by index in its current playlist, so this playlist must
		// be handed to it first. If the item is missing, indexOf gives −1, and AudioService plays
		// result.path with the path as its title.
		AudioService.onPlaylistLoaded(playlist);
		startService(AudioService.newPlayIntent(this, playlist.tracks.indexOf(item), result.path));
	}

	/**
	 * Shows dialog 3 while the track's tags are read off the UI thread, then hands them to the
	 * screen's track info callback.
	 */
	void showTrackInfo(final AudioItem item)
	{
		// Dialog 3 is shown first. The screen's callbacks remove it once the info is ready or the
		// read fails.
		showDialog(3);
		if (UNTAGGED_TRACK_TYPE.equals(item.trackType))
		{
			// Tracks of the untagged type skip the tag read, and the screen's runnable fills the
			// dialog from the item alone.
			runOnUiThread(newUntaggedTrackInfo(item));
			return;
		}
		// Both callbacks are made on the UI thread before the background task starts.
		final TrackInfoCallback callback = newTrackInfoCallback(item);
		final Runnable failed = newTrackInfoFailed();
		tagReader.execute(() -> {
			try
			{
				final TrackInfo info = TrackInfo.read(item.path);
				runOnUiThread(() -> callback.onTrackInfo(info));
			}
			catch (IOException | RuntimeException e)
			{
				runOnUiThread(failed);
			}
		});
	}

	void resetDialogState()
	{
		showingTrackInfo = false;
		// Removing dialog 2 makes the next showDialog(2) build it again through onCreateDialog.
		removeDialog(2);
	}

	void updateTrackViews()
	{
		// Overridden by screens that show other fields. The order of the arguments is the order of
		// the lines.
		showTrackFields(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription);
	}

	void refreshLoadedState()
	{
		showState(lastError, showingTrackInfo);
	}

	/** Shows the fields, one a line, in dialog 2 */
	protected final void showTrackFields(String... fields)
	{
		// Null and empty fields are skipped. ("A", null, "", "B") gives "A\nB".
		final StringBuilder text = new StringBuilder();
		for (String field : fields)
			if (field != null && !field.isEmpty())
				text.append(text.length() == 0 ? "" : "\n").append(field);
		trackInfoView.setText(text);
	}

	/** Shows the load error, or whether track info is showing, or the playlist's title */
	protected final void showState(String error, boolean showingInfo)
	{
		// An error is shown first, then the track-info label, then the playlist's title, and null
		// if there is none.
		statusView.setText(error != null ? error
				: showingInfo ? getString(R.string.track_info)
				: playlist != null ? playlist.title : null);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		if (id == 2)
		{
			// A view can have only one parent, so the shared trackInfoView is taken out of the
			// dialog it was in before it is reused.
			if (trackInfoView.getParent() != null)
				((ViewGroup) trackInfoView.getParent()).removeView(trackInfoView);
			return new AlertDialog.Builder(this).setTitle(R.string.track_info).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, null).create();
		}
		if (id == 3)
		{
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);
			dialog.setMessage(getString(R.string.reading_track_info));
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		/**
		 * The playlist is captured once. A newer playlist needs a new adapter.
		 */
		private final Playlist playlist;

		TrackAdapter(Playlist playlist)
		{
			this.playlist = playlist;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(android.R.layout.simple_list_item_2, parent, false)) {};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			final AudioItem item = playlist.tracks.get(position);
			((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.title);
			((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(item.description);
			// A tap loads and plays the track. A long press shows its info and consumes the event.
			holder.itemView.setOnClickListener(view -> loadTrack(item));
			holder.itemView.setOnLongClickListener(view -> {
				showTrackInfo(item);
				return true;
			});
		}

		@Override
		public int getItemCount()
		{
			return playlist.tracks.size();
		}
	}
}
